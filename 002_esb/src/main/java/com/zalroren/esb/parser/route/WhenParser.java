/*
 * Turns a when element inside a choice router into one route: the expression attribute becomes an
 * ExpressionFilter, which is paired with the target chain on the parent ChoiceRouter, and the
 * chain is recorded in the container as a branch of that router.
 */
package com.zalroren.esb.parser.route;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.route.ChoiceRouter;
import com.zalroren.esb.processor.route.ExpressionFilter;

import javax.xml.stream.XMLStreamReader;

public class WhenParser implements Parser {

	public final static String ATTRIBUTE_EXPRESSION_STRING = "expression";
	public final static String ATTRIBUTE_TARGET_STRING = "target";

	@Override
	public String getLabelName() {
		return "when";
	}

	@Override
	public int parse(XMLStreamReader reader,
			ParsingFlowGroupContainer container, Object partent)
			throws ParseDefinitionFlowException {
		// Any parent other than a ChoiceRouter throws ClassCastException.
		ChoiceRouter router = (ChoiceRouter) partent;
		ExpressionFilter filter = new ExpressionFilter();
		String expressionString = ParseUtil.getAttribute(reader,
				ATTRIBUTE_EXPRESSION_STRING);
		// The expression is not set up on its own: it is given the namespaces held by the
		// enclosing router.
		filter.setFilter(expressionString, router.getNamespaces());
		String chainName = ParseUtil.getAttribute(reader, ATTRIBUTE_TARGET_STRING);
		// Each when element adds one filter-and-chain pair, so three when elements under one
		// router make three addRoutePair calls.
		router.addRoutePair(filter, chainName);
		container.putBranch(chainName, router);
		return reader.getEventType();
	}

}
