/*
 * Describes the file protocol: FlowName is its only key, the other constants name configuration
 * attributes, and statistics are supported.
 */
package com.zalroren.esb.protocol.constants;

import com.google.common.base.Objects;
import com.zalroren.esb.protocol.Protocol;

public class FileProtocol implements Protocol {

	public final static String PROTOCOL_FILE_KEY_FLOWNAME = "FlowName";
	public final static String[] PROTOCOL_FILE_KEY = { PROTOCOL_FILE_KEY_FLOWNAME };

	public final static String PROTOCOL_FILE_ATTRIBUTE_FILEPATH = "FilePath";
	public final static String PROTOCOL_FILE_ATTRIBUTE_INTERVAL = "Interval";
	public final static String PROTOCOL_FILE_ATTRIBUTE_PROCESS_STRATEGY = "ProcessStrategy";
	public final static String PROTOCOL_FILE_ATTRIBUTE_FILINGPATH = "FilingPath";

	@Override
	public String[] getProtocolKeys() {
		return PROTOCOL_FILE_KEY;
	}

	@Override
	public boolean supportStatistics() {
		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Any two FileProtocol instances are equal because the class holds no instance state, and
		// hashCode is one constant taken from the key name, which agrees with that.
		if (o instanceof FileProtocol) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(PROTOCOL_FILE_KEY_FLOWNAME);
	}
}
