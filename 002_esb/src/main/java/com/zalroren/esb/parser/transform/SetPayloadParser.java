/*
 * Creates a set-payload transformer whose payload string comes from the value attribute, registers
 * it, and then parses any nested elements with that transformer as their parent.
 */
package com.zalroren.esb.parser.transform;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.transformer.SetPayloadTransformer;

import javax.xml.stream.XMLStreamReader;

public class SetPayloadParser implements Parser {

	public final static String ATTRIBUTE_VALUE_STRING = "value";

	@Override
	public String getLabelName() {
		return "set_payload_transformer";
	}

	@Override
	public int parse(XMLStreamReader parser,
			ParsingFlowGroupContainer container, Object parent)
			throws ParseDefinitionFlowException {

		SetPayloadTransformer transformer = new SetPayloadTransformer();
		transformer.setPayloadString(
				ParseUtil.getAttribute(parser, ATTRIBUTE_VALUE_STRING));

		container.putMessageProcessor(parser, transformer);
		// The transformer is registered before its children are parsed. The event type returned by
		// the nested parse, rather than the one for the opening element, goes back to the caller.
		int type = ParseUtil.parseNestLabel(parser, container, transformer,
				this.getLabelName());
		return type;
	}

}
