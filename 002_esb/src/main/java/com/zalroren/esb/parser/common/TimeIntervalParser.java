/*
 * Reads the four interval attributes of a timeInterval tag and writes them into the QuartzTaskInfo
 * passed as parent. The interval becomes a count of seconds through the TimeUnit named in
 * IntervalType. No processor is created and the container is left alone, because the tag only
 * configures the enclosing task.
 */
package com.zalroren.esb.parser.common;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.protocol.task.QuartzTaskInfo;
import com.zalroren.esb.util.enums.TimeUnit;

import javax.xml.stream.XMLStreamReader;

/**
 * Per-determined time rules, time interval
 * 
 * <pre>
 * {@code 
 * <timeInterval
 * 		ImmediatelyStart="{XML-Attribute:[0=false:true=1] [ImmediatelyStart]}"
 * 		IntervalTime="{XML-Attribute:[[IntervalTime]}"
 * 		IntervalType="{XML-Attribute:[[IntervalTime]-DateUnit]}"
 * 		RepeatTime="{XML-Attribute:[[RepeatTime]}"/> }
 * </pre>
 * 
 *
 */
public class TimeIntervalParser implements Parser {

	//标签属性
	public static final String ATTRIBUTE_IMMEDIATELY_START_STRING = "ImmediatelyStart";		//是否立即执行
	public static final String ATTRIBUTE_INTERVALTIME_STRING = "IntervalTime";				//间隔时间
	public static final String ATTRIBUTE_INTERVALTYPE_STRING = "IntervalType";				//间隔日期
	public static final String ATTRIBUTE_REPEATTIME_STRING = "RepeatTime";					//重复次数
	
	@Override
	public String getLabelName() {
		return "timeInterval";
	}

	@Override
	public int parse(XMLStreamReader reader, ParsingFlowGroupContainer container, Object parent) throws ParseDefinitionFlowException {
		
		//加载标签属性
		QuartzTaskInfo attributes = (QuartzTaskInfo) parent;
		// The parent must be a QuartzTaskInfo, or the cast above throws ClassCastException. Its id
		// goes with every attribute lookup below.
		String processorID = attributes.getId();
		//attribute
		boolean ImmediatelyStart = ParseUtil.parseBoolean( ParseUtil.getAttribute( processorID, reader, ATTRIBUTE_IMMEDIATELY_START_STRING));
		// Integer.parseInt throws NumberFormatException on text that is not a number. All four
		// values are read before any setter runs, so a bad attribute leaves the task unchanged.
		int IntervalTime = Integer.parseInt( ParseUtil.getAttribute( processorID, reader, ATTRIBUTE_INTERVALTIME_STRING ) );
		TimeUnit IntervalType = TimeUnit.valueOf( ParseUtil.getAttribute( processorID, reader, ATTRIBUTE_INTERVALTYPE_STRING ) );
		int RepeatTime = Integer.parseInt( ParseUtil.getAttribute( processorID, reader, ATTRIBUTE_REPEATTIME_STRING ) );
		
		//设置持久化对象属性
		attributes.setImmediatelyStart( ImmediatelyStart );
		attributes.setRepeatCount( RepeatTime );
		// Only the second count from IntervalType.toSecond is stored, so the task does not keep
		// the unit itself.
		attributes.setIntervalSecond(IntervalType.toSecond(IntervalTime));
		
		return reader.getEventType();
	}

}
