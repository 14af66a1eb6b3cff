/*
 * Builds a scheduled-task inbound endpoint for the flow currently being parsed. A QuartzTaskInfo
 * is created from the name attribute, told whether it uses an interval timer, and tagged with the
 * flow name. It is stored under "taskInfo" in a TASK protocol-in container, which is registered
 * with the flow group container. The task info then gets its id and becomes the parent for the
 * nested-label parse.
 */
package com.zalroren.esb.parser.protocolIn;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.parser.utils.ParsingProtocolInContainer;
import com.zalroren.esb.protocol.constants.ProtocolType;
import com.zalroren.esb.protocol.task.QuartzTaskInfo;

import javax.xml.stream.XMLStreamReader;

public class QuartzParser implements Parser{
	public static final ProtocolType MY_PROTOCOL			=ProtocolType.TASK;
	
	public static final String ATTRIBUTE_NAME_STRING 			="name";
	public static final String ATTRIBUTE_TIMERTYPE_STRING 		="TimerType";
	public static final String TIMERTYPE_INTERVAL				="0";
	public static final String ATTRIBUTE_ID_STRING 				="id";
	
	@Override
	public String getLabelName() {
		return "Quartz_inbound_endpoint";
	}

	@Override
	public int parse(XMLStreamReader xmlReader, 
			ParsingFlowGroupContainer container, Object partent) throws ParseDefinitionFlowException {
		String quartxName				=ParseUtil.getAttribute(xmlReader, ATTRIBUTE_NAME_STRING);
		String timerType				=ParseUtil.getAttribute(xmlReader, ATTRIBUTE_TIMERTYPE_STRING);
		
		QuartzTaskInfo attributes		=new QuartzTaskInfo(quartxName);
		
		// Only TimerType "0" selects interval mode; any other value, such as "1", sets useInterval
		// to false.
		if(timerType.equals(TIMERTYPE_INTERVAL))
			attributes.setUseInterval(true);
		else
			attributes.setUseInterval(false);
			
		attributes.setFlowName(container.getCurrentParsingFlowName());
		
		
		ParsingProtocolInContainer protocolInContainer			=new ParsingProtocolInContainer(ProtocolType.protocol(MY_PROTOCOL));
		protocolInContainer.setAttribute("FlowName", container.getCurrentParsingFlowName());
		protocolInContainer.setAttribute("taskInfo", attributes);
		container.putProtocolIn(xmlReader, protocolInContainer);
		
		// The id is read and set on the task info only after the protocol container has been
		// registered.
		String id				=ParseUtil.getAttribute(xmlReader, ATTRIBUTE_ID_STRING);
		attributes.setId(id);
		
		// The task info, not the protocol container, is the parent for nested elements, and the
		// returned event comes from parseNestLabel.
		return ParseUtil.parseNestLabel(xmlReader, container, attributes, getLabelName());
	}

}
