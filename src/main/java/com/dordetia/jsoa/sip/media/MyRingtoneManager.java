/*
 * Plays the incoming-call ringtone, vibration or both, according to the phone's ringer mode and
 * ringer vibrate setting. start and stop only post messages to a dedicated handler thread, so all
 * player and vibrator work runs on that thread in call order. isStart turns a repeated start or
 * stop into a no-op. getInstance lazily creates a single static instance from the first context
 * passed, and its MediaPlayer is reused across rings.
 */
package com.dordetia.jsoa.sip.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Vibrator;

import com.dordetia.utils.logUtils.DordetiaLog;

public class MyRingtoneManager {
	private MediaPlayer mMediaPlayer;  
	private Context mContext;
	private Uri alert;
	private AudioManager audioManager;
	private Vibrator vibrator;
	private long[] pattern = {1000l,1000l,2000l,2000l,3000l,3000l};//第一个值代表开始震动前的时间，第二个值代表震动1的时间，第三个值是开始第二次震动前的时间，第四个值代表震动2的时间，第五个值是第三次震动前的时间，第六个值代表震动3的时间
	private boolean isPlaying;
	
	private boolean isStart;
	private Handler mHandler;
	private static MyRingtoneManager myRingtoneManager;
	private static final int START = 1;
	private static final int STOP = 2;
	private MyRingtoneManager(Context context){
		this.mContext = context;
		HandlerThread thread = new HandlerThread("RingtoneThread");
		thread.start();
		mHandler = new Handler(thread.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case START:
					DordetiaLog.i(TAG, "receive+++++++++start ring");
					// A START while already ringing is ignored.
					if(!isStart){
						isStart = true;
						DordetiaLog.i(TAG, "do+++++++++start ring");
						playRingtoneOrVibrator();
					}
					break;
				case STOP:
					DordetiaLog.i(TAG, "receive+++++++++stop ring");
					if(isStart){
						// Vibration is cancelled whether or not a tone played; stopRingtone checks
						// isPlaying on its own.
						vibrator.cancel();
						DordetiaLog.i(TAG, "do+++++++++stop ring");
						stopRingtone();
						isStart = false;
					}
					break;
				}
			}
		};
		vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);  //默认获取系统来电铃声   
	}
	
	public static MyRingtoneManager getInstance(Context context){
		if(myRingtoneManager == null){
			myRingtoneManager = new MyRingtoneManager(context);
		}
		return myRingtoneManager;
	}
	
	private String TAG = "MyRingtoneManager";
	public void start(){
		mHandler.sendEmptyMessage(START);
	}
	
	public void stop(){
		mHandler.sendEmptyMessage(STOP);
	}
	
	//调用该方法处理电话接手详细逻辑
    private void playRingtoneOrVibrator() {  
          // Normal mode rings, and also vibrates unless the setting is OFF or ONLY_SILENT. Silent
          // mode vibrates unless the setting is OFF. Vibrate mode always vibrates.
          switch(audioManager.getRingerMode()){  
          case AudioManager.RINGER_MODE_NORMAL://响铃模式  
              playRingtone();  
              if(audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) != AudioManager.VIBRATE_SETTING_OFF && audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) != AudioManager.VIBRATE_SETTING_ONLY_SILENT){
            	  // Repeat index 0 loops the whole pattern until vibrator.cancel() in the STOP
            	  // branch.
            	  vibrator.vibrate(pattern, 0);  
              }  
              break;  
          case AudioManager.RINGER_MODE_SILENT://静音模式
              // With vibration off in silent mode, neither sound nor vibration starts, but isStart
              // is still true.
              if(audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_OFF){
            	  
              }else if(audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER) == AudioManager.VIBRATE_SETTING_ONLY_SILENT){
            	  vibrator.vibrate(pattern, 0);  
              }else{
            	  vibrator.vibrate(pattern, 0);  
              }
              break;
            case AudioManager.RINGER_MODE_VIBRATE: //震动模式
                vibrator.vibrate(pattern, 0);  
            	break;
          }  
    }  

    
	//播放铃声  
    private void playRingtone(){  
       try {  
           // The player is created once and reused. It is reset to idle before each
           // setDataSource so setDataSource can be called again.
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
           mMediaPlayer.reset();  
           mMediaPlayer.setDataSource(mContext,alert);  
           // The tone plays on STREAM_DTMF and only when that stream's volume is nonzero.
           // Otherwise nothing sounds, isPlaying stays false, and stopRingtone leaves the player
           // alone.
           if(audioManager.getStreamVolume(AudioManager.STREAM_DTMF) != 0){  
              mMediaPlayer.setAudioStreamType(AudioManager.STREAM_DTMF);  
              mMediaPlayer.setLooping(true);  
              mMediaPlayer.prepare();  
              mMediaPlayer.start();  
              isPlaying = true;
              DordetiaLog.v(TAG, "MediaPlayer start");
           }          
       } catch (Exception e) {   
           // Failures are only printed; isStart stays true, so further STARTs are ignored until a
           // STOP.
           e.printStackTrace();  
       }  
    }  

    private void stopRingtone(){
        try {  
            if(null != mMediaPlayer){ 
              if(isPlaying){
            	  // Stop followed by reset returns the player to idle, ready for the next
            	  // setDataSource.
            	  mMediaPlayer.stop();  
            	  mMediaPlayer.reset();  
            	  isPlaying = false;
                DordetiaLog.v(TAG, "MediaPlayer stop");
              }
           }          
       } catch (Exception e) {   
           e.printStackTrace();  
       }  
    }

}
