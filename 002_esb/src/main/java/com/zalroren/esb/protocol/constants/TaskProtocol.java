/*
 * Describes the task protocol: FlowName is its only key, taskInfo names its one attribute, and
 * statistics are supported.
 */
package com.zalroren.esb.protocol.constants;

import com.google.common.base.Objects;
import com.zalroren.esb.protocol.Protocol;

public class TaskProtocol implements Protocol {

	public final static String PROTOCOL_TASK_KEY_FLOWNAME = "FlowName";
	public final static String[] PROTOCOL_TASK_KEY = { PROTOCOL_TASK_KEY_FLOWNAME };

	public final static String PROTOCOL_TASK_ATTRIBUTE_TASKINFO = "taskInfo";

	@Override
	public String[] getProtocolKeys() {
		return PROTOCOL_TASK_KEY;
	}

	@Override
	public boolean supportStatistics() {
		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// All TaskProtocol instances are equal, and the constant hashCode keeps that consistent.
		if (o instanceof TaskProtocol) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(PROTOCOL_TASK_KEY_FLOWNAME);
	}
}
