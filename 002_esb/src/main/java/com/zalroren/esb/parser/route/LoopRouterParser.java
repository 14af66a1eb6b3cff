/*
 * Builds a LoopRouter from a loop_router element, copies an optional loopCount and loopCondition
 * onto it and registers it with the container, then parses nested labels through the SmartParser
 * singleton rather than ParseUtil, with the router as parent so nested loopProcess labels can set
 * its loop chain.
 */
package com.zalroren.esb.parser.route;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.SmartParser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.route.LoopRouter;

import javax.xml.stream.XMLStreamReader;

public class LoopRouterParser implements Parser {

	public final static String ATTRIBUTE_LOOP_COUNT_STRING = "loopCount";
	public final static String ATTRIBUTE_LOOP_CONDITION_STRING = "loopCondition";

	@Override
	public String getLabelName() {
		return "loop_router";
	}

	@Override
	public int parse(XMLStreamReader reader,
			ParsingFlowGroupContainer flowGroupContainer, Object partent)
			throws ParseDefinitionFlowException {
		LoopRouter loopRouter = new LoopRouter();
		String loopCount = ParseUtil.getOptionalAttribute(reader, ATTRIBUTE_LOOP_COUNT_STRING);
		// loopCount must be a decimal int; "3" gives a loop time of 3, while "three" or a value
		// beyond the int range makes Integer.parseInt throw NumberFormatException.
		if (!ESBUtils.isEmpty(loopCount)) {
			loopRouter.setLoopTime(Integer.parseInt(loopCount));
		}

		String loopCondition = ParseUtil.getOptionalAttribute(reader, ATTRIBUTE_LOOP_CONDITION_STRING);
		// A missing or empty condition means setLoopCondition is never called.
		if (!ESBUtils.isEmpty(loopCondition)) {
			loopRouter.setLoopCondition(loopCondition);
		}

		flowGroupContainer.putMessageProcessor(reader, loopRouter);

		return SmartParser.getSmartParser().parseNestLabel(reader,
				flowGroupContainer, loopRouter, getLabelName());
	}

}
