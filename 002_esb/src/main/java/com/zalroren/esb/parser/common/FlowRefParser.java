/*
 * Turns a flow_ref tag into a FlowReference processor that holds only the name of the referenced
 * flow, then registers it in the container for the flow being compiled. No tags under it are
 * parsed, and the parent argument is not used.
 */
package com.zalroren.esb.parser.common;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.common.FlowReference;

import javax.xml.stream.XMLStreamReader;

/**
 * Reference message processor parser
 * 
 * <pre>
 * {@code <flow_ref name="{XML-Attribute:name} />}
 * </pre>
 * 
 *
 */
public class FlowRefParser implements Parser {

	//标签属性
	public static final String ATTRIBUTE_NAME_STRING = "name";		//Flow name

	@Override
	public String getLabelName() {
		return "flow_ref";
	}

	@Override
	public int parse(XMLStreamReader reader, ParsingFlowGroupContainer container, Object partent) throws ParseDefinitionFlowException {
		
		//加载标签属性
		String flowName = ParseUtil.getAttribute( reader, ATTRIBUTE_NAME_STRING );
		
		// 创建处理器
		FlowReference flowReference = new FlowReference(flowName);
		//添加标签到流程编译容器
		container.putMessageProcessor(reader, flowReference);
		
		// The reader is not moved here, so the caller's loop picks up from the current event.
		return reader.getEventType();
		
	}
	
}
