/*
 * Measures one message's times from its construction: recordDispath stores the delay to dispatch
 * and finish the total processing time, each recomputed on every call. When enabled, per-processor
 * timings are passed on to the statistics of the message's flow context.
 */
package com.zalroren.esb.stat;

import com.zalroren.esb.flow.FlowContext;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.MessageProcessor;

public class MessageStatistics extends Statistics {

	private static final long serialVersionUID = 3402131704699020181L;
	private long _createdTime = System.currentTimeMillis();
	protected long _dispatchTime;
	protected long _processTime;

	public void recordDispath() {
		// Created at 1000 and called at 1003, this stores 3.
		this._dispatchTime = System.currentTimeMillis() - _createdTime;
	}

	public void finish() {
		this._processTime = System.currentTimeMillis() - _createdTime;
	}

	public void doStatistics(MessageContext message, MessageProcessor messageProcessor, long executeTime) {
		if (enabled == true) {
			FlowContext flowContext = message.getFlowContext();
			flowContext.getStatistics().doStatistics(messageProcessor, executeTime);
		}
	}

}
