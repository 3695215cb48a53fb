package com.dordetia.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * Opens a local file in the app the system picks for its MIME type.
 */
public class FileOpenUtil {

	/**
	 * type is either a full MIME type or one of the short kinds CommonUtil.getMIMEType gives
	 * ("picture", "video", "audio", "*"). address is the chat the file came from; opening the
	 * file does not need it.
	 */
	public static void openFile(String type, String path, Context context, String address) {
		start(context, path, toMimeType(type));
	}

	public static void playVideoFile(Context context, String path) {
		start(context, path, "video/*");
	}

	private static String toMimeType(String type) {
		// CommonUtil.getMIMEType adds "/*" to the kind or type it found ("picture/*", "text/plain/*")
		if (type != null && type.endsWith("/*")) {
			type = type.substring(0, type.length() - 2);
		}
		if (type == null || type.length() == 0 || "*".equals(type)) {
			return "*/*";
		} else if (type.contains("/")) {
			return type;
		} else if (type.contains("picture")) {
			return "image/*";
		} else if ("apk".equals(type)) {
			return "application/vnd.android.package-archive";
		}
		// "video" and "audio" become video/* and audio/*.
		return type + "/*";
	}

	private static void start(Context context, String path, String mimeType) {
		File file = new File(path);
		if (!file.exists()) {
			Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mimeType);
		// Callers may pass the application context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
