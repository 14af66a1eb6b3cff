/*
 * Handles a properties wrapper element without creating a processor of its own, passing control
 * for its children to ParseUtil.parseNestLabel.
 */
package com.zalroren.esb.parser.transform;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;

import javax.xml.stream.XMLStreamReader;

public class PropertiesParser implements Parser {

	@Override
	public String getLabelName() {
		return "properties";
	}

	@Override
	public int parse(XMLStreamReader parser,
			ParsingFlowGroupContainer flowGroupContainer, Object parent)
			throws ParseDefinitionFlowException {
		// The parent passes through unchanged, and PropertyParser casts that parent to
		// SetPropertyTransformer.
		return ParseUtil.parseNestLabel(parser, flowGroupContainer, parent,
				this.getLabelName());
	}

}
