/*
 * Wraps a processor policy and delegates each processor execution to it; its constructor is
 * protected, so instances are created in this package, such as by
 * FlowExecutor.generateProcessorExecutor, or by subclasses.
 */
package com.zalroren.esb.executor;

import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.executor.policy.message.ProcessorPolicy;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.MessageProcessor;

public class ProcessorExecutor {

	private ProcessorPolicy _executePolicy;

	protected ProcessorExecutor(ProcessorPolicy policy) {
		this._executePolicy = policy;
	}

	public MessageContext executeProcessor(MessageProcessor processor , MessageContext messageContext) throws ResFlowException, ResFlowHandler {
		return this._executePolicy.executeProcessor(processor, messageContext);
	}

}
