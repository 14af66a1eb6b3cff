/*
 * Builds a JMSClient outbound processor from a JMSOUT element. It sets the send queue, MQ
 * connector, topic flag and optional receive queue, and in queue mode an optional request-response
 * wait with a timeout. The client is registered with the flow group container before nested
 * elements are parsed with it as their parent.
 */
package com.zalroren.esb.parser.protocolOut;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.processor.protocolout.jms.JMSClient;
import com.zalroren.esb.util.enums.MessageExchangePattern;

import javax.xml.stream.XMLStreamReader;

public class JmsClientParser implements Parser {

	public static final String ATTRIBUTE_SENDQNAME_STRING = "qSendQName";

	public static final String ATTRIBUTE_RECEIVEQNAME_STRING = "qReceiveQName";

	public static final String ATTRIBUTE_MQREF_STRING = "MQ_ref";

	public static final String ATTRIBUTE_RECEIVE_RESPONSE_STRING = "receiveResponse";

	public static final String ATTRIBUTE_CONFIG_KEY_STRING = "configKey";

	public static final String ATTRIBUTE_TIMEOUT_STRING = "timeout";

	public static final String ATTRIBUTE_USE_TOPIC_STRING = "useTopic";

	@Override
	public String getLabelName() {
		return "JMSOUT";
	}

	@Override
	public int parse(XMLStreamReader reader, ParsingFlowGroupContainer flowGroupContainer, Object parent)
			throws ParseDefinitionFlowException {
		JMSClient jmsClient = new JMSClient();
		// The exchange pattern stays ONE_WAY unless queue mode asks for a response.
		MessageExchangePattern pattern = MessageExchangePattern.ONE_WAY;
		String sendQName = ParseUtil.getAttribute(reader, ATTRIBUTE_SENDQNAME_STRING);
		String mqConnector = ParseUtil.getAttribute(reader, ATTRIBUTE_MQREF_STRING);
		Boolean useTopic = ParseUtil.parseBoolean(ParseUtil.getAttribute(reader, ATTRIBUTE_USE_TOPIC_STRING));
		jmsClient.setSendQName(sendQName);
		jmsClient.setMQConnector(mqConnector);
		jmsClient.setUseTopic(useTopic);
		
		// When useTopic is true, the receiveResponse and timeout attributes are never read, so
		// topic sends are always one-way.
		if (!useTopic) {
			boolean rcvResponse = ParseUtil.parseBoolean(ParseUtil.getAttribute(reader, ATTRIBUTE_RECEIVE_RESPONSE_STRING));
			if (rcvResponse) {
				pattern = MessageExchangePattern.REQUEST_RESPONSE;
				// The timeout is passed on unscaled, whereas the HTTP and SOAP client parsers
				// multiply theirs by 1000.
				int timeout = Integer.parseInt(ParseUtil.getAttribute(reader, ATTRIBUTE_TIMEOUT_STRING));
				jmsClient.setTimeout(timeout);
			}
		}
		
		// The receive queue is read in both modes and set even when the pattern stays ONE_WAY.
		String receiveQName = ParseUtil.getOptionalAttribute(reader, ATTRIBUTE_RECEIVEQNAME_STRING);
		jmsClient.setExchangePattern(pattern);
		jmsClient.setReceiveQName(receiveQName);
		flowGroupContainer.putMessageProcessor(reader, jmsClient);
		return ParseUtil.parseNestLabel(reader, flowGroupContainer, jmsClient, getLabelName());
	}

}
