/*
 * Handles a sub_process element inside an all router by adding its target chain to the parent
 * AllRouter's sub-processes and recording that chain in the container as a branch of the router.
 */
package com.zalroren.esb.parser.route;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.route.AllRouter;

import javax.xml.stream.XMLStreamReader;

public class SubProcessParser implements Parser {

	public static final String ATTRIBUTE_TARGET_STRING = "target";

	@Override
	public String getLabelName() {
		return "sub_process";
	}

	@Override
	public int parse(XMLStreamReader reader,
			ParsingFlowGroupContainer flowGroupContainer, Object partent)
			throws ParseDefinitionFlowException {
		// Only an AllRouter parent works, which is what AllRouteParser passes to nested labels;
		// anything else throws ClassCastException.
		AllRouter allRouter = (AllRouter) partent;
		String chainName = ParseUtil.getAttribute(reader, ATTRIBUTE_TARGET_STRING);
		allRouter.addSubProcess(chainName);
		flowGroupContainer.putBranch(chainName, allRouter);
		return reader.getEventType();
	}

}
