/*
 * Plays call-progress tones (busy, out-of-service and a short tip tone) from raw resources. When
 * the "openTTS" preference is on, busy and out-of-service speak a failure phrase instead. Three
 * ToneHandlers share one MediaPlayer and one looper thread, so their START and STOP messages run
 * one at a time in post order. Each handler keeps its own started and playing flags. Busy and
 * out-of-service loop until stop(), while the tip tone stops itself. getInstance lazily creates a
 * single static instance.
 */
package com.dordetia.jsoa.sip.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dordetia.jsoa.R;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.Flytek;
import com.dordetia.utils.logUtils.DordetiaLog;

public class SoundPlayManager {
	private MediaPlayer mMediaPlayer;  
	private Context mContext;
	
	private ToneHandler mBusyHandler;
	private ToneHandler mOosHandler;
	private ToneHandler mTiptoneHandler;
	private String busyUri;
	private String oosUri;
	private String tiptoneUri;
		
	private static SoundPlayManager manager = null;
	
	private SoundPlayManager(Context context){
		this.mContext = context;
		// mMediaPlayer is still null in a new instance, so the shared player is created here.
		if(null == mMediaPlayer){  
			mMediaPlayer = new MediaPlayer();  
			mMediaPlayer.setOnErrorListener(new OnErrorListener() {  
    			
    			@Override
    			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
    				DordetiaLog.v(TAG, "MediaPlayer error");
    				
    				return true;
    			}
    		});
		} 
		HandlerThread thread = new HandlerThread("WaitingtoneThread");
		thread.start();		
		oosUri = "android.resource://" + this.mContext.getPackageName() +"/"+R.raw.unv;
		busyUri = "android.resource://" + this.mContext.getPackageName() +"/"+R.raw.busy;
		tiptoneUri = "android.resource://" + this.mContext.getPackageName() +"/"+R.raw.tiptonesound;
		// The handlers share one player, so a tone can only start once the previous one has been
		// stopped and the player reset. Until then, setDataSource throws and startPlayer gives up.
		this.mOosHandler = new ToneHandler(thread.getLooper(), this.mContext,  mMediaPlayer, oosUri, true, AudioManager.STREAM_DTMF);
		this.mBusyHandler = new ToneHandler(thread.getLooper(), this.mContext,  mMediaPlayer, busyUri, true, AudioManager.STREAM_DTMF);
		this.mTiptoneHandler = new ToneHandler(thread.getLooper(), this.mContext,  mMediaPlayer, tiptoneUri, false, AudioManager.STREAM_DTMF);
		// The preferences are fetched once here and read on every start and stop call.
		sp = CmaSipPhoneHelper.getInstance().getSharedPreferences();
	}
	
	public static SoundPlayManager getInstance(Context context) {
		if(manager == null){
			manager = new SoundPlayManager(context);
		}
		return manager;
	}
	private SharedPreferences sp;
	public void startTiptone() {
		mTiptoneHandler.play();
	}
	public void startBusy(){
        /**
         * 只针对打不通的时候，做了tts播放。
         */
		 if(sp.getBoolean("openTTS", false)){
        Flytek.speak(sp.getString("tts_call_fail", mContext.getString(com.dordetia.jsoa.R.string.tts_call_fail)));
       }
        else{
		mBusyHandler.play();
        }
		
		
	}
	public void startOos() {
        if(sp.getBoolean("openTTS", false)){
        Flytek.speak(sp.getString("tts_call_fail", mContext.getString(com.dordetia.jsoa.R.string.tts_call_fail)));
        }else{
		mOosHandler.play();
        }
	}
	
	
	public void stop(){
        /**
             * 只针对打不通的时候，做了tts播放。
         */
        if(!sp.getBoolean("openTTS", false)){
		mBusyHandler.stop2();
		mOosHandler.stop2();
        }
	}
	
    private String TAG = "SoundPlayManager";
	
	/**
	 * Handles START and STOP on the shared looper. started blocks duplicate STARTs, and playing
	 * marks a player that actually reached start().
	 */
	class ToneHandler extends Handler{
		private String uri;
		private boolean looping;
		private int streamType;
		private Context context;
		private MediaPlayer player;
		private boolean started;
		private boolean playing;
		private static final int START = 1;
		private static final int STOP = 2;
		
		ToneHandler(Looper looper, Context context, MediaPlayer player,String uri, boolean looping, int streamType) {
			super(looper);
			this.context = context;
			this.player = player;
			this.uri = uri;
			this.looping = looping;
			this.streamType = streamType;
		}
		
		public void play(){
			sendEmptyMessage(START);
		}
		
		public void stop2(){
			sendEmptyMessage(STOP);
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case START:
				// started is set in startPlayer before anything that can throw. A failed start
				// clears it again, so another START works.
				if(!started){
					startPlayer();
				}
				break;
			case STOP:
				if(started){
					// Clearing started after stopping lets the next START play again.
					stopPlayer();
					started = false;
				}
				break;
			}
		}
		
	    private void startPlayer(){  
	       try {  
	    	   	   this.started = true;
	           player.setDataSource(context,Uri.parse(uri));  
	           AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);  
	           // When the stream volume is 0, the player is reset to idle and started is cleared,
	           // so a later START tries again.
	           if(audioManager.getStreamVolume(streamType) != 0){  
	              player.setAudioStreamType(streamType);  
	              player.setLooping(looping);  
	              player.prepare();  
	           } else {
	              player.reset();
	              this.started = false;
	              return;
	           }
	           player.start();  
	           this.playing = true;
	           // A non-looping tone gets a STOP posted to this same handler 100 ms after start;
	           // that STOP stops and resets the shared player.
	           if(!this.looping){
	        	   this.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						ToneHandler.this.stop2();
					}
				}, 100);
	           }
	           DordetiaLog.v(TAG, "MediaPlayer start");
	       } catch (Exception e) {   
	           // Clearing started lets a later START retry after a failure.
	           this.started = false;
	           e.printStackTrace();  
	       }  
	    }  
	    protected void stopPlayer() {
	        try {
	            if(this.player != null){ 
	              if(this.playing){
	            	  player.stop();  
	            	  // Reset returns the shared player to idle so any handler can call
	            	  // setDataSource next.
	            	  player.reset();  
	            	  this.playing = false;
	                  DordetiaLog.v(TAG, "MediaPlayer stop");
	              }
	           }          
	       } catch (IllegalStateException e) {   
	           // Only IllegalStateException is caught here; other exceptions reach the looper.
	           e.printStackTrace();  
	       }  
		}
		
	}
}
