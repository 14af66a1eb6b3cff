/*
 * Tracks timing for one flow execution. startStatistics stamps the start, and stopStatistics
 * stamps the end. When enabled, each doStatistics call notes the processor now running and the
 * time elapsed since start, and logs that processor's own time. The result starts as INITIALIZE
 * and is set by the caller.
 */
package com.zalroren.esb.stat;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.processor.MessageProcessor;
import com.zalroren.esb.util.enums.ExecuteState;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class FlowContextStatistics extends Statistics {

	private static final long serialVersionUID = -8902919295424907412L;
	private Date _startExecuteTime;
	private Date _stopExecuteTime;
	private long _executedTime;
	private String _currentExecuteProcessor;
	private ExecuteState executionResult = ExecuteState.INITIALIZE;
	private List<ProcessorExecutionRecord> executionRecords = new LinkedList<ProcessorExecutionRecord>();

	public void doStatistics(MessageProcessor messageProcessor, long executeTime) {
		if (enabled == true) {
			this._currentExecuteProcessor = messageProcessor.toString();
			// Requires startStatistics to have run first. This is wall-clock time since start, not
			// a sum of executeTime: a start at 5000 and a call at 5120 give 120 whatever
			// executeTime is.
			this._executedTime = System.currentTimeMillis() - _startExecuteTime.getTime();
			// The logged time is floored to 1, so an executeTime of 0 or a negative value is
			// logged as 1.
			recordExecution(messageProcessor, getEffectiveTime(executeTime));
		}
	}

	public void startStatistics() {
		this._startExecuteTime = new Date(System.currentTimeMillis());
	}

	public void stopStatistics() {

		this._stopExecuteTime = new Date(System.currentTimeMillis());
	}

	public ExecuteState getExecutionResult() {
		return executionResult;
	}

	public void setExecutionResult(ExecuteState executionResult) {
		this.executionResult = executionResult;
	}

	public long getExecutedTime() {
		return _executedTime;
	}

	public String getCurrentExecuteProcessor() {
		return this._currentExecuteProcessor;
	}

	private void recordExecution(MessageProcessor processor, long executionTime) {

		ESBUtils.logDetail("|" + processor.toString() + "|" + processor.getName() + "| executed time :"
				+ executionTime);
	}

	public List<ProcessorExecutionRecord> getExecutionRecords() {
		return executionRecords;
	}

	public Date getStartExecuteTime() {
		return this._startExecuteTime;
	}

	public Date getStopExecuteTime() {
		return this._stopExecuteTime;
	}

}
