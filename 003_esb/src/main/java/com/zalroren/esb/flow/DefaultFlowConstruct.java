/*
 * Concrete flow construct that creates and tracks one context per message run and describes itself
 * as text. It is equal to another construct when the name, listener text, inbound endpoint text
 * and main chain all match.
 */
package com.zalroren.esb.flow;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.processor.common.MessageProcessorChain;

import java.util.Iterator;
import java.util.Map;

public class DefaultFlowConstruct extends AbstractFlowConstruct {

	private static final long serialVersionUID = 2782667431225394156L;

	public DefaultFlowConstruct() {
		// Each construct gets its own generated ID when it is created.
		_ID = ESBUtils.generateID();
	}
	
	@Override
	public FlowContext getFlowInstance() {
		// A locked flow (see slowDestroy) hands out no new contexts, so callers must handle null.
		if(FlowConstructState.LOCK == _flowState){
			return null;
		}
		FlowContext flowContext = new DefaultFlowContext(this);
		// Each context gets its own processor executor from the flow executor and copies the
		// flow's statistics switch. It is then tracked in _flows until finishFlowContextExecution
		// removes it.
		flowContext.setExecutor(_executor.generateProcessorExecutor());
		flowContext.getStatistics().setEnabled(getStatistics().isEnabled());
		_flows.add(flowContext);
		return flowContext;
	}

	@Override
	public String toString() {
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append("FlowConstruct " + _flowName + ":\n");
		stringbuffer.append("Listener:");
		stringbuffer.append(_listener.toString());
		stringbuffer.append("\n");
		stringbuffer.append("Chain info:\n");
		Iterator<Map.Entry<String, MessageProcessorChain>> iter = _processorChains
				.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = iter.next();
			Object chainName = entry.getKey();
			Object val = entry.getValue();
			stringbuffer.append("Chain ");
			stringbuffer.append(chainName);
			stringbuffer.append(" :");
			// The main chain line is prefixed with the inbound endpoint and an arrow, as in "Chain
			// MAINCHAIN :<endpoint>--><chain>".
			if (chainName.equals("MAINCHAIN")) {
				stringbuffer.append(_inboundEndPoint.toString());
				stringbuffer.append("-->");
			}
			stringbuffer.append(val.toString());
			stringbuffer.append("\n");
		}

		return stringbuffer.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj){
			return true;
		} else if (obj instanceof DefaultFlowConstruct) {
			DefaultFlowConstruct flowConstruct = (DefaultFlowConstruct) obj;
			// Name, listener and inbound endpoint must be set on both constructs, or these calls
			// throw a NullPointerException.
			if (!_flowName.equals(flowConstruct._flowName)) {
				return false;
			}
			if (!_listener.toString().equals(flowConstruct._listener.toString())) {
				return false;
			}
			if (!_inboundEndPoint.toString().equals(flowConstruct._inboundEndPoint.toString())) {
				return false;
			}
			if (!getFlowMainchain().equals(flowConstruct.getFlowMainchain())) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

}
