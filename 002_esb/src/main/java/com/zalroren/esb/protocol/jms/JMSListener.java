/*
 * Holds the settings of one JMS endpoint and attaches it to the shared message server.
 * setAttribute reads the settings from a map and looks up the named MQ connector in the engine's
 * global configuration. startListener and stopListener add and remove the listener through
 * ServerManager. Payloads arrive through the inherited receiveProtocolMessage and become
 * MessageContexts of the JMS protocol.
 */
package com.zalroren.esb.protocol.jms;

import com.zalroren.esb.engine.EsbEngine;
import com.zalroren.esb.engine.globalconfiguration.configurations.ConfigurationType;
import com.zalroren.esb.engine.globalconfiguration.configurations.MQConnector;
import com.zalroren.esb.env.Environment;
import com.zalroren.esb.exceptions.runtime.ResFlowStartException;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.message.inmsg.GloryMessageBuilder;
import com.zalroren.esb.protocol.constants.JMSProtocol;
import com.zalroren.esb.protocol.constants.ProtocolType;
import com.zalroren.esb.protocol.listener.Listener;
import com.zalroren.esb.protocol.message.MessageListener;
import com.zalroren.esb.protocol.server.ServerManager;

import java.util.Map;

public class JMSListener extends MessageListener{
	/**
	 * Stays null when "useReplyTo" is absent from the map, so callers of useReplyTo() must not
	 * unbox it without a null check.
	 */
	private Boolean        _useReplyTo;
	private String         _sendQName;
	private String         _receiveQName;
	private MQConnector    _connector;
	private Boolean        _useTopic;
	private Boolean        _durable;
	private String         _clientID;
	

	
	@Override
	public void startListener() throws ResFlowStartException {
		// The state is set before registering, so if registerJMS throws ResFlowStartException the
		// field already reads LISTENING.
		_listenerState = Listener.ListenerState.LISTENING;
		ServerManager.manager().registerJMS(this);
	}

	@Override
	public void stopListener() {
		// Stopping returns the state to INITIALIZE, the same value a new MessageListener starts
		// with.
		_listenerState = Listener.ListenerState.INITIALIZE;		
		ServerManager.manager().logOffJMS(this);
	}

	@Override
	public void setAttribute(Map<String, Object> attributes) {
		// Each value is cast directly, so a map entry of the wrong type throws ClassCastException
		// here.
		_ID             = (String)attributes.get("protocolID");
		_useReplyTo     = (Boolean)attributes.get("useReplyTo");
		// The send queue name is read only when useReplyTo is explicitly false; null or true
		// leaves _sendQName as it was.
		if(_useReplyTo != null && !_useReplyTo){
			_sendQName = (String)attributes.get("qSendQName");
		}
		_useTopic = (Boolean) attributes.get("useTopic");
		// An absent "useTopic" or "durable" counts as false.
		if(Boolean.TRUE.equals(_useTopic)){
			// The durable flag is read only for topics, and the client ID only for durable topics,
			// so both stay unset for plain queues.
			_durable = (Boolean) attributes.get("durable");
			if(Boolean.TRUE.equals(_durable)){
				_clientID = (String) attributes.get("clientID");
			}
		}
		
		_receiveQName   = (String)attributes.get("qReceiveQName");
		String mqRef    = (String)attributes.get("MQ_ref");
		// The connector is found by its "MQ_ref" name under the JMSConnector type and cast to
		// MQConnector.
		_connector      = (MQConnector)EsbEngine.engineInstance().getGlobalConfigurations().refConnector(mqRef, ConfigurationType.JMSConnector);
		_flowName       = (String)attributes.get("flowName");
	}
	
	@Override
	public MessageContext buildMessageContext(Object payload){
		MessageContext messageContext = GloryMessageBuilder
				.createMessage()
				.protocolIs(getProtocol())
				.setPayload(payload)
				.build();
		// The listener's ID is stored on each context as "protocolID".
		messageContext.setProperty("protocolID", _ID);
		return messageContext;
	}
	
	@Override
	public JMSProtocol getProtocol(){
		// The protocol is looked up by the name of ProtocolType.JMS and cast to JMSProtocol.
		return (JMSProtocol)Environment.protocols().valueOf(ProtocolType.JMS.toString());
	}
	
	
	public Boolean useReplyTo(){
		return _useReplyTo;
	}
	
	public String getSendQName(){
		return _sendQName;
	}
	
	public String getReceiveQName(){
		return _receiveQName;
	}
	
	public MQConnector getMQConnector(){
		return this._connector;
	}
	
	public Boolean getUseTopic(){
		return _useTopic;
	}
	
	public Boolean getDurable(){
		return _durable;
	}
	
	public String getClientID(){
		return _clientID;
	}
	
	@Override
	public String toString(){
		// For example, reply-to true, send "A", receive "B" and connector "C" give "[JMSListener
		// (true A B C)]"; a null field prints as "null".
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("[JMSListener (");
		stringBuffer.append(_useReplyTo);
		stringBuffer.append(" ");
		stringBuffer.append(_sendQName);
		stringBuffer.append(" ");
		stringBuffer.append(_receiveQName);
		if(_connector != null){
			stringBuffer.append(" ");
			stringBuffer.append(_connector.getName());
		}
		stringBuffer.append(")]");
		return stringBuffer.toString();
	}	
	
}
