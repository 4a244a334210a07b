/*
 * Formats an epoch-millisecond time as a 24-hour HH:mm:ss string in the device's default time
 * zone, and drops the date.
 */
package com.renrorio.ss.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * 毫秒时间转为当天的时分秒，如 "08:05:09"
	 */
	public static String pareHMSData(long millis) {
		return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(millis));
	}
}
