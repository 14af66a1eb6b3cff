/*
 * Thin front for a flow policy: it runs a flow through the policy, marks a flow stopped by setting
 * its state to FINISH, and builds processor executors from the policy's processor policy.
 */
package com.zalroren.esb.executor;

import com.zalroren.esb.executor.policy.flow.FlowPolicy;
import com.zalroren.esb.flow.FlowContext;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.util.enums.ExecuteState;

public class FlowExecutor {

	private FlowPolicy _executePolicy;

	public FlowExecutor(FlowPolicy policy) {
		this._executePolicy = policy;
	}

	public FlowContext executeFlow(FlowContext flowContext , MessageContext messageContext) {
		return this._executePolicy.executeFlow(flowContext, messageContext);
	}

	public void stopFlow(FlowContext flowContext) {
		flowContext.setFlowState(ExecuteState.FINISH);
	}

	public ProcessorExecutor generateProcessorExecutor() {
		return new ProcessorExecutor(this._executePolicy.generateProcessorPolicy());
	}

}
