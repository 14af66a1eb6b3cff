/*
 * Creates an EchoComponent for each echo_component element and registers it with the container; no
 * attributes are read and nested labels are not parsed, so the reader is returned on its current
 * event.
 */
package com.zalroren.esb.parser.simple;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.simple.EchoComponent;

import javax.xml.stream.XMLStreamReader;

public class EchoParser implements Parser {

	@Override
	public String getLabelName() {
		return "echo_component";
	}

	@Override
	public int parse(XMLStreamReader reader,
			ParsingFlowGroupContainer container, Object partent)
			throws ParseDefinitionFlowException {
		EchoComponent component = new EchoComponent();
		container.putMessageProcessor(reader, component);
		return reader.getEventType();
	}

}
