/*
 * Runs a processor once and wraps the call with detail logging, exception message tagging and
 * per-processor timing. A ResFlowException from a non-container processor gets its message
 * prefixed with the processor and flow name. Any other throwable is turned into a
 * ResFlowRuntimeException, and a ResFlowHandler passes through unchanged. Container processors are
 * left out of logging, tagging and timing.
 */
package com.zalroren.esb.executor.policy.message;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.exceptions.runtime.ResFlowRuntimeException;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.MessageProcessor;
import com.zalroren.esb.processor.ProcessorContainer;
import com.zalroren.esb.stat.MessageStatistics;

public class SimpleProcessorPolicy implements ProcessorPolicy {

	/**
	 * Shared by every call on this policy and enabled in the constructor, so timings are recorded
	 * from the first call.
	 */
	protected MessageStatistics _messageStatistics;

	public SimpleProcessorPolicy() {
		_messageStatistics = new MessageStatistics();
		_messageStatistics.setEnabled(true);
	}

	public MessageContext executeProcessor(MessageProcessor processor,
			MessageContext messageContext) throws ResFlowException, ResFlowHandler {
		// Taken before the try so the finally block can time failed runs too.
		long startTime = System.currentTimeMillis();
		
		boolean supportStatistics = supportStatistics(processor);
		try {
			if(supportStatistics){
				ESBUtils.logUltraDetailInfo(messageContext.getPayload()
						.toString());
			}
			messageContext = processor.process(messageContext);
		} catch (ResFlowException e) {
			// Exceptions from containers are rethrown with their message untouched.
			if (processor instanceof ProcessorContainer) {
				throw e;
			} else {
				StringBuffer message = new StringBuffer();
				message.append("(Exception at ");
				message.append(processor.getName());
				message.append(" in flow ");
				message.append(messageContext.getFlowContext()
						.getFlowConstruct().getFlowName());
				message.append("):\n");
				message.append(e.getMessage());
				// For processor "P" in flow "F" and message "boom", the message becomes
				// "(Exception at P in flow F):\nboom".
				e.setMessage(message.toString());
				throw e;
			}
		} catch (ResFlowHandler e) {
			throw e;
		} catch (Throwable throwable) {
			StringBuilder message = new StringBuilder();
			message.append("(Exception at ");
			message.append(processor.getName());
			message.append(" in flow ");
			message.append(messageContext.getFlowContext().getFlowConstruct()
					.getFlowName());
			message.append("):\n");
			message.append(throwable.getMessage());
			throwable.printStackTrace();
			// Only the message text is carried over, and the stack trace goes to standard error
			// above.
			throw new ResFlowRuntimeException(message.toString());
		} finally {
			// Runs on success and on failure, and after a failure messageContext is still the
			// input context. For example, a start of 1000 ms and a finish of 1250 ms records 250.
			if(supportStatistics){
				long finishTime = System.currentTimeMillis();
				_messageStatistics.doStatistics(messageContext, processor,
						finishTime - startTime);
			}
		}
		return messageContext;
	}
	
	/**
	 * Subclasses can override this to change which processors are logged and timed.
	 */
	protected boolean supportStatistics(MessageProcessor processor){
		if (processor instanceof ProcessorContainer) {
			return false;
		}
		return true;
	}
}
