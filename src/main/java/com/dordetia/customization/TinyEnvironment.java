/*
 * Plays the audio files in a local folder in a loop and keeps that folder in step with a
 * per-account FTP folder, which a background thread re-syncs every five minutes. The songs array,
 * the index and the playing, paused and stopped flags are shared by the constructor, the download
 * pass, the transfer callback and the player's completion listener. refreshSongs, playNext and
 * playCurrent are synchronized. Group-call events pause and resume playback. SMS messages tagged
 * $$5683 query, and $$5685 set, the music volume and play state, and replies go back by SMS.
 * release must be called to end the loop and drop every registration.
 */
package com.dordetia.customization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.jsoa.filetransation.FileTransManager;
import com.dordetia.jsoa.filetransation.IFileTransaction;
import com.dordetia.jsoa.framework.Action;
import com.dordetia.jsoa.framework.ActionManager;
import com.dordetia.jsoa.sip.event.ReceiverMsgEvent;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.utils.BluetoothManagerControl;
import com.dordetia.utils.RootUtils;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.commons.net.ftp.FTPFile;
import org.json.JSONException;
import org.json.JSONObject;

public class TinyEnvironment implements Action, GlobalSipPhoneListener.GroupCallListener,GlobalSipPhoneListener.OnCallStateChangedListener {

	/**
	 * The account's phone number is appended to this path in downloadFiles.
	 */
	private static String remoteDir = "downloadfiles/TinyEnvironment/";
	/**
	 * Serves both as the download target and as the playlist source.
	 */
	private static String localDir = JsoaConst.SDCARD + "/dordetia/TinyEnvironment/sound";

	/**
	 * A snapshot of the folder listing, replaced by refreshSongs and by playNext when it wraps
	 * around.
	 */
	File[] songs;
	/**
	 * When true, playCurrent prepares a file but does not start it; it is reported as PlayStatus
	 * "0".
	 */
	boolean paused = false;
	int songIndex = 0;
	/**
	 * Lets refreshSongs start playback only when nothing is playing; it is cleared when the list
	 * is empty, when playback is stopped, or when a play attempt fails.
	 */
	boolean playing = false;
	/**
	 * The file with this name is kept by removeStaleFiles even when the server no longer lists it.
	 */
	private String currentSongName = "";
	private boolean stopped = false;
	/**
	 * Counts consecutive play failures so that the skip-to-next recursion ends after one pass over
	 * the list.
	 */
	private int failCount = 0;
	int maxVolume = 0, volume = 0;
	private SharedPreferences prefs;

	public TinyEnvironment() {
		context = CmaSipPhoneHelper.getInstance().getContext();
		this.prefs=CmaSipPhoneHelper.getInstance().getSharedPreferences();

		// 注册电话状态
		CmaSipPhoneHelper.getInstance().getGlobalListener().addCallStateListener(this);
		// 注册组呼说状态
		CmaSipPhoneHelper.getInstance().getGlobalListener().addGroupCallListener(this);

		// 注册回调
		ActionManager.getInstance().addNotNotifyMsgFirst(this, "TinyEnvironmentNotNotifyAction");

		// 获取音频管理器
		audioManager = (AudioManager) CmaSipPhoneHelper.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);

		// 初始化MediaPlayer
		player = new MediaPlayer();
		// Each finished file advances to the next one, so the folder plays as an endless loop.
		player.setOnCompletionListener(new SongCompletionListener());

		// Starts playing any files already on disk before the first download finishes.
		refreshSongs();

		// 每隔5分钟执行循环下载
		new Thread(new Runnable() {
			public void run() {
				// stopped is only checked between passes, so after release the thread can still
				// sleep for up to five minutes. An interrupt only cuts one sleep short.
				while (!stopped) {
					downloadFiles();
					try {
						// 1000 * 60 * 5 = 300000 ms, which is five minutes.
						Thread.sleep(1000 * 60 * 5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
		//上报状态
		reportStatus();
		
		//注册intentFilter 监听关闭事件
		closeScreenReceiver = new CloseScreenBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        
        // Under a signature permission the system still delivers this action, but no other app
        // can reach the power-off below.
        context.registerReceiver(closeScreenReceiver, intentFilter,
                context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
	}

	/**
	 * 上报状态
	 */
	private void reportStatus() {
		// The JSON matches the $$5684 reply to a query, for example
		// {"VoiceValue":"5,15","PlayStatus":"1"}.
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		JSONObject jsonObject = new JSONObject();
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取系统最大音量
		volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
		try {
			jsonObject.put("VoiceValue", this.volume + "," + this.maxVolume);
			jsonObject.put("PlayStatus", paused ? "0" : "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String bluetoothConsoleNumber = prefs.getString("bluetoothConsoleNumber", "");
		// A comma-separated setting such as "100, 200" sends to "100" and "200", each trimmed.
		// Without a comma, the whole stored value is used as one number.
		if (bluetoothConsoleNumber.contains(",")) {
			String[] tels = prefs.getString("bluetoothConsoleNumber", "")
					.split(",");
			for (int i = 0; i < tels.length; i++) {
				CmaSipPhoneHelper.getInstance()
						.getSipPhoneImpl().sendSms(tels[i].trim(), "cmt/np",
								"$$5684:" + jsonObject.toString());
			}
		} else {
				CmaSipPhoneHelper.getInstance()
				.getSipPhoneImpl().sendSms(bluetoothConsoleNumber, "cmt/np",
						"$$5684:" + jsonObject.toString());
		}

		
	}

	/**
	 * 刷新音乐
	 */
	private synchronized void refreshSongs() {
		// After each download this is called again, but it only restarts a player that has
		// stopped. It does not interrupt the current song.
		songs = listLocalFiles();
		if (null != songs && songs.length > 0 && !playing) {
			playing = true;
			playCurrent();
		}
	}

	/**
	 * 从FTP服务器下载文件
	 */
	private void downloadFiles() {
		DordetiaLog.i("TinyEnvironment","doDownload()");
		refreshSongs();
		// the account's own folder; the number is known only once logged in
		String remoteDir = TinyEnvironment.remoteDir + BackResult.phone;
		try {
			// Any exception, whether from the listing, a transfer or the decoding, ends this pass,
			// and the loop retries after the next sleep.
			FTPFile[] ftps = FileTransManager.getFiles(remoteDir);
			
			DordetiaLog.i("TinyEnvironment","服务器文件地址为：" + remoteDir + "，共获取到" + ftps.length + "个文件");
			//不存在本地地址就新建
			File downFile = new File(localDir);
	        if (!downFile.exists()) 
	            downFile.mkdirs();
	        
	        //移除服务器所没有的文件
	        removeStaleFiles(ftps);
			
			for (int i = 0; i < ftps.length; i++) {
				String localFileName = new String(ftps[i].getName().getBytes(
						"iso-8859-1"), "GBK"); // FTP服务器是中文的编码方式，这里转码一下
				// Both names are decoded the same way, so the local copy keeps the server's
				// decoded name, and hasLocalFile can compare against it.
				String remoteFileName = new String(ftps[i].getName().getBytes(
						"iso-8859-1"), "GBK"); // FTP服务器是中文的编码方式，这里转码一下
				DordetiaLog.i("TinyEnvironment","遍历到文件：" + localFileName + "，远程文件名为：" + remoteFileName + "，文件的下载路径为：" + localDir);
				// An entry named "cma_logs" is never fetched, and listLocalFiles deletes it
				// locally anyway.
				if (hasLocalFile(localFileName)||"cma_logs".equals(localFileName)) {
					DordetiaLog.i("TinyEnvironment",localFileName + "文件本地和服务器都存在，跳过下载");
				} else {
					FileTransManager.getFtpFileTransImpl("other").transFile(localDir, remoteDir, localFileName,
									1, remoteFileName,
										new IFileTransaction.IFileTranscationListener() {
											@Override
											public void onTransProgressUpdate(
													 String filename,
													 int progress,
													 String transType,
													 int taskId) {
											}
											@Override
											public void onTransState(
													String filename,
													int taskId,
													String transType,
													int transState,
													String msg) {
												if (msg.equals("success")) {
													DordetiaLog.i("TinyEnvironment",filename + "下载完成");
													// If the folder was empty or playback had stopped,
													// the first finished file starts playback here.
													refreshSongs();
												}
											}
										});
				}
			}
		} catch (Exception e) {
			DordetiaLog.i("TinyEnvironment",e.getMessage());
		}
	}

	/**
	 * 删除服务器没有的文件
	 */
	private void removeStaleFiles(FTPFile[] ftps) {
		// For each local file, every server name is decoded and compared exactly. A local file
		// with no match is deleted unless it is the current song, which is removed on a later pass
		// once another file is playing.
		File[] localFiles = listLocalFiles();
		for (int i = 0; i < localFiles.length; i++) {
			String filename = localFiles[i].getName();
			boolean isExist = false;
			for (int j = 0; j < ftps.length; j++) {
				String localFileName = "";
				try {
					localFileName = new String(ftps[j].getName().getBytes(
							"iso-8859-1"), "GBK"); // FTP服务器是中文的编码方式，这里转码一下
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// A local "cma_logs" never counts as matched, so it is always a deletion
				// candidate.
				if(!"cma_logs".equals(filename)&&filename.equals(localFileName))
				{
					isExist = true;
					break;
				}
			}
			try {
				if(!isExist){
					if(currentSongName==null || !currentSongName.equals(filename)){//当前播放的歌曲不删除
						localFiles[i].delete();
						DordetiaLog.i("TinyEnvironment","删除本地音乐："+ filename);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 检查是否存在本地文件
	 */
	private boolean hasLocalFile(String filename) {
		// Each call lists the folder again, so checking n server files costs n directory listings.
		boolean result = false;
		File[] files = listLocalFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].getName().equals(filename)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 列出本地所有文件
	 */
	private File[] listLocalFiles() {
		// listFiles returns null when the folder is missing or unreadable. The empty array
		// returned then lets callers loop without a null check.
		File[] files = new File(localDir).listFiles();
		if (files == null) {
			// 本地目录尚不存在
			return new File[0];
		}
		for (File file : files) {
			if("cma_logs".equals(file.getName()))
			{
				// The returned array still holds this entry, and playCurrent's existence check
				// skips it.
				file.delete();
			}
		}
		return files;
	}

	Context context;
	AudioManager audioManager;
	CloseScreenBroadcastReceiver closeScreenReceiver;	
	private MediaPlayer player;

	public class CloseScreenBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra("reason");   
			  // Only the "globalactions" reason leads to the root power-off command; every other
			  // reason is ignored.
			  if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){   
			      if ("globalactions".equalsIgnoreCase(reason)){   
			    	  //执行关机动作
			    	  String comand = "reboot -p";
	        		  RootUtils.runRootCommand(comand);
			      } 
			 } 
		}
		
	}
	@Override
	public void onOutPreferGroup(String fromId, String groupId) {

	}

	@Override
	public void onJoinGroupOK(String fromId, String groupId) {

	}

	@Override
	public void onGroupFree() {
		// 开启音乐
		player.start();
		paused = false;
	}

	@Override
	public void onGroupIdle() {
		player.start();
		paused = false;
	}

	@Override
	public void onGroupTalk() {
		// 暂停音乐
		player.pause();
		paused = true;
	}

	@Override
	public void onGroupListen(String groupId) {
		// 暂停音乐
		player.pause();
		paused = true;
	}

	@Override
	public void onGroupTalkApplying() {

	}

	@Override
	public void onHaveUpGroup(String groupId, boolean isHaveOnlyOneGroup) {

	}

	@Override
	public void haveExitGroup() {

	}


	@Override
	public void run(Object msg) {
		// A message looks like "$$5683:{...}" or "$$5685:{...}". The tags are matched anywhere in
		// the text, and 5683 is checked first.
		if (msg instanceof ReceiverMsgEvent) {
			// 有短信来了
			DordetiaLog.v("TinyEnvironment", "接收到消息");
			ReceiverMsgEvent re = (ReceiverMsgEvent) msg;
			String result = re.getMessage();
			String phone = re.getSenderNumber();
			// $$5683/5685:{}
			if (null == result || result.trim().equals("")) {
				return;
			}

			// The split only confirms that a colon is present. The JSON is taken from everything
			// after the first colon, so it may contain colons itself.
			String[] results = result.split("\\:");
			if (results.length < 2) {
				return;
			}
			// 获得json字符串
			String content = result.substring(result.indexOf(":") + 1);
			JSONObject json;
			try {
				json = new JSONObject(content);
				JSONObject lastJson = new JSONObject();
				if (result.contains("$$5683")) {
					// 此处解析查询指令信息：{'getVoiceValue':1,'getPlayStatus':1}
					// 返回：$$5684:{'VoiceValue':'5,15','PlayStatus':'1'}
					if (json.has("getVoiceValue")) {
						maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取系统最大音量
						volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
						// For example, volume 5 of 15 gives {"VoiceValue":"5,15"}, sent back with
						// the $$5684 tag.
						lastJson.put("VoiceValue", this.volume + "," + this.maxVolume);
					}
					if (json.has("getPlayStatus")) {
						lastJson.put("PlayStatus", paused ? "0" : "1");
					}
					CmaSipPhoneHelper.getInstance().getSipPhoneImpl()
							.sendSms(phone, "cmt/np",
									"$$5684:" + lastJson.toString());
				} else if (result.contains("$$5685")) {
					if (json.has("setVoiceValue")) {
						// The value is used directly as the stream volume index. Flags of 0 show
						// no volume UI.
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, json.getInt("setVoiceValue"), 0);
					}
					// This is set to "1" whether or not setVoiceValue was present; setPlayResult
					// works the same way.
					lastJson.put("setVoiceResult", "1");
					if (json.has("setPlayStatus")) {
						if (json.getInt("setPlayStatus") == 1) {
							// 开启音乐
							player.start();
							paused = false;
						} else {
							// 暂停音乐
							player.pause();
							paused = true;
						}
					}
					lastJson.put("setPlayResult", "1");
					CmaSipPhoneHelper.getInstance().getSipPhoneImpl()
							.sendSms(phone, "cmt/np",
									"$$5686:" + lastJson.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DordetiaLog.d("TinyEnvironment", "JSON数据解析出错");
			}

		}
	}

	private final class SongCompletionListener implements
			MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			playNext();
		}
	}

	private synchronized void playNext() {
		// With 3 songs at index 2, the folder is listed again, so new downloads join this cycle,
		// and the index goes back to 0.
		if (songIndex < songs.length - 1)
			songIndex++;
		else {
			songs = listLocalFiles();
			if (null != songs && songs.length == 0) {
				// An empty listing also makes playCurrent return, so playback stays off until
				// refreshSongs finds files again.
				playing = false; // 发现所有歌都没了，不再播放
			}
			songIndex = 0;
		}
		playCurrent();
	}

	private synchronized void playCurrent() {
		DordetiaLog.i("TinyEnvironment","songplay");
		if (songs.length == 0 || this.stopped) {
			playing = false;
			return;
		}

		try {
			// The index can lie past the end after a shorter listing, and a file can vanish
			// through removeStaleFiles or listLocalFiles. Both cases skip to the next file.
			if (songIndex >= songs.length
					|| !(new File(songs[songIndex].getAbsolutePath()).exists())) {
				playNext();
				return;
			}
			player.reset();
			player.setDataSource(songs[songIndex].getAbsolutePath());
			player.prepare();
			// While paused, the prepared file waits, so a later start() begins at this file.
			if (!paused) {
				player.start();
			}
			// The name is recorded only after a successful prepare, so deletion protection follows
			// the file actually loaded.
			currentSongName = songs[songIndex].getName();
			DordetiaLog.i("TinyEnvironment","当前播放：" + currentSongName);
			failCount = 0;
		} catch (Exception e) {
			e.printStackTrace();
			DordetiaLog.i("TinyEnvironment","songplay Exception");
			playing = false;
			// With 3 files that all fail, the count goes 1, 2, 3. The third failure stops the
			// recursion, resets the count, and leaves playing false for refreshSongs to retry
			// later.
			if (++failCount < songs.length) {
				playNext();
			} else {
				failCount = 0;
			}
		}
	}

	@Override
	public void onIncomingCall(String phoneNum) {

	}

	@Override
	public void onIncomingVideoCall(String phoneNum) {

	}

	@Override
	public void onIncomingCallCanceled(String phone) {

	}

	@Override
	public void onIncomingVideoCallCanceled(String phone) {

	}

	@Override
	public void onTakeAudioCallOK() {
		BluetoothManagerControl.isEnabled(context);

	}

	@Override
	public void onTakeVideoCallOK(String connectNum) {
		BluetoothManagerControl.isEnabled(context);

	}

	@Override
	public void onOutgoingRinging() {

	}

	@Override
	public void onOutgoingCallCanceled(int reason) {

	}

	@Override
	public void onOutgoingVideoCallCanceled(int reason) {

	}

	@Override
	public void onOutgoingCallTook() {

	}

	@Override
	public void onOutgoingVideoCallTook() {

	}

	@Override
	public void onEndAudioCallOK() {

	}

	@Override
	public void onEndVideoCallOK() {

	}

	@Override
	public void onPttCallState(int state) {

	}

	public void release() {
		// Makes playCurrent refuse to play and ends the download loop after its current sleep.
		this.stopped = true;
		player.release();
		CmaSipPhoneHelper.getInstance().getGlobalListener().removeCallStateListener(this);
		CmaSipPhoneHelper.getInstance().getGlobalListener().removeGroupCallListener(this);

		ActionManager.getInstance().removeNotNotifyMsgAction(this, "TinyEnvironmentNotNotifyAction");
		//注销广播接收器关闭事件的监听器
		context.unregisterReceiver(closeScreenReceiver);
	}
}
