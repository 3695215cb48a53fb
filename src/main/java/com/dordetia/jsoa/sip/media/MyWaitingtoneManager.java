/*
 * Plays a looping wait tone from the app's raw resource. start and stop post to a dedicated
 * handler thread, and isStart collapses repeated requests. getInstance lazily creates a single
 * static instance from the first context passed, and its MediaPlayer is reused.
 */
package com.dordetia.jsoa.sip.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dordetia.jsoa.R;
import com.dordetia.utils.logUtils.DordetiaLog;

public class MyWaitingtoneManager {
	private MediaPlayer mMediaPlayer;  
	private Context mContext;

	private boolean isPlaying;
	
	private boolean isStart;
	private Handler mHandler;
	private static MyWaitingtoneManager myWaitingtoneManager;
	private 	static final int START = 1;
	private 	static final int STOP = 2;
	private String uri;
	
	
	private MyWaitingtoneManager(Context context){
		this.mContext = context;
		HandlerThread thread = new HandlerThread("WaitingtoneThread");
		thread.start();
		mHandler = new Handler(thread.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case START:
					// A START while the tone is already on is ignored; isStart is set even if
					// playback then fails.
					if(!isStart){
						isStart = true;
						playWaitingtone();
					}
					break;
				case STOP:
					if(isStart){
						stopWaitingtone();
						isStart = false;
					}
					break;
				}
			}
		};
		
		// Points the player at the app's own raw resource through an android.resource URI built
		// from the package name and resource id.
		uri = "android.resource://" + this.mContext.getPackageName() +"/"+R.raw.dudu;
	}
	
	public static MyWaitingtoneManager getInstance(Context context){
		if(myWaitingtoneManager == null){
			myWaitingtoneManager = new MyWaitingtoneManager(context);
		}
		return myWaitingtoneManager;
	}
	
	public void start() {
		mHandler.sendEmptyMessage(START);
	}
	
	public void stop(){
		mHandler.sendEmptyMessage(STOP);
	}

    
    private String TAG = "MyWaitingtoneManager";
	//播放等待音  
    private void playWaitingtone(){  
       try {  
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
           // setDataSource needs an idle player. The zero-volume branch and stopWaitingtone both
           // reset it so that the next START can set it again.
           mMediaPlayer.setDataSource(mContext,Uri.parse(uri));  
           AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);  
           // The tone plays on STREAM_DTMF only when that stream's volume is nonzero. Otherwise
           // the player is reset and isPlaying stays false.
           if(audioManager.getStreamVolume(AudioManager.STREAM_DTMF) != 0){  
              mMediaPlayer.setAudioStreamType(AudioManager.STREAM_DTMF);  
              mMediaPlayer.setLooping(true);  
              mMediaPlayer.prepare();  
              mMediaPlayer.start();  
              isPlaying = true;
              DordetiaLog.v(TAG, "MediaPlayer start");
           } else {
              mMediaPlayer.reset();
           }
       } catch (Exception e) {   
           // Errors are only printed, and isStart stays true until a STOP arrives.
           e.printStackTrace();  
       }  
    }  
    protected void stopWaitingtone() {
        try {
            if(null != mMediaPlayer){ 
              // The isPlaying guard skips stop() on a player that never started.
              if(isPlaying){
            	  mMediaPlayer.stop();  
            	  mMediaPlayer.reset();  
            	  isPlaying = false;
                  DordetiaLog.v(TAG, "MediaPlayer stop");
              }
           }          
       } catch (IllegalStateException e) {   
           e.printStackTrace();  
       }  
	}
}
