/*
 * Holds aggregate figures for one flow construct: minimum, maximum, average and total execution
 * time, success, exception and error totals, an atomic execution count and a list of per-context
 * records.
 */
package com.zalroren.esb.stat;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class FlowConstructStatistics extends Statistics {

	private static final long serialVersionUID = -1896050834980910968L;
	private long _minExecutionTime = 0;
	private long _maxExecutionTime = 0;
	private long _averageExecutionTime = 0;
	private long _totalExecTime = 0;
	private long _totalSuccess = 0;
	private long _totalException = 0;
	private long _totalError = 0;
	private AtomicInteger _executeCount = new AtomicInteger();
	private Vector<FlowContextStatistics> _executionRecords = new Vector<FlowContextStatistics>();

	public void clear() {
		// The getters read these fields without taking this lock.
		synchronized (this) {
			_minExecutionTime = 0;
			_maxExecutionTime = 0;
			_totalExecTime = 0;
			_averageExecutionTime = 0;

			_totalSuccess = 0;
			_totalException = 0;
			_totalError = 0;
			_executionRecords.clear();
		}

		// The counter is reset after the lock is released, so a concurrent reader can briefly see
		// the other fields zeroed while the count is not.
		_executeCount.set(0);
	}

	public void doStatistics(String contextID, FlowContextStatistics contextStatistics) {

	}

	public long getMinExecutionTime() {
		return _minExecutionTime;
	}

	public long getMaxExecutionTime() {
		return _maxExecutionTime;
	}

	public long getAverageExecutionTime() {
		return _averageExecutionTime;
	}

	public long getTotalExecTime() {
		return _totalExecTime;
	}

	public int getExecuteCount() {
		return _executeCount.get();
	}

	public long getTotalSuccess() {
		return _totalSuccess;
	}

	public long getTotalException() {
		return _totalException;
	}

	public long getTotalError() {
		return _totalError;
	}
}
