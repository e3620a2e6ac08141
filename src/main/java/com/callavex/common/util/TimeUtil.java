/*
 * Static date-formatting helpers. The overloads that take a pattern build a new formatter on each
 * call, in the default time zone. The fixed-pattern methods reuse formatters: default_formater is
 * one shared instance, while listViewRefresh and upTime give each thread its own clone.
 */
package com.callavex.common.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {

	private static final String DEFAULT_FORMAT = "yyyy-MM-dd";
	/**
	 * Fixed yyyy-MM-dd with Locale.CHINA; the long overload expects epoch milliseconds.
	 */
	private static final SimpleDateFormat default_formater = new SimpleDateFormat(DEFAULT_FORMAT,Locale.CHINA);
	
	public static final String DEFAULTMMSS_FORMAT = "mm:ss";
	
	private static final SimpleDateFormat listViewFormat = new SimpleDateFormat("HH:mm:ss");
	/**
	 * Every thread gets its own copy of the static listViewFormat returned by initialValue; pattern HH:mm:ss.
	 */
	private static final ThreadLocal<DateFormat> listViewRefresh = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            // Called on a thread's first get(), so each thread formats with its own copy.
            return (DateFormat) listViewFormat.clone();
        }
    };
    
    static Calendar calendar = Calendar.getInstance();
    
	public static String format(Date date, String format) {
		// Any pattern works, e.g. DEFAULTMMSS_FORMAT renders 125000 ms as 02:05.
		SimpleDateFormat sdf = new SimpleDateFormat(format,Locale.CHINESE);
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(date);
	}
	
	public static String format(long date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format,Locale.CHINESE);
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(new Date(date));
	}
	

	/**
	 * Input is in milliseconds, unlike formatUpTime.
	 */
	public static String format(long time) {
		return default_formater.format(time);
	}
	
	public static String format(Date time) {
		return default_formater.format(time);
	}
	
	public static String formatListView(long time){
		return listViewRefresh.get().format(time);
	}
	
	private static final SimpleDateFormat upTimeFormat = new SimpleDateFormat("MM-dd");
	private static final ThreadLocal<DateFormat> upTime = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return (DateFormat) upTimeFormat.clone();
        }
    };
    
    public static String formatUpTime(long time){
    	// Input is in seconds: 86400 becomes 86,400,000 ms before MM-dd formatting.
    	return upTime.get().format(time*1000);
    }
}
