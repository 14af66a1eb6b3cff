package com.zalroren.esb.protocol.task;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CronTimetableTest {

	@Test
	public void fieldsMakeAQuartzCronExpression() {
		CronTimetable timetable = new CronTimetable();
		timetable.setSecond(1, 2, 3);
		timetable.setMinuteRegion(45, 30);
		timetable.setHour(new int[] { 10 });
		timetable.setWeekday("7,6,5,2");
		// Weekdays shift by one, with 7 wrapping to 1: "7,6,5,2" becomes "1,7,6,3". Minutes 45 and
		// 30 become "30-45".
		assertEquals("1,2,3 30-45 10 ? * 1,7,6,3", timetable.toString());
		// parts that are no numbers are dropped, all of them here
		assertEquals("", timetable.translateWeekday("MON,FRI"));
	}
}
