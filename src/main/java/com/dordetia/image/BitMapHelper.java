/*
 * Loads images from disk shrunk to fit a target box, rotates bitmaps, and writes bitmaps back out
 * as JPEG files. loadBitmapToFitRect first reads only the image bounds. It then either decodes at
 * full size or subsamples by an even factor and scales the remainder with a matrix. rotateBitmap
 * and savePathbyBitmap work on a bitmap already in memory.
 */
package com.dordetia.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.dordetia.utils.logUtils.DordetiaLog;

import java.io.File;
import java.io.FileOutputStream;

public class BitMapHelper {
	private static String TAG = "BitMapHelper";

	/**
	 * 按给定宽高加载图片，超出时缩小到区域内。
	 */
	public static Bitmap loadBitmapToFitRect(String path,
			int startWidth, int startHeigh) {
		DordetiaLog.d(TAG, path);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// With inJustDecodeBounds set no pixels are decoded. A file BitmapFactory cannot read
		// leaves outWidth at -1, so null is returned before any decode.
		if (opts.outWidth == -1) {
			return null;
		}

		int disWidth = opts.outWidth;
		int disHeight = opts.outHeight;

		// 计算缩放比
		boolean haveBounds = !((disWidth <= startWidth) && (disHeight <= startHeigh));
		if (!haveBounds) {
			return BitmapFactory.decodeFile(path, null);
		} else {
			// The larger overshoot ratio is truncated, then rounded down to an even sample size so
			// the decode stays at or above the box and the matrix finishes the job. For example,
			// 4000x3000 into 1000x1000 gives 4 and then 4, while 3000x2000 gives 3 and then 2. A
			// ratio under 2, such as 1.5, gives 0, which BitmapFactory treats as 1.
			int scale = (int) Math.max(disWidth * 1.0f / startWidth,
					disHeight * 1.0f / startHeigh);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = scale / 2 * 2;

			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) {
				return null;
			}
			// 计算剩余缩放比
			// 计算实际大小
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			Matrix matrix = new Matrix();
			float scaleWidth = 1;
			// The remaining scale keeps the aspect ratio and lets the tighter side decide. For
			// example, a 1500x1000 decode into 1000x1000 gets min(0.667, 1.0) and ends near
			// 1000x667.
			if (bitmapWidth < startWidth && bitmapHeight < startHeigh) {
				// 都小于显示区域
				scaleWidth = 1;
			} else {
				scaleWidth = Math.min(startWidth * 1.0f / bitmapWidth,
						startHeigh
								* 1.0f / bitmapHeight);
			}
			matrix.setScale(scaleWidth, scaleWidth);
			Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
					bitmapHeight, matrix, true);
			
			return newBitmap;
		}
	}
	
	

	

	public static Bitmap rotateBitmap(Bitmap bmp, int rotate) {
		Matrix matrix = new Matrix();
		matrix.setRotate(rotate);
		Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), matrix, true);
		// createBitmap may hand back the source itself, which must stay usable
		if (newBmp != bmp) {
			bmp.recycle();
		}
		return newBmp;
	}

	public static String savePathbyBitmap(Bitmap bmp, String path, int quality) {
		boolean isCompress = false;
		// Everything after the last dot is replaced with ".jpg", so "a/b.png" is written as
		// "a/b.jpg". A path with no dot makes lastIndexOf return -1, and substring then throws
		// before any file is opened.
		String filename = path.substring(0, path.lastIndexOf("."));
		filename = filename + ".jpg";
		File f = new File(filename);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			// The quality value is passed straight to Bitmap.compress, which expects 0 to 100.
			// compress returns false when encoding fails.
			isCompress = bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Null means compress reported failure or an exception stopped the write. Otherwise the
		// returned path is the .jpg name, not the path passed in.
		if (!isCompress) {
			return null;
		}
		return filename;
	}
}
