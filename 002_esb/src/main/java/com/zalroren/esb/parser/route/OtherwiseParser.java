/*
 * Handles an otherwise element inside a choice router: its target chain becomes the router's
 * default expression chain and is recorded in the container as a branch of that router.
 */
package com.zalroren.esb.parser.route;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.route.ChoiceRouter;

import javax.xml.stream.XMLStreamReader;

public class OtherwiseParser implements Parser {

	public static final String ATTRIBUTE_TARGET_STRING = "target";

	@Override
	public String getLabelName() {
		return "otherwise";
	}

	@Override
	public int parse(XMLStreamReader reader,
			ParsingFlowGroupContainer container, Object partent)
			throws ParseDefinitionFlowException {
		// The parent must be the ChoiceRouter that ChoiceRouteParser passes to nested labels; any
		// other type throws ClassCastException.
		ChoiceRouter router = (ChoiceRouter) partent;
		String chainName = ParseUtil.getAttribute(reader, ATTRIBUTE_TARGET_STRING);
		router.setDefaultExpressionChain(chainName);
		container.putBranch(chainName, router);
		return reader.getEventType();
	}

}
