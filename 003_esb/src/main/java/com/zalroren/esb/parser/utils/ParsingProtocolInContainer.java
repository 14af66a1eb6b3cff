/*
 * Holds what was parsed for one inbound endpoint (protocol, attributes, exchange pattern and id)
 * and turns it into either a Listener or a MessageReceiver.
 */
package com.zalroren.esb.parser.utils;

import com.zalroren.esb.protocol.MessageReceiver;
import com.zalroren.esb.protocol.Protocol;
import com.zalroren.esb.protocol.common.AwesomeDispatcher;
import com.zalroren.esb.protocol.common.AwesomeMessageReceiver;
import com.zalroren.esb.protocol.listener.Listener;
import com.zalroren.esb.protocol.listener.ListenerFactory;
import com.zalroren.esb.util.enums.MessageExchangePattern;

import java.util.HashMap;

public class ParsingProtocolInContainer
{
	private Protocol _protocol;
	private HashMap<String,Object> _attributes = new HashMap<String,Object>();
	
	/**
	 * Stays ONE_WAY unless setMessageExchangePattern is called.
	 */
	protected MessageExchangePattern _messageExchangePattern = MessageExchangePattern.ONE_WAY;
	private String _id;
	
	public ParsingProtocolInContainer(Protocol protocol)
 	{
		_protocol = protocol;
	}
	
	public void setID(String id)
	{
		_id = id;
	}
	
	public Listener fetchListener()
	{
		Listener listener = ListenerFactory.getFactory().factoryListener(_protocol);
		if (null == listener) {
			// The factory has no listener for this protocol, and the caller gets null instead of a
			// listener.
			return null;
		}
		
		listener.setDispatcher(AwesomeDispatcher.getDispatcher());
		listener.setAttribute(_attributes);

		//here, add messageExchangePattern attribute
		listener.setMessageExchangePattern(_messageExchangePattern);
		listener.setID(_id);
		
		return listener;
	}
	
	public MessageReceiver fetchMessageReceiver()
	{
		// Arguments follow the protocol's key order, and a key with no attribute gives null; keys
		// {"host","port"} with only host set give {hostValue, null}.
		String[] protocolKeys = _protocol.getProtocolKeys();
		Object[] args = new Object[protocolKeys.length];
		for(int index=0; index < protocolKeys.length; index++) {
			args[index] = _attributes.get(protocolKeys[index]);
		}
		
		return new AwesomeMessageReceiver(_protocol,args);
	}

	public void setMessageExchangePattern(MessageExchangePattern exchangePattern)
    {
		_messageExchangePattern = exchangePattern;
    }

	public void setAttribute(String attributeName, Object value)
    {
		_attributes.put(attributeName, value);
    }

}
