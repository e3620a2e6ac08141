/*
 * Formats dates as text with Chinese-locale patterns, counts whole days between two compact date
 * strings, and turns a past time in seconds into a relative label; the methods share only the
 * millisecond constants, and each call builds its own SimpleDateFormat, so no formatter is shared
 * between threads.
 */
package com.callavex.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class CalendarUtil {

	/**
	 * Millisecond lengths used by getDistanceDays and getStandardDate; the L suffix makes the
	 * arithmetic long from the start.
	 */
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	private CalendarUtil() {
	}

	/**
	 * @return yyyy-MM-dd HH:mm:ss
	 */
	public static String convertToYYYYMMDDHHMMSS(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
	}

	/**
	 * @return yyyy-MM-dd
	 */
	public static String convertToYYYYMMDD(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	/**
	 * 今天的日期, yyyyMMdd
	 */
	public static String getYYYYMMddDate() {
		return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
	}

	/**
	 * 两个yyyyMMdd日期相隔的天数（不分先后）
	 */
	public static long getDistanceDays(String date1, String date2) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		long time1 = format.parse(date1).getTime();
		long time2 = format.parse(date2).getTime();
		// Rounded, so a daylight-saving hour does not lose a day.
		return Math.round(Math.abs(time1 - time2) / (double) DAY);
	}

	/**
	 * 把以秒计的时间转为“刚刚”、“5分钟前”、“3小时前”、“2天前”，30天以上显示日期
	 */
	public static String getStandardDate(long seconds) {
		// A time in the future gives a negative diff, which lands in the first branch and shows
		// 刚刚.
		long time = seconds * 1000;
		long diff = System.currentTimeMillis() - time;
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			// Integer division rounds down, so 150000 ms, two and a half minutes, shows 2分钟前.
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 30 * DAY) {
			return diff / DAY + "天前";
		}
		return convertToYYYYMMDD(new Date(time));
	}
}
