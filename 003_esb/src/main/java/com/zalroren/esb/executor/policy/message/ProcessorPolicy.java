/*
 * Strategy for running one message processor on a message context and returning the context it
 * produces, while passing flow exceptions and handlers on to the caller.
 */
package com.zalroren.esb.executor.policy.message;

import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.MessageProcessor;

public interface ProcessorPolicy {
	public MessageContext executeProcessor(MessageProcessor processor,
			MessageContext messageContext) throws ResFlowException, ResFlowHandler;
}
