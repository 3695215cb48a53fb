package com.dordetia.utils.logUtils;

import android.util.Log;

import com.dordetia.domian.JsoaConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines to one file a day in JsoaConst.CMA_LOCAL_LOG, named
 * "yyyy-MM-dd" + fileNameSeparator + "log.txt". CrashHandler names its crash files with the same
 * separator and uploads every file whose name lacks today's date.
 */
public class LogWriter {
	public static final String fileNameSeparator = "_";

	private static LogWriter instance;
	private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
	private String day;
	private Writer writer;

	private LogWriter() {
	}

	static synchronized LogWriter getInstance() {
		if (instance == null) {
			instance = new LogWriter();
		}
		return instance;
	}

	/** Writes one line; a new file is opened when the day changes. */
	synchronized void write(String level, String tag, String msg) {
		Date now = new Date();
		String today = dayFormat.format(now);
		try {
			if (writer == null || !today.equals(day)) {
				close();
				File dir = new File(JsoaConst.CMA_LOCAL_LOG);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(dir, today + fileNameSeparator + "log.txt");
				writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
				day = today;
			}
			writer.write(timeFormat.format(now) + " " + level + "/" + tag + ": " + msg + "\n");
			writer.flush();
		} catch (IOException e) {
			Log.w("LogWriter", "log file not written: " + e);
			close();
		}
	}

	private void close() {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
			}
			writer = null;
		}
	}
}
