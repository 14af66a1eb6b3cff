/*
 * Creates a JavaComponent for each java_component element, stores its className attribute on it
 * and registers it with the container; no nested labels are parsed, so the reader is returned on
 * its current event.
 */
package com.zalroren.esb.parser.simple;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.simple.JavaComponent;

import javax.xml.stream.XMLStreamReader;

public class JavaComponentParser implements Parser {

	public final static String ATTRIBUTE_CLASS_STRING = "className";

	@Override
	public String getLabelName() {
		return "java_component";
	}

	@Override
	public int parse(XMLStreamReader reader,
			ParsingFlowGroupContainer container, Object partent)
			throws ParseDefinitionFlowException {
		JavaComponent javaComponent = new JavaComponent();
		// The class name is stored as given; nothing here checks that it names a loadable class.
		String className = ParseUtil.getAttribute(reader, ATTRIBUTE_CLASS_STRING);
		javaComponent.setClassName(className);
		container.putMessageProcessor(reader, javaComponent);
		return reader.getEventType();
	}

}
