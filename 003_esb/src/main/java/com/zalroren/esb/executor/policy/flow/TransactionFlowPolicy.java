/*
 * Transactional variant of the simple flow policy that hands processors a per-processor
 * transaction policy and, after the flow, commits or rolls back the flow-wide transactions
 * depending on the final state.
 */
package com.zalroren.esb.executor.policy.flow;

import com.google.common.collect.ImmutableList;
import com.zalroren.esb.common.Transaction;
import com.zalroren.esb.executor.policy.message.ProcessorPolicy;
import com.zalroren.esb.executor.policy.message.TransactionProcessorPolicy;
import com.zalroren.esb.flow.FlowContext;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.util.enums.ExecuteState;

import java.util.List;
import java.util.Map;

public final class TransactionFlowPolicy extends SimpleFlowPolicy {
	
	private TransactionProcessorPolicy _processorPolicy;
	private ImmutableList<Transaction> _flowTransactions;

	public TransactionFlowPolicy(Map<String , Transaction> transactionMap , List<Transaction> flowTransactions) {
		this._processorPolicy = new TransactionProcessorPolicy(transactionMap);
		// Copied into an immutable list so later changes to the builder's list do not affect this
		// policy.
		this._flowTransactions = ImmutableList.copyOf(flowTransactions);
	}

	public ProcessorPolicy generateProcessorPolicy() {
		return this._processorPolicy;
	}

	protected FlowContext afterExecute(FlowContext flowContext) {
		ExecuteState state = flowContext.getCurrentState();
		MessageContext messageContext = flowContext.getMessageContext();
		// A missing state or FINISH counts as success; any other state, such as TIMEOUT or
		// EXCEPTION, rolls every flow transaction back.
		if ((state == null) || (state == ExecuteState.FINISH))
		{
			for (Transaction transaction : this._flowTransactions){
				// Commits run in registration order; the first failure rolls back only that
				// transaction, marks the flow EXCEPTION and stops, so later transactions are
				// neither committed nor rolled back.
				try {
					transaction.commitTransaction(messageContext);
				} catch (Exception e) {
					transaction.rollbackTransaction(messageContext);
					flowContext.setFlowState(ExecuteState.EXCEPTION);
					flowContext.getMessageContext().setExceptions(e.getMessage());
					break;
				}
			}
		} else {
			for (Transaction transaction : this._flowTransactions)
				transaction.rollbackTransaction(messageContext);
		}
		// The base after-execute steps are repeated here instead of calling super, so they run
		// only after the transaction outcome is settled.
		flowContext.afterExecute();
		flowContext.getFlowConstruct().finishFlowContextExecution(flowContext);
		return flowContext;
	}
}
