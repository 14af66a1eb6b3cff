/*
 * Builds the JMS inbound endpoint for the flow currently being parsed. The id, receive queue name
 * and MQ_ref attributes are always stored, along with the flow name. The useTopic attribute then
 * decides which further attributes are read. On the queue path, the hasResponse flag decides
 * whether the exchange pattern becomes REQUEST_RESPONSE. The filled protocol-in container is
 * registered with the flow group container.
 */
package com.zalroren.esb.parser.protocolIn;

import com.zalroren.esb.exceptions.runtime.ParseDefinitionFlowException;
import com.zalroren.esb.parser.Parser;
import com.zalroren.esb.parser.utils.ParseUtil;
import com.zalroren.esb.parser.utils.ParsingFlowGroupContainer;
import com.zalroren.esb.parser.utils.ParsingProtocolInContainer;
import com.zalroren.esb.protocol.constants.ProtocolType;
import com.zalroren.esb.util.enums.MessageExchangePattern;

import javax.xml.stream.XMLStreamReader;

public class JMSParser implements Parser{
	private static final ProtocolType MY_PROTOCOL		= ProtocolType.JMS;

	public static final String ATTRIBUTE_ID_STRING                ="id";
	public static final String ATTRIBUTE_HAS_RESPONSE_STRING      ="hasResponse";
	public static final String ATTRIBUTE_USE_REPLYTO_STRING       ="useReplyTo";
	public static final String ATTRIBUTE_SENGQNAME_STRING         ="qSendQName";
	public static final String ATTRIBUTE_RECEIVEQNAME_STRING      ="qReceiveQName";
	public static final String ATTRIBUTE_MQREF_STRING             ="MQ_ref";
	public static final String ATTRIBUTE_USE_TOPIC_STRING         ="useTopic";
	public static final String ATTRIBUTE_DURABLE_STRING           ="durable";
	public static final String ATTRIBUTE_CLIENTID_STRING          ="clientID";
	
	@Override
	public String getLabelName() {
		return "JMS_inbound_endpoint";
	}

	@Override
	public int parse(XMLStreamReader xmlReader, 
			ParsingFlowGroupContainer flowGroupContainer, Object partent) throws ParseDefinitionFlowException {
		ParsingProtocolInContainer protocolInContainer		=new ParsingProtocolInContainer(ProtocolType.protocol(MY_PROTOCOL));
		
		// ONE_WAY is the default and changes only on the queue path with hasResponse true, so a
		// topic endpoint is always ONE_WAY.
		MessageExchangePattern pattern		=MessageExchangePattern.ONE_WAY;
		
		String ID					        =ParseUtil.getAttribute(xmlReader, ATTRIBUTE_ID_STRING);
		String qReceiverQName	  	        =ParseUtil.getAttribute(xmlReader, ATTRIBUTE_RECEIVEQNAME_STRING);
		String MQ_ref				        =ParseUtil.getAttribute(xmlReader, ATTRIBUTE_MQREF_STRING);
		
		protocolInContainer.setAttribute("protocolID",  ID);
		protocolInContainer.setAttribute("qReceiveQName", qReceiverQName);
		protocolInContainer.setAttribute("MQ_ref", MQ_ref);
		protocolInContainer.setAttribute("flowName", flowGroupContainer.getCurrentParsingFlowName());
		
		boolean useTopic                         		 =ParseUtil.parseBoolean(ParseUtil.getAttribute(xmlReader, ATTRIBUTE_USE_TOPIC_STRING));
		protocolInContainer.setAttribute("useTopic", useTopic);
		
		// Topic path: durable is read and stored, and clientID is read only when durable is true.
		// hasResponse, useReplyTo and qSendQName are not read on this path.
		if(useTopic){
			boolean durable								=ParseUtil.parseBoolean(ParseUtil.getAttribute(xmlReader, ATTRIBUTE_DURABLE_STRING));
			
			if(durable){	
				String clientID                    	     =ParseUtil.getAttribute(xmlReader, ATTRIBUTE_CLIENTID_STRING);
				protocolInContainer.setAttribute("clientID", clientID);
			}
			protocolInContainer.setAttribute("durable", durable);
		}else{
			// Queue path. For example, hasResponse true with useReplyTo false gives
			// REQUEST_RESPONSE and stores qSendQName, which may be absent since it is optional.
			// useReplyTo true stores no send queue, and hasResponse false reads neither.
			boolean hasResponse							=ParseUtil.parseBoolean(ParseUtil.getAttribute(xmlReader, ATTRIBUTE_HAS_RESPONSE_STRING));
			if(hasResponse){
				pattern                   				=MessageExchangePattern.REQUEST_RESPONSE;
				
				boolean useReplyTo                      =ParseUtil.parseBoolean(ParseUtil.getAttribute(xmlReader, ATTRIBUTE_USE_REPLYTO_STRING));
				protocolInContainer.setAttribute("useReplyTo", useReplyTo);
				
				if(!useReplyTo){
					String qSendName                	     =ParseUtil.getOptionalAttribute(xmlReader, ATTRIBUTE_SENGQNAME_STRING);
					protocolInContainer.setAttribute("qSendQName", qSendName);
				}
			}
		}
		// The pattern is set only after every branch has had its chance to change it.
		protocolInContainer.setMessageExchangePattern(pattern);
		
		flowGroupContainer.putProtocolIn(xmlReader, protocolInContainer);
		return xmlReader.getEventType();
	}

}
