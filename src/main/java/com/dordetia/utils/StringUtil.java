package com.dordetia.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Small text helpers for labels, timers, file names and coordinates.
 */
public class StringUtil {

	private static final Random random = new Random();

	/**
	 * Display form of a group or number label: a leading "sip:"/"sips:" head is dropped, so
	 * "sip:9001@host" shows as "9001@host". Other text is returned as given; null gives "".
	 */
	public static String delHead(String str) {
		if (str == null) {
			return "";
		}
		String lower = str.toLowerCase(Locale.US);
		if (lower.startsWith("sip:")) {
			return str.substring(4);
		} else if (lower.startsWith("sips:")) {
			return str.substring(5);
		}
		return str;
	}

	/**
	 * Call timer text from seconds: "mm:ss", or "HH:mm:ss" from one hour on. 65 gives "01:05".
	 */
	public static String FormatMiss(int seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		int hour = seconds / 3600;
		int minute = seconds % 3600 / 60;
		int second = seconds % 60;
		if (hour > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
		}
		return String.format(Locale.US, "%02d:%02d", minute, second);
	}

	/**
	 * Text for the chat page, which inserts it as HTML: every line break becomes "<br>".
	 */
	public static String lineBreakManage(String content) {
		if (content == null) {
			return null;
		}
		return content.replace("\r\n", "<br>").replace("\r", "<br>").replace("\n", "<br>");
	}

	/**
	 * Time-stamped file name stem of the current time, e.g. "20240131_174502".
	 */
	public static String makeFileHeadName() {
		return makeFileHeadName(System.currentTimeMillis());
	}

	/**
	 * Time-stamped file name stem of the given time in ms, e.g. "20240131_174502".
	 */
	public static String makeFileHeadName(long millis) {
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(millis));
	}

	/**
	 * Formats a number with a DecimalFormat pattern, always with '.' as decimal point:
	 * sub("#.00000", 116.3912345) gives "116.39123", and 0 gives ".00000".
	 */
	public static String sub(String pattern, double value) {
		return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}

	/**
	 * Random int from min to max, both included.
	 */
	public static int getRandNum(int min, int max) {
		if (max < min) {
			int t = min;
			min = max;
			max = t;
		}
		return min + random.nextInt(max - min + 1);
	}
}
