/*
 * Socket listener that keeps two port numbers and header-length settings read from an attribute
 * map. It registers itself with the shared ServerManager when started and logs off when stopped.
 * Payloads it is given are wrapped by buildMessageContext into a MessageContext that carries the
 * socket protocol and this listener's protocol ID.
 */
package com.zalroren.esb.protocol.socket;

import com.zalroren.esb.env.Environment;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.message.inmsg.GloryMessageBuilder;
import com.zalroren.esb.protocol.constants.ProtocolType;
import com.zalroren.esb.protocol.constants.SocketProtocol;
import com.zalroren.esb.protocol.listener.Listener;
import com.zalroren.esb.protocol.message.MessageListener;
import com.zalroren.esb.protocol.server.ServerManager;

import java.util.Map;

public class SocketListener extends MessageListener {
	

	private int _syPort= 0;
	private int _asyPort= 0;
	private boolean _includeHeaderLength = false;
	private int  _headerLength;
	
	public void startListener() {
		// State is set before registration, and stopListener reverses both steps in the same
		// order.
		_listenerState = Listener.ListenerState.LISTENING;
		ServerManager.manager().registerSOCKET(this);
	}
	
	public void stopListener()
	{
		_listenerState = Listener.ListenerState.INITIALIZE;
		ServerManager.manager().logOffSOCKET(this);
	}
	
	/**
	 * Each value is cast directly, so a missing "syport", "asyport", "headerLength" or
	 * "includeHeaderLength" entry unboxes null and throws NullPointerException, with the earlier
	 * fields already set.
	 */
	public void setAttribute(Map<String, Object> attributes) {
		this._ID = (String)attributes.get("protocolID");
		this._syPort = (Integer)attributes.get("syport");
		this._asyPort = (Integer)attributes.get("asyport");
		this._headerLength = (Integer)attributes.get("headerLength");
		this._includeHeaderLength = (Boolean)attributes.get("includeHeaderLength");
		this._flowName = (String)attributes.get("flowName");
	}
	
	@Override
	public MessageContext buildMessageContext(Object payload) {
		MessageContext messageContext = GloryMessageBuilder.createMessage()
				.protocolIs(getProtocol()).setPayload(payload).build();
		
		// The configured protocol ID is the only listener-specific data added here besides the
		// payload.
		messageContext.setProperty("protocolID", _ID);
		return messageContext;
	}
	
	@Override
	public SocketProtocol getProtocol() {
		
		// Looks up the socket protocol by the SOCKET type name and casts it, so each call returns
		// whatever Environment currently holds for that name.
		return (SocketProtocol) Environment.protocols()
													.valueOf(ProtocolType.SOCKET.toString());
	}
	
	
	public int getSyPort() {
		return _syPort;
	}

	public int getAsyPort() {
		return _asyPort;
	}
	
	public int getHeaderLength() {
		return _headerLength;
	}
	
	public boolean getIncludeHeaderLength() {
		return _includeHeaderLength;
	}

	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("[SocketListener (");
		stringBuffer.append(_syPort);
		stringBuffer.append(" ");
		stringBuffer.append(_asyPort);
		stringBuffer.append(" ");
		stringBuffer.append(_includeHeaderLength);
		stringBuffer.append(" ");
		stringBuffer.append(_headerLength);
		stringBuffer.append(" ");
		stringBuffer.append(_exchangePattern);
		stringBuffer.append(")]");
		return stringBuffer.toString();
	}

}
