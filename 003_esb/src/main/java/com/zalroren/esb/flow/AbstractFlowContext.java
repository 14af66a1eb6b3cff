/*
 * Common state for one flow run: the owning construct, the message context, an ID, per-run
 * statistics, the current execute state and the processor executor that runs the chain.
 */
package com.zalroren.esb.flow;

import com.zalroren.esb.executor.ProcessorExecutor;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.stat.FlowContextStatistics;
import com.zalroren.esb.util.enums.ExecuteState;

import java.io.Serializable;

public abstract class AbstractFlowContext implements FlowContext, Serializable {

	private static final long serialVersionUID = 8894474713498789915L;
	
	protected FlowConstruct _flowConstruct;
	protected MessageContext _messageContext;
	protected String _ID;
	private FlowContextStatistics _statistics;
	/**
	 * Null until a state is set, and DefaultFlowContext.afterExecute reads null as a normal
	 * FINISH.
	 */
	private ExecuteState _currentState;
	private ProcessorExecutor _executor;

	protected AbstractFlowContext() {
		_statistics = new FlowContextStatistics();
	}

	@Override
	public String getID() {
		return _ID;
	}

	@Override
	public FlowConstruct getFlowConstruct() {
		return _flowConstruct;
	}

	@Override
	public FlowContextStatistics getStatistics() {
		return _statistics;
	}

	public ExecuteState getCurrentState() {
		return _currentState;
	}

	/**
	 * Writes the value that getCurrentState reads back.
	 */
	public void setFlowState(ExecuteState currentState) {
		_currentState = currentState;
	}

	@Override
	public ProcessorExecutor getExecutor() {
		return _executor;
	}

	@Override
	public void setExecutor(ProcessorExecutor executor) {
		_executor = executor;
	}

}
