/*
 * Formats a date as eight digits (year, month, day) or as a 24-hour time, in the default time
 * zone.
 */
package com.zalroren.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFunctions {

	public static String toStringYYYYMMDD(Date date) {
		// A new formatter each call, because one SimpleDateFormat must not be used by several
		// threads at once.
		return new SimpleDateFormat("yyyyMMdd").format(date);
	}

	public static String toTimeString(Date date) {
		return new SimpleDateFormat("HH:mm:ss").format(date);
	}
}
