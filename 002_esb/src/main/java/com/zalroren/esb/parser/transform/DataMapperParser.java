/*
 * Turns a DataMapper element of a flow definition into a DataMapper processor built from its
 * mapperFilePath attribute, and registers it with the flow group container. The reader's current
 * event type is returned, so the caller's parsing loop resumes from where this element leaves it.
 */
package com.zalroren.esb.parser.transform;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.transformer.DataMapper;

import javax.xml.stream.XMLStreamReader;

public class DataMapperParser implements Parser {

	public static final String ATTRIBUTE_MAPPERFILE_STRING = "mapperFilePath";

	@Override
	public String getLabelName() {
		return "DataMapper";
	}

	@Override
	public int parse(XMLStreamReader parser,
			ParsingFlowGroupContainer flowGroupContainer, Object parent)
			throws ParseDefinitionFlowException {

		String filePath = ParseUtil.getAttribute(parser,
				ATTRIBUTE_MAPPERFILE_STRING);
		// The attribute text goes to the constructor as read, while XSLTTransformParser first
		// resolves its path through ParseUtil.getResourcePath.
		DataMapper mapper = new DataMapper(filePath);
		flowGroupContainer.putMessageProcessor(parser, mapper);
		return parser.getEventType();
	}

}
