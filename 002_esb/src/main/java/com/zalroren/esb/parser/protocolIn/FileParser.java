/*
 * Builds the file inbound endpoint for the flow currently being parsed. The filePath, interval and
 * strategy attributes are read from the element, converted to Long and Integer, and stored in a
 * new FILE protocol-in container together with the current flow name. The container is then
 * registered with the flow group container.
 */
package com.zalroren.esb.parser.protocolIn;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.parser.utils.ParsingProtocolInContainer;
import com.zalroren.esb.protocol.constants.ProtocolType;

import javax.xml.stream.XMLStreamReader;

public class FileParser implements Parser{

	private static final ProtocolType MY_PROTOCOL		= ProtocolType.FILE;

	private static final String ATTRIBUTE_STRING_FILEPATH		="filePath";
	private static final String ATTRIBUTE_STRING_INTERVAL		="interval";
	private static final String ATTRIBUTE_STRING_STRATEGY		="strategy";
	private static final String ATTRIBUTE_STRING_FILINGPATH		="filingPath";

	@Override
	public String getLabelName() {
		return "fileInput_inbound_endpoint";
	}
	
	@Override
	public int parse(XMLStreamReader xmlReader, 
			ParsingFlowGroupContainer flowGroupContainer, Object partent) throws ParseDefinitionFlowException {
		ParsingProtocolInContainer protocolInContainer		=new ParsingProtocolInContainer(ProtocolType.protocol(MY_PROTOCOL));

		String filePath						=ParseUtil.getAttribute(xmlReader, ATTRIBUTE_STRING_FILEPATH);
		// Long.valueOf and Integer.valueOf throw NumberFormatException on non-numeric text, so
		// interval="abc" stops parsing here.
		Long interval						=Long.valueOf(ParseUtil.getAttribute(xmlReader, ATTRIBUTE_STRING_INTERVAL));
		Integer strategy					=Integer.valueOf(ParseUtil.getAttribute(xmlReader, ATTRIBUTE_STRING_STRATEGY));

		// Takes the name of the flow currently being parsed, which ties this endpoint to the
		// enclosing flow.
		protocolInContainer.setAttribute("FlowName", flowGroupContainer.getCurrentParsingFlowName());
		protocolInContainer.setAttribute("Interval", interval);
		protocolInContainer.setAttribute("FilePath", filePath);
		protocolInContainer.setAttribute("ProcessStrategy", strategy);

		// A filing path is read only when strategy is 3 or higher. For example, strategy 3 stores
		// FilingPath, while strategy 2 leaves it unset. Because it is read as optional, the
		// attribute may be absent even then.
		if(strategy>=3){
			String filingPath						=ParseUtil.getOptionalAttribute(xmlReader, ATTRIBUTE_STRING_FILINGPATH);
			protocolInContainer.setAttribute("FilingPath", filingPath);
		}
		flowGroupContainer.putProtocolIn(xmlReader, protocolInContainer);
		// Returns the current event type without advancing the reader.
		return xmlReader.getEventType();
	}
}
