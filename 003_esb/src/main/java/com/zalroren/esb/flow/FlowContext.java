/*
 * One run of a flow over a message context. Implementations are driven by calling beforeExecute,
 * executeFlow and afterExecute in that order, and the state and statistics are read afterwards.
 */
package com.zalroren.esb.flow;

import com.zalroren.esb.executor.ProcessorExecutor;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.stat.FlowContextStatistics;
import com.zalroren.esb.util.enums.ExecuteState;

public interface FlowContext {
	public String getID();

	public void setMessageContext(MessageContext messageContext);

	public FlowConstruct getFlowConstruct();

	public ExecuteState getCurrentState();

	public void setFlowState(ExecuteState flowState);

	public FlowContextStatistics getStatistics();

	public void beforeExecute();

	public void executeFlow();

	public void afterExecute();

	public void setExecutor(ProcessorExecutor executor);

	public ProcessorExecutor getExecutor();

	public MessageContext getMessageContext();
}
