/*
 * Turns Unix timestamps in seconds, given as strings, into display text: MM-dd, yyyy-MM-dd or a
 * relative label. getTime picks among these by calendar year and elapsed time, reusing the two
 * date methods.
 */
package com.callavex.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeCount {

	/**
	 * 根据传入的秒级时间戳返回 9-17 这种格式
	 */
	public String getStrTime1(String cc_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		// Long.valueOf throws NumberFormatException on non-numeric text; seconds are multiplied by
		// 1000 to get milliseconds.
		long lcc_time = Long.valueOf(cc_time);
		String re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		return re_StrTime;
	}

	/**
	 * 根据传入的秒级时间戳返回 2014-10-17 这种格式
	 */
	public String getStrTime2(String cc_time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		long lcc_time = Long.valueOf(cc_time);
		String re_StrTime = sdf.format(new Date(lcc_time * 1000L));
		return re_StrTime;
	}

	// 计算最后上传的时间距现在有多长时间
	public String getTime(String time) {
		// 上传的时间long
		long date = Long.valueOf(time).longValue() * 1000L;
		Date da = new Date(date);
		new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString;

		long lt = 0;
		try {
			Date en = new Date(System.currentTimeMillis());// 现在时间
			// 时间差
			lt = en.getTime() - da.getTime();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// 当前年
		SimpleDateFormat dfs1 = new SimpleDateFormat("yyyy");
		String year = dfs1.format(new Date(System.currentTimeMillis()));// 当前日期
		// 发帖的年
		String yeara = dfs1.format(Long.valueOf(da.getTime()));
		// 判断是否是本年的帖子
		if (!year.equals(yeara)) {// 不是
			// A different calendar year gives the full date, even if the time was only hours ago
			// across New Year.
			dateString = getStrTime2(time);
		} else {// 是
			// For lt = 5,400,000 ms (90 min), days is 0, hours is 1 and minutes is 30, so the
			// result is "1小时前"; a future timestamp makes lt negative and falls through to "刚刚".
			long days = lt / (1000 * 60 * 60 * 24);// 天
			long hours = (lt / (1000 * 60 * 60) - (days * 24));// 小时
			long minutes = (lt / (1000 * 60) - (days * 24 * 60) - (hours * 60));// 分钟
			if (days > 0) {
				dateString = getStrTime1(time);
			} else if (hours > 0) {
				dateString = hours + "小时前";
			} else if (minutes > 0) {
				dateString = minutes + "分钟前";
			} else {
				dateString = "刚刚";
			}
		}
		return dateString;
	}
}
