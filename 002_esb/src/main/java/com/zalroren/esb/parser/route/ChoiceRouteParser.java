/*
 * Builds a ChoiceRouter from a choice_router element from its name and an optional executeAll
 * flag, registers it with the container, then parses nested labels with the router as their
 * parent; WhenParser and OtherwiseParser cast that parent to ChoiceRouter to add their routes and
 * default target.
 */
package com.zalroren.esb.parser.route;

import com.google.common.base.Strings;
import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.route.ChoiceRouter;

import javax.xml.stream.XMLStreamReader;

public class ChoiceRouteParser implements Parser {

	public final static String ATTRIBUTE_NAME_STRING = "name";
	public final static String ATTRIBUTE_EXECUTEALL_BOOLEAN = "executeAll";

	@Override
	public String getLabelName() {
		return "choice_router";
	}

	@Override
	public int parse(XMLStreamReader reader,
			ParsingFlowGroupContainer container, Object partent)
			throws ParseDefinitionFlowException {
		ChoiceRouter router = new ChoiceRouter();
		String choiceRouterName = ParseUtil.getAttribute(reader,
				ATTRIBUTE_NAME_STRING);
		String executeAll = ParseUtil.getOptionalAttribute(reader,
				ATTRIBUTE_EXECUTEALL_BOOLEAN);
		// Guava's isNullOrEmpty skips both a missing and an empty attribute, so the router's own
		// executeAll value stays as it was.
		if (!Strings.isNullOrEmpty(executeAll)) {
			router.setExecuteAll(ParseUtil.parseBoolean(executeAll));
		}
		router.setRouterName(choiceRouterName);
		// Registered before the nested when and otherwise labels are parsed.
		container.putMessageProcessor(reader, router);
		return ParseUtil.parseNestLabel(reader, container, router,
				getLabelName());
	}

}
