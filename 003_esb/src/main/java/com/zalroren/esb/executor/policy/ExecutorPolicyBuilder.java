/*
 * Collects transactions before a flow runs and picks the flow policy from them: any registered
 * transaction yields a transactional policy, and none yields the simple one.
 */
package com.zalroren.esb.executor.policy;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zalroren.esb.common.Transaction;
import com.zalroren.esb.executor.policy.flow.FlowPolicy;
import com.zalroren.esb.executor.policy.flow.SimpleFlowPolicy;
import com.zalroren.esb.executor.policy.flow.TransactionFlowPolicy;

import java.util.List;
import java.util.Map;

public class ExecutorPolicyBuilder {

	private Map<String , Transaction> _transactionMap;
	private List<Transaction> _flowTransactions;

	private ExecutorPolicyBuilder() {
		_transactionMap = Maps.newHashMap();
		_flowTransactions = Lists.newLinkedList();
	}

	public static ExecutorPolicyBuilder createPolicy() {
		return new ExecutorPolicyBuilder();
	}

	/**
	 * Flow-wide transactions keep registration order, and a transaction already in the list, by
	 * equals, is not added twice.
	 */
	public void registerTransaction(Transaction transaction) {
		if (!this._flowTransactions.contains(transaction)) {
			this._flowTransactions.add(transaction);
		}
	}

	/**
	 * Per-processor transactions are keyed by processor ID; registering the same ID again replaces
	 * the earlier transaction.
	 */
	public void registerTransaction(String processorID, Transaction transaction) {
		this._transactionMap.put(processorID, transaction);
	}

	public FlowPolicy build() {
		FlowPolicy policy = null;
		// Either kind of registration is enough to choose the transactional policy; e.g. one
		// processor entry with no flow entries still does.
		if ((this._transactionMap.size() != 0) || (this._flowTransactions.size() != 0)) {
			policy = new TransactionFlowPolicy(this._transactionMap, this._flowTransactions);
		} else {
			policy = new SimpleFlowPolicy();
		}
		return policy;
	}
}
