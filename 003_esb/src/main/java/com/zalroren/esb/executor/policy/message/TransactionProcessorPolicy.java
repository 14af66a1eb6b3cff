/*
 * Runs a processor like SimpleProcessorPolicy and adds transaction handling keyed by processor ID.
 * When a processor returns normally, the Transaction registered under its ID is committed with the
 * resulting context. On a ResFlowException or any other throwable, that Transaction is rolled back
 * with the context as it stood. Processors with no entry run with no transaction work. Exception
 * tagging, handler pass-through and statistics behave as in the parent.
 */
package com.zalroren.esb.executor.policy.message;

import com.google.common.collect.ImmutableMap;
import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.common.Transaction;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.exceptions.runtime.ResFlowRuntimeException;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.MessageProcessor;
import com.zalroren.esb.processor.ProcessorContainer;

import java.util.Map;

public final class TransactionProcessorPolicy extends SimpleProcessorPolicy {

	/**
	 * An immutable copy is made at construction, so later changes to the caller's map have no
	 * effect. Guava's copyOf rejects null keys and null values.
	 */
	private ImmutableMap<String, Transaction> _transactionMap;

	public TransactionProcessorPolicy(Map<String, Transaction> transactionMap) {
		super();
		_transactionMap = ImmutableMap.copyOf(transactionMap);
	}
	
	@Override
	public MessageContext executeProcessor(MessageProcessor processor,
			MessageContext messageContext) throws ResFlowException, ResFlowHandler {
		long startTime = System.currentTimeMillis();
		
		// Uses the inherited container exclusion, so containers are neither logged nor timed here
		// either.
		boolean supportStatistics = supportStatistics(processor);
		try {
			if(supportStatistics){
				ESBUtils.logUltraDetailInfo(messageContext.getPayload()
						.toString());
			}
			messageContext = processor.process(messageContext);
			
			Transaction transaction = _transactionMap.get(processor
					.getId());
			// The commit sits inside the try, so a commit that throws lands in the catch blocks
			// below and rolls back the same transaction.
			if (transaction != null) {
				transaction.commitTransaction(messageContext);
			}
		} catch (ResFlowException e) {
			// Flow exceptions and other throwables roll back; handlers leave the transaction
			// neither committed nor rolled back.
			Transaction transaction = _transactionMap.get(processor
					.getId());
			if (transaction != null) {
				transaction.rollbackTransaction(messageContext);
			}
			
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
				e.setMessage(message.toString());
				throw e;
			}
		} catch (ResFlowHandler e) {
			throw e;
		} catch (Throwable throwable) {
			Transaction transaction = _transactionMap.get(processor
					.getId());
			if (transaction != null) {
				transaction.rollbackTransaction(messageContext);
			}
			StringBuilder message = new StringBuilder();
			message.append("(Exception at ");
			message.append(processor.getName());
			message.append(" in flow ");
			message.append(messageContext.getFlowContext().getFlowConstruct()
					.getFlowName());
			message.append("):\n");
			message.append(throwable.getMessage());
			throwable.printStackTrace();
			// The wrapped runtime exception leaves this method, and the finally block still
			// records the timing.
			throw new ResFlowRuntimeException(message.toString());
		} finally {
			if(supportStatistics){
				long finishTime = System.currentTimeMillis();
				_messageStatistics.doStatistics(messageContext, processor,
						finishTime - startTime);
			}
		}
		return messageContext;
	}
}
