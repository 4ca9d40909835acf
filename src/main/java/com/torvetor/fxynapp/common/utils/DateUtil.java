/*
 * Formats second-based timestamps for display, either as a fixed date-time pattern or as a
 * relative label chosen from the number of calendar days between now and the given time. Inputs
 * are multiplied by 1000, so callers pass seconds.
 */
package com.torvetor.fxynapp.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * 时间相关工具
 *
 */
public class DateUtil {

	public static String calendarToPostMMDDHHMM(long time){
		Calendar source=Calendar.getInstance();
		// Converts seconds to milliseconds; the pattern uses the default locale and has two spaces
		// between the date and the time.
		source.setTimeInMillis(time*1000);
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.getDefault());
		return formatter.format(source.getTime());
	}

	public static String getUpDateTime(long time) {

		String up_time = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");
		SimpleDateFormat sdf2 = new SimpleDateFormat("MM月dd日");
		Date nowTime = new Date();//系统的当前时间
		Date currentTime = new Date(time * 1000);

		// Formatting both times through a minute-precision pattern and parsing them back drops
		// seconds and milliseconds, so the hour difference below counts whole minutes.
		String dateString = sdf.format(nowTime);
		String dateString2 = sdf.format(currentTime);
		Date d = null;

		try {
			d = sdf.parse(dateString);
			currentTime = sdf.parse(dateString2);
		} catch (ParseException e) {

		}

		// Counts calendar days from the post to now; a future time gives a negative count and the
		// one-minute label.
		int count = getDayInterval(d, currentTime);

		// Example: 2 days gives the two-days label, 10 days gives month and day, and over 365
		// gives the full year, month and day.
		if (count > 365) {
			up_time = formatDate(time);
		} else if ((count >= 4)) {
			Date currentdate = new Date(time * 1000);
			up_time = sdf2.format(currentdate);
		} else if (count >= 3 && count < 4) {
			up_time = "3天前 ";
		} else if (count >= 2 && count < 3) {
			up_time = "2天前 ";
		} else if (count >= 1 && count < 2) {
			up_time = "昨天  ";
		} else if (count >= 0 && count < 1) {
			// On the same day, a post at 13:05 read at 15:30 gives 2.42 hours, shown as 2 hours; a
			// post 40 minutes old gives 0.67 hours, shown as 40 minutes. A zero difference falls
			// to the one-minute label.
			float hours = (d.getTime() - currentTime.getTime()) / (1000 * 60 * 60f);
			if (hours >= 1) {
				up_time = ((int) hours) + "小时前";// 距离小时数
			} else if (hours > 0 && hours < 1) {
				if (60 * hours == 0) {
					up_time = "1分钟前";
				} else {
					up_time = (int) (60 * hours) + "分钟前";//距离分钟
				}
			} else if (hours <= 0) {
				up_time = "1分钟前";
			}
		} else if (count <= 0) {
			up_time = "1分钟前";
		}
		return up_time;
	}

	/** 获得两个日期之间间隔天数 */
	private static int getDayInterval(Date endDate, Date nowDate) {
		java.util.GregorianCalendar gc1 = new java.util.GregorianCalendar();
		java.util.GregorianCalendar gc2 = new java.util.GregorianCalendar();
		gc1.setTime(endDate);
		gc1 = clearTime(gc1);
		gc2.setTime(nowDate);
		gc2 = clearTime(gc2);
		// Both ends sit at midnight, so the millisecond difference divided by one day counts
		// calendar days rather than 24-hour spans.
		return (int) ((gc1.getTimeInMillis() - gc2.getTimeInMillis()) / (1000 * 60 * 60 * 24));

	}

	//格式化为只到天的日期类型
	private static GregorianCalendar clearTime(GregorianCalendar gc) {
		// All three hour fields are cleared because the calendar may resolve the hour from
		// HOUR_OF_DAY or from HOUR plus AM_PM.
		gc.clear(java.util.GregorianCalendar.HOUR_OF_DAY);
		gc.clear(java.util.GregorianCalendar.HOUR);
		gc.clear(java.util.GregorianCalendar.AM_PM);
		gc.clear(java.util.GregorianCalendar.MINUTE);
		gc.clear(java.util.GregorianCalendar.SECOND);
		gc.clear(java.util.GregorianCalendar.MILLISECOND);
		return gc;
	}

	private static String formatDate(long date) {
		Date currentdate = new Date(date * 1000);
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(
				"yyyy年MM月dd日");
		return sdf.format(currentdate);
	}

}
