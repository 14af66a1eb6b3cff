/*
 * Contract for how a whole flow runs and which processor policy its processors run under.
 */
package com.zalroren.esb.executor.policy.flow;

import com.zalroren.esb.executor.policy.message.ProcessorPolicy;
import com.zalroren.esb.flow.FlowContext;
import com.zalroren.esb.message.MessageContext;

public abstract interface FlowPolicy {

	public abstract ProcessorPolicy generateProcessorPolicy();

	public abstract FlowContext executeFlow(FlowContext flowContext , MessageContext messageContext);

}
