package com.dordetia.jsoa.activity.utils;

import android.media.MediaPlayer;
import android.net.Uri;

import com.dordetia.domian.JsoaConst;
import com.dordetia.jsoa.filetransation.FileTransManager;
import com.dordetia.jsoa.filetransation.FtpFileTransImpl;
import com.dordetia.jsoa.filetransation.IFileTransaction;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Polls an FTP folder for new sound files and plays downloaded ones on a loop for a set time.
 */
public class SoundPlayer {
	// 扫描的间隔时间
	private static int scanIntervalMs = 5 * 1000;
	// 是否在下载新的语音
	private static boolean downloading = false;
	// 上次扫描的时间
	private static long lastScanTime = 0;
	// 远程语音存放地址
	private static String remoteDir = "uploadfiles/soundEf";
	// 本地保存的语音地址
	private static String localDir = JsoaConst.SDCARD + "/dordetia/daotiao/sound";

	private static MediaPlayer player;

	public static void startScanning() {
		new Thread() {
			@Override
			public void run() {
				// downloadNewSounds sets downloading to true right away, so the loop stops after
				// one pass unless a transfer callback or a failed listing resets it during the sleep.
				while (!downloading) {
					DordetiaLog.d("SoundPlay", "扫描执行一次，当前时间："
							+ System.currentTimeMillis());
					downloadNewSounds();
					try {
						sleep(scanIntervalMs);// 休息5s
					} catch (InterruptedException e) {
						DordetiaLog.d("SoundPlay", "线程睡眠5s时产生异常：" + e.getMessage());
						e.printStackTrace();
					}
				}
				super.run();
			}

		}.start();
	}

	static int completedCount = 0;

	public static void downloadNewSounds(){
		downloading = true;
		try {
			final FTPFile[] remoteFiles = FileTransManager.getFiles(remoteDir);
			DordetiaLog.d("SoundPlay", "服务器文件地址为：" + remoteDir + "，共获取到"
					+ remoteFiles.length + "个文件");
			// lastScanTime is recorded only when the listing succeeds.
			lastScanTime = System.currentTimeMillis();
			File localfile= new File(localDir);
			if (!localfile.exists()) {
				localfile.mkdirs();
			}		
			// With nothing to fetch, downloading stays true, which ends the scan loop.
			if (remoteFiles.length == 0) {
				return;
			}
			// Reset on each scan. downloading goes false once every listed file reports success,
			// or on the first error.
			completedCount = 0;
			// 遍历远程文件
			for (int i = 0; i < remoteFiles.length; i++) {

				// Names arrive decoded as ISO-8859-1. Re-decoding the raw bytes as GBK restores
				// Chinese file names.
				String remoteFile = new String(remoteFiles[i].getName()
						.getBytes("iso-8859-1"), "GBK");
				DordetiaLog.d("SoundPlay", "遍历到文件：" + remoteFile + "，远程文件名为："
						+ remoteFile + "，文件的下载路径为：" + localDir);

				FtpFileTransImpl ftpFileTransImpl = FileTransManager
						.getFtpFileTransImpl("other");
				if (ftpFileTransImpl == null) {
					continue;
				}
				ftpFileTransImpl.transFile(localDir, remoteDir, remoteFile,
						1, remoteFile,
						new IFileTransaction.IFileTranscationListener() {

							@Override
							public void onTransState(String reqcode,
									int position, String path,
									int transProgress, String errorMssage) {

								if (errorMssage.equals("success")) {
									DordetiaLog.d("SoundPlay", reqcode + "下载完成");
									completedCount++;
									if (completedCount == remoteFiles.length) {
										downloading = false;
									}
								} else {
									downloading = false;
								}
							}

							@Override
							public void onTransProgressUpdate(String reqcode,
									int position, String path,
									int transProgress) {

							}

						});
			}
		} catch (Exception e) {
			DordetiaLog.d("SoundPlay", e.getMessage());
			// not reachable yet (e.g. before login): scan again after the interval
			downloading = false;
		}
	}

	/**
	 * 
	 * @param fileName
	 *            语音名称
	 * @param seconds
	 *            循环播放的秒数
	 */
	public static void playSound(String fileName, long seconds) {
		// Only files already in localDir are played. A missing file does nothing.
		String filePath = localDir + "/" + fileName;
		File soundFile = new File(filePath);
		if (soundFile.exists()) {
			// Each call releases the previous player, and each timer stops only the player it
			// started.
			if (player != null) {
				player.release();
			}
			final MediaPlayer current = MediaPlayer.create(CmaSipPhoneHelper.getInstance()
					.getContext(), Uri.fromFile(soundFile));
			player = current;
			try {
				player.setLooping(true);
				player.start();
				
				final Timer timer = new Timer();
				// After seconds, e.g. 3 gives 3000 ms, the looping player is stopped if it is still
				// playing and released, unless a later call has already replaced it.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (current != null && player == current) {
							if (current.isPlaying()) {
								current.stop();
							}
							current.release();
							player = null;
						}
						timer.cancel();
					}
				}, 1000 * seconds);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
