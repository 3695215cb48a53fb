package com.dordetia.image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.File;

/**
 * 将本地录制的媒体文件登记到系统媒体库
 */
public class ImageManager {
	private static final String TAG = "ImageManager";

	/**
	 * 登记录音文件，返回媒体库中的 Uri，登记失败时返回 null
	 */
	public static Uri addAudio(ContentResolver cr, String title,
			String displayName, String path, String mimeType, long durationMs) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
		values.put(MediaStore.MediaColumns.SIZE, new File(path).length());
		values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
		values.put(MediaStore.Audio.AudioColumns.DURATION, durationMs);
		try {
			return cr.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			DordetiaLog.e(TAG, "addAudio failed: " + path, e);
			return null;
		}
	}
}
