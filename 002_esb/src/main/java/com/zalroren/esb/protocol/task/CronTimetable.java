/*
 * Collects the fields of a Quartz-style cron expression as strings, and toString renders them as
 * seconds, minutes, hours, day of month, month and weekday, with an optional trailing year. Each
 * field can be set from a raw string, a list of ints or a begin/end range; two private helpers
 * turn the int forms into comma lists or dash ranges. Setting day of month or weekday resets the
 * other to "?". String weekdays are renumbered by translateWeekday before they are stored.
 */
package com.zalroren.esb.protocol.task;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CronTimetable {

	private String year;
	private String month;
	private String day;
	private String week;
	/**
	 * Starts as "?" while day starts null, which toString renders as "*".
	 */
	private String weekday = "?";
	private String hour;
	private String minute;
	private String second;


	public void setYear(String year) {
		this.year = year;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public void setDay(String day) {
		// Null or empty input is ignored, so both the previous day and the previous weekday are
		// kept.
		if (Strings.isNullOrEmpty(day) == false) {
			this.day = day;
			this.weekday = "?";
		}
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public void setWeekday(String weekday) {
		if (Strings.isNullOrEmpty(weekday) == false) {
			// Unlike the int form, the string form renumbers the days; for example, "3" is stored
			// as "4".
			this.weekday = translateWeekday(weekday);
			this.day = "?";
		}
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public void setMinute(String minute) {
		this.minute = minute;
	}

	public void setSecond(String second) {
		this.second = second;
	}


	public void setSecond(int... seconds) {
		this.second = setAttributeByArray(seconds);
	}

	public void setMinute(int... minutes) {
		this.minute = setAttributeByArray(minutes);
	}

	public void setHour(int... hours) {
		this.hour = setAttributeByArray(hours);
	}

	public void setWeekday(int... weekdays) {
		this.weekday = setAttributeByArray(weekdays);
		this.day = "?";
	}

	public void setYear(int... years) {
		this.year = setAttributeByArray(years);
	}

	public void setMonth(int... months) {
		this.month = setAttributeByArray(months);
	}

	public void setDay(int... days) {
		this.day = setAttributeByArray(days);
		this.weekday = "?";
	}

	public void setWeek(int... weeks) {
		this.week = setAttributeByArray(weeks);
	}

	public void setYearRegion(int begin, int end) {
		this.year = setAttributeForRegion(begin, end);
	}

	public void setMonthRegion(int begin, int end) {
		this.month = setAttributeForRegion(begin, end);
	}

	public void setDayRegion(int begin, int end) {
		this.day = setAttributeForRegion(begin, end);
		this.weekday = "?";
	}

	public void setWeekRegion(int begin, int end) {
		this.week = setAttributeForRegion(begin, end);
		this.day = "?";
	}

	public void setHourRegion(int begin, int end) {
		this.hour = setAttributeForRegion(begin, end);
	}

	public void setMinuteRegion(int begin, int end) {
		this.minute = setAttributeForRegion(begin, end);
	}

	public void setSecondRegion(int begin, int end) {
		this.second = setAttributeForRegion(begin, end);
	}

	/**
	 * Prints "1,2,3 30-45 10 ? * 1,7,6,3": the minute range is reordered, month stays null and
	 * prints as "*", and the weekday list is renumbered.
	 */
	public static void main(String[] args) {
		CronTimetable timetable = new CronTimetable();



		timetable.setSecond(1, 2, 3);

		timetable.setMinuteRegion(45, 30);

		timetable.setHour(new int[] { 10 });

		String originWeekday = "7,6,5,2";
		timetable.setWeekday(originWeekday);


		System.out.println(timetable);

	}

	/**
	 * One value gives that number, and several give a comma list such as {1,2,3} → "1,2,3". An
	 * empty array gives null, which toString prints as "*".
	 */
	private String setAttributeByArray(int... attributes) {
		String attribute = null;
		if (attributes.length == 1) {
			attribute = attributes[0] + "";
			return attribute;
		}
		if (attributes.length > 1) {
			StringBuilder attributeString = new StringBuilder();
			for (int attr : attributes) {
				attributeString.append(attr);
				attributeString.append(",");
			}
			attribute = attributeString.substring(0, attributeString.length() - 1);
		}
		return attribute;
	}

	/**
	 * Orders the bounds, so (45, 30) and (30, 45) both give "30-45"; equal bounds give a single
	 * value such as "10".
	 */
	private String setAttributeForRegion(int begin, int end) {
		String attribute;
		if (begin < end) {
			attribute = begin + "-" + end;
		} else if (begin == end)
			attribute = begin + "";
		else
			attribute = end + "-" + begin;
		return attribute;

	}

	public String getYear() {
		return year;
	}

	public String getMonth() {
		return month;
	}

	public String getDay() {
		return day;
	}

	public String getWeek() {
		return week;
	}

	public String getWeekday() {
		return weekday;
	}

	public String getHour() {
		return hour;
	}

	public String getMinute() {
		return minute;
	}

	public String getSecond() {
		return second;
	}

	/**
	 * Each step below appends to the same buffer and swallows parse errors: a plain number is
	 * renumbered, both ends of a two-part dash range are renumbered, and each entry of a comma
	 * list is renumbered. For example, "2-5" gives "3-6", "7,6,5,2" gives "1,7,6,3", and "*"
	 * passes through unchanged.
	 */
	public String translateWeekday(String weekday) {
		if ("*".equals(weekday))
			return weekday;

		StringBuffer dayString = new StringBuffer();
		try {
			int value = Integer.parseInt(weekday);
			dayString.append(translateWeekday(value));
		} catch (Throwable e) {

		}

		List<String> regionList = Splitter.on('-').splitToList(weekday);
		if (regionList.size() == 2) {
			try {
				int regionBegin = translateWeekday(Integer.parseInt(regionList.get(0)));
				int regionEnd = translateWeekday(Integer.parseInt(regionList.get(1)));
				// When the renumbered end is 1, as for an input ending on 0 or 7, the range is
				// listed instead: 1, then 7 down to just above the begin, then the begin. For
				// example, "5-7" gives begin 6 and end 1, which produces "1,7,6".
				if (regionEnd != 1) {
					dayString.append(regionBegin);
					dayString.append("-");
					dayString.append(regionEnd);
				} else {
					dayString.append(regionEnd);
					dayString.append(",");
					for (int index = 7; index > regionBegin; index--) {
						dayString.append(index);
						dayString.append(",");
					}
					dayString.append(regionBegin);
				}
			} catch (Throwable throwable) {

			}
		}
		List<String> multiList = Splitter.on(',').splitToList(weekday);
		if (multiList.size() > 1) {
			List<Integer> selectValues = Lists.newArrayList();
			// Entries that are not plain numbers, such as "1-3" inside a list, are dropped.
			for (String select : multiList) {
				try {
					int value = translateWeekday(Integer.parseInt(select));
					selectValues.add(value);
				} catch (Throwable throwable) {

				}
			}
			dayString.append(Joiner.on(',').join(selectValues));

		}

		return dayString.toString();
	}

	private int translateWeekday(int weekday) {

		// Shifts by one modulo 7: 0 and 7 both map to 1, and 1 to 6 map to 2 to 7.
		return (weekday % 7) + 1;
	}

	@Override
	public String toString() {
		StringBuilder cronExpr = new StringBuilder();
		// Null fields print as "*"; year is left out entirely when it is null or empty.
		Joiner joiner = Joiner.on(' ').useForNull("*");

		cronExpr.append(joiner.join(second, minute, hour, day, month, weekday));
		if (StringUtils.isEmpty(year) == false) {
			cronExpr.append(" ").append(year);
		}
		return cronExpr.toString();
	}

}
