/*
 * Downloads an audio file on command and loops it, pausing and resuming around calls and group
 * activity. The "com.dordetia.jsoa.music_play" intent drives it: state 1 reports by SMS, downloads
 * over FTP and plays on success; state 2 pauses; state 0 reports, stops the transfer and shuts the
 * service down. ActionManager delivers call-state and group-state events to run(), which pauses or
 * resumes playback.
 */
package com.dordetia.jsoa.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;

import com.dordetia.domian.JsoaConst;
import com.dordetia.jsoa.filetransation.FileTransManager;
import com.dordetia.jsoa.filetransation.FtpFileTransImpl;
import com.dordetia.jsoa.filetransation.IFileTransaction;
import com.dordetia.jsoa.framework.Action;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.jsoa.sip.event.CallStateEvent;
import com.dordetia.jsoa.sip.event.GroupStateEvent;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.IOException;

public class MusicPlayerService extends Service implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener,Action
{
	private MediaPlayer player=null;
	private String audioDir="/opt/pic";
	/**
	 * True only after pause() stopped a playing track; it tells play() to resume in place rather
	 * than load currentPath again.
	 */
	private boolean paused=false;
	/**
	 * Null until a download succeeds; built as DOWNLOAD_AUDIO_PATH + "/" + the local file name.
	 */
	private String currentPath=null;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		DordetiaLog.d("MusicPlayerService", "onCompletion()");
		// With setLooping(true) from play() this is normally not reached; if it is, the track
		// simply starts again.
		mp.start();

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		DordetiaLog.d("MusicPlayerService", "onPrepared()");
		mp.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		DordetiaLog.d("MusicPlayerService", "onError()");
		// reset puts the player back in the idle state, so playing again needs a new setDataSource
		// and prepare.
		player.reset();
		// Returning true keeps MediaPlayer from also calling onCompletion after the error.
		return true;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		initPlayer();
		// Registration under these two names is undone in releasePlayer.
		registerActions();
	}
	
	private void initPlayer(){
		if(player==null){
			player = new MediaPlayer();
			player.setOnCompletionListener(this);
			player.setOnPreparedListener(this);
			player.setOnErrorListener(this);
		}
	}
	
	private void registerActions(){
		ActionManager.getInstance().addCallStateActionLast(this,"MusicPlayerServiceCallStateAction");
        ActionManager.getInstance().addGroupStateChangeActionLast(this,"MusicPlayerServiceGroupStateChangeAction");
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent!=null){
    		String action=intent.getAction();
    		Bundle bundle=intent.getExtras();
    		String fileName=bundle.getString("fileName");
    		String sender=bundle.getString("sender");
    		if("com.dordetia.jsoa.music_play".equals(action)){
    			//音频自动播放指令
    			int state=bundle.getInt("state");
    			DordetiaLog.d("MusicPlayerService","fileName:"+fileName+",state:"+state);
    			if(1==state){
    				//音频播放模式
        			if(null!=fileName&&!"".equals(fileName)){
    					// The state report goes to the sender before the download starts, whatever
    					// its outcome.
    					sendStateSms(sender,1);
        				FtpFileTransImpl trans=FileTransManager.getFtpFileTransImpl("other");
        				if(trans!=null){
        					trans.transFile(JsoaConst.DOWNLOAD_AUDIO_PATH,audioDir, fileName, 1, fileName,
								new IFileTransaction.IFileTranscationListener() {
		
									@Override
									public void onTransState(
											String localFileName, int svrType,
											String remoteFile, int state,String msg) {
										// Only a transfer reporting msg "success" starts playback;
										// other states and progress updates are ignored.
										if("success".equals(msg)){
											//下载文件成功后播放，重新设置播放路径
											currentPath=JsoaConst.DOWNLOAD_AUDIO_PATH+"/"+localFileName;
											// Clearing paused makes play() prepare the new file
											// instead of resuming the old one.
											paused=false;
											play();
										}
									}

									@Override
									public void onTransProgressUpdate(
											String localFileName, int svrType,
											String remoteFile, int progressValue) {
									}
		
								});
        				}
        			}
    			}else if(2==state){
    				if(isPlaying()){
    					pause();
    				}
    			}else if(0==state){
					sendStateSms(sender,0);
    				//停止播放，停止下载，并销毁
    				FtpFileTransImpl trans=FileTransManager.getFtpFileTransImpl("other");
    				if(trans!=null){
    					// The transfer is identified by the same file-name pair passed to
    					// transFile.
    					trans.stopTransFile(fileName, 1, fileName);
    				}
    				// releasePlayer also stops the service, so a later command goes through
    				// onCreate again and gets a fresh player.
    				releasePlayer();
    			}
    		}
    	}
		// START_STICKY lets the system restart the service after it is killed, with a null intent
		// that the check above skips.
		return START_STICKY;
	}
	private  void sendStateSms(String from,int state){
		// The body embeds the state, e.g. state 0 sends "$$audio_bc{state:0}" to the given address
		// with type "cmt/np".
		CmaSipPhoneHelper.getInstance().getSipPhoneImpl().sendSms(from,"cmt/np","$$audio_bc{state:"+state+"}");
	}

	public boolean play() {
		DordetiaLog.d("MusicPlayerService","play()");
		boolean success = true;
		// A true result on the reload path only means prepareAsync was started; sound begins later
		// in onPrepared.
		if(paused){
			player.start();
		}else{
			if (null == player || currentPath==null) {
				success = false;
			} else {
				try {
					player.reset();
					player.setDataSource(currentPath);
					player.setLooping(true);
					player.prepareAsync();
				} catch (IOException e) {
					success = false;
				}
			}
		}
		return success;
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	public boolean pause() {
		DordetiaLog.d("MusicPlayerService","pause()");
		boolean success = true;
		if (isPlaying()) {
			player.pause();
			// paused is set only when something was actually playing.
			paused=true;
		} else {
			success = false;
		}
		return success;
	}
	@Override
    public void onDestroy() {
		releasePlayer();
    	super.onDestroy();
	}
	
	private void releasePlayer(){
		ActionManager.getInstance().removeCallStateAction(this,"MusicPlayerServiceCallStateAction");
        ActionManager.getInstance().removeGroupStateChangeAction(this,"MusicPlayerServiceGroupStateChangeAction");
		// Stopped, reset, released and nulled in that order; play() checks the null before loading
		// a path.
		if(player!=null){
			player.stop();
			player.reset();
			player.release();
			player=null;
		}
        // Removes any foreground notification, then ends the service whether or not it was started
        // in the foreground.
        stopForeground(true);
        stopSelf();
	}
	@Override
	public void run(Object obj) {
		if(obj instanceof CallStateEvent){
			CallStateEvent event=(CallStateEvent)obj;
			State state=event.getState();
			// Ringing, dialing and video-call states pause playback and the four hang-up states
			// call play(); if nothing was paused, play() reloads currentPath from the start.
			if(state==State.INCOMING 
					||state == State.IN_INCOMING_CALL 
					|| state == State.OUTBOUND
					|| state == State.IN_OUTBOUND_CALL
					|| state == State.IN_WAIT_PLAYER_VIDEO
					|| state == State.OUT_WAIT_PLAYER_VIDEO
					|| state == State.IN_PLAYER_VIDEO
					|| state == State.OUT_PLAYER_VIDEO){
				pause();
			}
			else if(state== State.INCOMING_HANG_UP
					||state==State.OUTBOUND_HANG_UP
					||state==State.OUTBOUND_VIDEO_HANG_UP
					||state==State.INCOMING_VIDEO_HANG_UP){
				//恢复播放
				play();
				
			}
		}else if(obj instanceof GroupStateEvent){
			GroupStateEvent event=(GroupStateEvent)obj;
			// Any group state other than IDLE pauses playback.
			if(event.getState() == State.IDLE){
				//如果是处于空闲状态
				play();
			}else{
				pause();
			}
		}
	}
	
}
