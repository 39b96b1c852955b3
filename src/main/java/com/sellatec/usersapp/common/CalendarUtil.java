/*
 * Formats a date as a Chinese lunar month and day, and a Gregorian date as a weekday name.
 */
package com.sellatec.usersapp.common;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * 农历日期与星期
 */
public class CalendarUtil {
	private static final String[] MONTHS = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] DAY_TENS = { "初", "十", "廿", "三" };
	private static final String[] DAY_UNITS = { "十", "一", "二", "三", "四", "五", "六", "七", "八", "九" };
	private static final String[] WEEKS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	private ChineseCalendar lunar;

	public CalendarUtil(Calendar calendar) {
		lunar = new ChineseCalendar(calendar.getTime());
	}

	/**
	 * 农历月日，如 "腊月廿三"、"闰四月初十"
	 */
	public String getDay() {
		// MONTH is zero-based in the Chinese calendar, so it indexes MONTHS directly.
		int month = lunar.get(ChineseCalendar.MONTH);
		int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
		String leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "";
		String dayText;
		// Whole tens are special-cased; the tables alone would give 十十 for day 10 and 廿十 for day
		// 20.
		if (day == 10) {
			dayText = "初十";
		} else if (day == 20) {
			dayText = "二十";
		} else if (day == 30) {
			dayText = "三十";
		} else {
			// The tens digit picks the prefix and the units digit the numeral, e.g. day 23 gives 廿
			// + 三.
			dayText = DAY_TENS[day / 10] + DAY_UNITS[day % 10];
		}
		return leap + MONTHS[month] + "月" + dayText;
	}

	public static String getWeek(Calendar calendar) {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), hence the minus one.
		return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
