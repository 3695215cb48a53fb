/*
 * Static helpers that format millisecond durations and parse date strings with a caller-supplied
 * SimpleDateFormat pattern.
 */
package com.dordetia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * Convert duration to MM:ss format
     *
     * @param duration (in milliseconds)
     * @return The formatted string, like: "03:30"
     */
    public static String formatDuration(long duration) {
        String formattedTime;

        // Zero or negative durations give "00:00".
        if (duration <= 0) {
            formattedTime = String.format(Locale.US, "%02d:%02d", 0, 0);
        } else {
            long second = (duration / 1000) % 60;
            long minute = (duration / (1000 * 60)) % 60;
            long hour = (duration / (1000 * 60 * 60));

            // Hours fold into the minutes instead of a third field, so 3,723,000 ms (1 h 2 min 3
            // s) gives "62:03".
            if (hour > 0) {
                formattedTime = String.format(Locale.US, "%02d:%02d",
                        (hour * 60) + minute, second);

            } else {
                formattedTime = String.format(Locale.US, "%02d:%02d", minute, second);

            }
        }

        return formattedTime;
    }

    /**
     * 解析时间
     *
     * @param template 如：yyyy-MM-dd HH:mm:ss
     */
    public static Date parseDate(String date, String template) throws ParseException {
        // A new formatter is built on each call, using the default locale and time zone. parse
        // throws ParseException when the start of the text does not match the pattern.
        SimpleDateFormat sdf = new SimpleDateFormat(template);
        return sdf.parse(date);
    }

    /**
     * 解析时间并转换成时间戳
     */
    public static long parseTimestamp(String date, String template) throws ParseException {
        Date d = parseDate(date, template);
        // The null branch yields 0 as the timestamp.
        return d == null ? 0 : d.getTime();
    }
}
