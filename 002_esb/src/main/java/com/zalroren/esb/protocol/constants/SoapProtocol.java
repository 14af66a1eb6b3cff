/*
 * Describes the SOAP protocol: serviceName is its only key, the other constants name attributes
 * such as flow name, port, deployment info and the synchronize flag, and statistics are supported.
 */
package com.zalroren.esb.protocol.constants;

import com.google.common.base.Objects;
import com.zalroren.esb.protocol.Protocol;

public class SoapProtocol implements Protocol {

	public final static String PROTOCOL_SOAP_KEY_SERVICENAME = "serviceName";
	public final static String[] PROTOCOL_SOAP_KEY = { PROTOCOL_SOAP_KEY_SERVICENAME };

	public final static String PROTOCOL_SOAP_ATTRIBUTE_FLOWNAME = "flowname";
	public final static String PROTOCOL_SOAP_ATTRIBUTE_PORT = "port";
	public final static String PROTOCOL_SOAP_ATTRIBUTE_DEPLOYINFO = "deployInfo";
	public final static String PROTOCOL_SOAP_ATTRIBUTE_AXISMC = "axisMessageContext";
	public final static String PROTOCOL_SOAP_ATTRIBUTE_IS_SYNCHRONIZE = "isSynchronize";

	@Override
	public String[] getProtocolKeys() {
		return PROTOCOL_SOAP_KEY;
	}

	@Override
	public boolean supportStatistics() {
		return true;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Any SoapProtocol equals any other, and hashCode is a constant taken from the key name to
		// match.
		if (o instanceof SoapProtocol) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(PROTOCOL_SOAP_KEY_SERVICENAME);
	}
}
