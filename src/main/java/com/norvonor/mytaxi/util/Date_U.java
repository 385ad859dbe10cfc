/*
 * Turns Unix timestamps, given as decimal strings of seconds, into Chinese date strings and
 * weekday names, using the device's default time zone.
 */
package com.norvonor.mytaxi.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具, 时间参数为unix秒
 */
public class Date_U {

	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/** 今天的日期 */
	public static String getTodayDateTimes() {
		return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date());
	}

	/** 星期几 */
	public static String changeweekOne(String seconds) {
		Calendar c = Calendar.getInstance();
		// Seconds are scaled to milliseconds; a non-numeric string throws NumberFormatException.
		c.setTimeInMillis(Long.parseLong(seconds) * 1000);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes WEEK from
		// 0. For example, 0 seconds is a Thursday, value 5, which gives WEEK[4].
		return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** 订单时间 */
	public static String timet(String seconds) {
		return format("yyyy年MM月dd日 HH:mm", seconds);
	}

	/** 消息, 账单时间 */
	public static String time(String seconds) {
		return format("yyyy-MM-dd HH:mm", seconds);
	}

	private static String format(String pattern, String seconds) {
		// A new formatter is created on each call because SimpleDateFormat instances are not
		// thread-safe.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(Long.parseLong(seconds) * 1000));
	}
}
