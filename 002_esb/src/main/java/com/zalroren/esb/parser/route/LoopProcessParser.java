/*
 * Handles a loopProcess element nested in a loop router: the target chain name is recorded in the
 * container as a branch of the enclosing LoopRouter and set as that router's loop chain.
 */
package com.zalroren.esb.parser.route;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.route.LoopRouter;

import javax.xml.stream.XMLStreamReader;

public class LoopProcessParser implements Parser {

	public static final String ATTRIBUTE_TARGET_STRING = "target";

	@Override
	public String getLabelName() {
		return "loopProcess";
	}

	@Override
	public int parse(XMLStreamReader reader,
			ParsingFlowGroupContainer flowGroupContainer, Object partent)
			throws ParseDefinitionFlowException {
		// LoopRouterParser hands its LoopRouter on as the parent for nested labels; any other
		// parent type fails here with ClassCastException.
		LoopRouter router = (LoopRouter) partent;
		String target = ParseUtil.getAttribute(reader, ATTRIBUTE_TARGET_STRING);
		flowGroupContainer.putBranch(target, router);
		router.setLoopChain(target);
		// The reader is left on its current event.
		return reader.getEventType();
	}

}
