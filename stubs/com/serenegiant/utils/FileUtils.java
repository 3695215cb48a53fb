// Stand-in for the camera library's file helper, for the one member this app calls: a new file
// named by the current time in the public folder of the given type, or null when that folder
// cannot be made or written.
package com.serenegiant.utils;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

	public static File getCaptureFile(String type, String ext) {
		File dir = Environment.getExternalStoragePublicDirectory(type);
		if (dir == null || (!dir.isDirectory() && !dir.mkdirs()) || !dir.canWrite()) {
			return null;
		}
		String name = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
		return new File(dir, name + ext);
	}
}
