/*
 * Captures one processor run as a serializable snapshot, copying the processor's name, ID and
 * execution time at construction so the record holds no reference to the processor itself.
 */
package com.zalroren.esb.stat;

import com.zalroren.esb.processor.MessageProcessor;

import java.io.Serializable;

public class ProcessorExecutionRecord implements Serializable {

	private static final long serialVersionUID = 2772279228504905573L;
	private long _executionTime;
	private String _processorName;
	private String _processorId;

	public ProcessorExecutionRecord(MessageProcessor processor, long executionTime) {
		this._processorName = processor.getName();
		this._processorId = processor.getId();
		this._executionTime = executionTime;
	}

	public String getProcessor() {
		return _processorName;

	}

	public long getExecutionTime() {
		return _executionTime;
	}
}
