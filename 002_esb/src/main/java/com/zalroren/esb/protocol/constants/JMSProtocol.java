/*
 * Describes the JMS protocol: protocolID is its only key, the other constants name queue, topic,
 * reply and subscription attributes, and statistics are not supported.
 */
package com.zalroren.esb.protocol.constants;

import com.google.common.base.Objects;
import com.zalroren.esb.protocol.Protocol;

public class JMSProtocol implements Protocol {

	public final static String PROTOCOL_JMS_KEY_ID = "protocolID";
	public final static String[] PROTOCOL_JMS_KEY = { PROTOCOL_JMS_KEY_ID };

	public final static String PROTOCOL_JMS_ATTRIBUTE_FLOWNAME = "flowName";
	public final static String PROTOCOL_JMS_ATTRIBUTE_USEREPLYTO = "useReplyTo";
	public final static String PROTOCOL_JMS_ATTRIBUTE_SENGQNAME = "qSendQName";
	public final static String PROTOCOL_JMS_ATTRIBUTE_RECEIVEQNAME = "qReceiveQName";
	public final static String PROTOCOL_JMS_ATTRIBUTE_MQREF = "MQ_ref";
	public final static String PROTOCOL_JMS_ATTRIBUTE_USETOPIC = "useTopic";
	
	public final static String PROTOCOL_JMS_ATTRIBUTE_DURABLE = "durable";
	public final static String PROTOCOL_JMS_ATTRIBUTE_CLIENTID = "clientID";

	@Override
	public String[] getProtocolKeys() {
		return PROTOCOL_JMS_KEY;
	}

	@Override
	public boolean supportStatistics() {
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Once the class check passes, the comparison is between a constant and itself, so any two
		// JMSProtocol instances are equal; the constant hashCode agrees with this.
		if (o == null || getClass() != o.getClass())
			return false;
		JMSProtocol that = (JMSProtocol) o;
		return Objects.equal(PROTOCOL_JMS_KEY_ID, PROTOCOL_JMS_KEY_ID);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(PROTOCOL_JMS_KEY_ID);
	}

}
