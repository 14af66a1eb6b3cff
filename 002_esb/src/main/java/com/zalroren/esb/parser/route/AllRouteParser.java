/*
 * Builds an AllRouter from an all_router element: an optional timeout is parsed into a long, the
 * router is registered with the flow group container, and nested labels are then parsed with the
 * router as their parent, which is the object SubProcessParser casts its parent argument to.
 */
package com.zalroren.esb.parser.route;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.route.AllRouter;

import javax.xml.stream.XMLStreamReader;

public class AllRouteParser implements Parser {

	public final static String ATTRIBUTE_TIMEOUT_STRING = "timeout";

	@Override
	public String getLabelName() {
		return "all_router";
	}

	@Override
	public int parse(XMLStreamReader reader,
			ParsingFlowGroupContainer flowGroupContainer, Object partent)
			throws ParseDefinitionFlowException {
		AllRouter allRouter = new AllRouter();
		String timeout = ParseUtil.getOptionalAttribute(reader,
				ATTRIBUTE_TIMEOUT_STRING);
		// A present timeout must be a decimal long; "5000" becomes 5000L, while "5s" makes
		// Long.parseLong throw NumberFormatException.
		if(!ESBUtils.isEmpty(timeout)){
			allRouter.setTimeout(Long.parseLong(timeout));
		}
		
		flowGroupContainer.putMessageProcessor(reader, allRouter);
		return ParseUtil.parseNestLabel(reader, flowGroupContainer, allRouter, getLabelName());
	}

}
