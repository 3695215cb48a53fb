/*
 * Writes each uncaught exception to a timestamped text file in the JsoaConst.CMA_LOCAL_LOG folder,
 * then hands the crash on to the handler that was installed before. init must run first: it stores
 * that earlier handler and installs the singleton in its place. sendFileToServer walks the same
 * folder, skips today's non-crash files, uploads the rest by FTP and deletes each file whose
 * upload reports success.
 */
package com.dordetia.utils;

import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.jsoa.filetransation.FileTransManager;
import com.dordetia.jsoa.filetransation.FtpFileTransImpl;
import com.dordetia.jsoa.filetransation.IFileTransaction;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.utils.logUtils.LogWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = "CrashHandler";
	
	/**
	 * Handler saved by init; uncaughtException always forwards to it, so a crash arriving before
	 * init ends in NullPointerException.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	
	private static CrashHandler instance;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	private String fileName;
	private static File localFile; // 本地日志目录
	private static String remoteDir; // 服务器上的日志目录
	/**
	 * When false, crashes skip the file and go straight to the earlier handler.
	 */
	public static boolean savedCrash = true; //判断是否保存报错信息
	/**
	 * Formats today's date; a file whose name contains it counts as today's log.
	 */
	private static SimpleDateFormat dfm = new SimpleDateFormat("yyyy-MM-dd");
	
	
	
	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {
	}
	
	/** 获取CrashHandler实例 ,单例模式 */
	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}
	
	public void init() {
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	/**
	 * 当 UncaughtException 发生时会转入该函数来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if(savedCrash) {
			handleException(ex);
		}
		mDefaultHandler.uncaughtException(thread, ex);
	}
	
	/**
	 * 自定义错误处理,把错误信息保存到文件.
	 *
	 * @param ex
	 */
	private void handleException(Throwable ex) {
		if (ex == null) return;
		saveCrashToFile(ex); 
	}

	/**
	 * 把错误报告保存为文件
	 * @param ex
	 * @return
	 */
	public  String saveCrashToFile(Throwable ex) {
		// The same time stamp starts the report text and prefixes the file name.
		String time = format.format(new Date()); //获取异常发生的时间
		StringBuffer info = new StringBuffer();
		StringWriter writer = new StringWriter(); //将调用栈信息保存到一个字符串
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		// printStackTrace already prints the "Caused by" chain, so each cause's trace is written
		// once more after it.
		Throwable cause = ex.getCause();
		while(cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close(); //关流
		String result = writer.toString(); //上面的异常信息转成String
		info.append(time).append("--").append(result);
		try {
			fileName = time + LogWriter.fileNameSeparator + "crash.txt";
			File file = new File(JsoaConst.CMA_LOCAL_LOG); // 如果当前路径文件夹不存在，创建
			if(!file.exists()) {
				file.mkdirs();
			}
			// Bytes use the platform default charset. try-with-resources closes the stream even
			// when the write fails, and any failure is logged and returns null instead of a name.
			try (FileOutputStream fos = new FileOutputStream(JsoaConst.CMA_LOCAL_LOG+File.separatorChar + fileName)) {
				fos.write(info.toString().getBytes());
			}
			return fileName;
		}catch(Exception e) {
			DordetiaLog.e(TAG, "an error occured while writing file:", e);
		}
		return null;
	}
	
	public static void sendFileToServer() {
		// remoteDir and localFile are reset on each call, before the walk.
		remoteDir = "cma_logs";
		localFile = new File(JsoaConst.CMA_LOCAL_LOG);
		try {
			uploadDirectory(localFile);
		}catch(IOException e) {
			DordetiaLog.e(TAG, "创建异常:"+e.getMessage());
		}
	}

	/**
	 * 发送日志到服务器
	 * @param file
	 */
	private static void uploadDirectory(File file) throws IOException {
		if(!file.exists()) {
			return;
		}
		File[] files = file.listFiles(); //判断文件夹下是否有文件
		if(files==null || files.length==0) {
			return;
		}
		for(final File subFile:files) {
			if(!subFile.getName().contains(dfm.format(System.currentTimeMillis())) || subFile.getName().contains("crash")) { // 不包含当天的日志文件，崩溃文件除外
				// A transfer object is requested for each file; when none comes back, the file is
				// skipped and stays for a later call.
				FtpFileTransImpl ftpFileTransImpl = FileTransManager.getFtpFileTransImpl("log", BackResult.serverback);
				if(ftpFileTransImpl!=null) {
					ftpFileTransImpl.transFile(JsoaConst.CMA_LOCAL_LOG, remoteDir, subFile.getName(), 0, subFile.getName(), new IFileTransaction.IFileTranscationListener(){
						@Override
						public void onTransProgressUpdate(String filePath,int status,String remoteDir,int percent) {
							DordetiaLog.d(TAG, "log文件->" + filePath + "上传进度：" + percent);
						}

						@Override
						public void onTransState(String filePath,int status,String remoteDir,int percent,String state) {
							// Only the state "success" deletes the local file; any other state
							// leaves it in place for the next upload.
							if (state.equals("success")) {
								DordetiaLog.d(TAG, "log文件->" + filePath + "上传成功");
								subFile.delete();//删除本地文件
							}
						}
					});
				}
			}
		}
	}
	
}
