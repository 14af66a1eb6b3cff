/*
 * Reads seven timing attributes of a timeTable tag and copies each one into a new CronTimetable.
 * The string form of that CronTimetable is then stored on the QuartzTaskInfo passed as parent as
 * its cron expression. Year, month, hour, minute and second are read as required attributes, and
 * day and weekday use the optional lookup. The values stay as raw text with no checks here, and
 * CronTimetable.toString does the work of building the expression. Nothing is registered in the
 * container.
 */
package com.zalroren.esb.parser.common;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.protocol.task.CronTimetable;
import com.zalroren.esb.protocol.task.QuartzTaskInfo;

import javax.xml.stream.XMLStreamReader;

/**
 * Per-determined time rules, time table
 * 
 * <pre>
 * {@code 
 * <timeTable
 * 		TimingYear="{XML-Attribute:[TimingYear]}"
 * 		TimingMonth="{XML-Attribute:[TimingMonth]}"
 * 		TimingDay="{XML-Attribute:[TimingDay]}"
 * 		TimingWeek="{XML-Attribute:[TimingWeek]}"
 * 		TimingHour="{XML-Attribute:[TimingHour]}"
 * 		TimingMinute="{XML-Attribute:[TimingMinute]}"
 * 		TimingSecond="{XML-Attribute:[TimingSecond]}"/> }
 * </pre>
 * 
 *
 */
public class TimetableParser implements Parser {

	//标签属性
	public static final String ATTRIBUTE_TIMINGYEAR_STRING = "TimingYear";			//timing config：year
	public static final String ATTRIBUTE_TIMINGMONTH_STRING = "TimingMonth";		//timing config：month
	public static final String ATTRIBUTE_TIMINGDAY_STRING = "TimingDay";			//timing config：day
	public static final String ATTRIBUTE_TIMINGWEEKDAY_STRING = "TimingWeek";		//timing config：weekDay
	public static final String ATTRIBUTE_TIMINGHOUR_STRING = "TimingHour";			//timing config：hour
	public static final String ATTRIBUTE_TIMINGMINUTE_STRING = "TimingMinute";		//timing config：minute
	public static final String ATTRIBUTE_TIMINGSECOND_STRING = "TimingSecond";		//timing config：second
	
	@Override
	public String getLabelName() {
		return "timeTable";
	}

	@Override
	public int parse(XMLStreamReader reader, ParsingFlowGroupContainer container, Object parent) throws ParseDefinitionFlowException {
		
		//加载标签属性
		QuartzTaskInfo attributes = (QuartzTaskInfo) parent;
		// The parent must be a QuartzTaskInfo. Its id is passed with each attribute lookup.
		String processorID = attributes.getId();
		//attribute
		String TimingYear = ParseUtil.getAttribute( processorID, reader, ATTRIBUTE_TIMINGYEAR_STRING);
		String TimingMonth = ParseUtil.getAttribute( processorID, reader, ATTRIBUTE_TIMINGMONTH_STRING);
		// Day and weekday are the only two fields read through getOptionalAttribute, so a tag may
		// leave either one out. Every other timing attribute uses getAttribute.
		String TimingDay = ParseUtil.getOptionalAttribute( processorID, reader, ATTRIBUTE_TIMINGDAY_STRING);
		String TimingWeek = ParseUtil.getOptionalAttribute( processorID, reader, ATTRIBUTE_TIMINGWEEKDAY_STRING);
		String TimingHour = ParseUtil.getAttribute( processorID, reader, ATTRIBUTE_TIMINGHOUR_STRING);
		String TimingMinute = ParseUtil.getAttribute( processorID, reader, ATTRIBUTE_TIMINGMINUTE_STRING);
		String TimingSecond = ParseUtil.getAttribute( processorID, reader, ATTRIBUTE_TIMINGSECOND_STRING);
		
		//创建Cron表达式并添加属性
		CronTimetable cronTimetable = new CronTimetable();
		cronTimetable.setYear  (TimingYear);
		cronTimetable.setMonth (TimingMonth);
		cronTimetable.setDay   (TimingDay);
		cronTimetable.setWeekday (TimingWeek);
		cronTimetable.setHour  (TimingHour);
		cronTimetable.setMinute(TimingMinute);
		cronTimetable.setSecond(TimingSecond);
		
		//设置持久化对象属性
		attributes.setCronExpression( cronTimetable.toString() );
		
		return reader.getEventType();
	}

}
