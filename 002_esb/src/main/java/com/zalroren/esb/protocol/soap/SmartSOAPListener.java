/*
 * Sits between the SOAP receivers and the flow dispatcher. setAttribute fills the service name,
 * port, deploy info and flow name from a map. startListener registers this listener with
 * ServerManager, and each request then passes through invokeListenerLogic to the dispatcher.
 * In-out receivers wait in a map keyed by correlation id until setMessageContext brings the result
 * with the same id. The state moves between INITIALIZE, LISTENING and LOCK.
 */
package com.zalroren.esb.protocol.soap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.zalroren.esb.env.Environment;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.engine.hotdeploy.Temperature;
import com.zalroren.esb.protocol.Dispatcher;
import com.zalroren.esb.protocol.constants.ProtocolType;
import com.zalroren.esb.protocol.constants.SoapProtocol;
import com.zalroren.esb.protocol.listener.Listener;
import com.zalroren.esb.protocol.server.ServerManager;
import com.zalroren.esb.protocol.soap.deploy.SOAPDeployInfo;
import com.zalroren.esb.protocol.soap.receiver.SOAPInOutReceiver;
import com.zalroren.esb.protocol.soap.receiver.SOAPReceiver;
import com.zalroren.esb.util.enums.MessageExchangePattern;

/**
 * SOAP侦听器: the listener of a SOAP inbound endpoint, keyed by its service name. The service's
 * receivers hand it each request; it hands the flow's result back to the waiting in-out receiver.
 */
public class SmartSOAPListener implements Listener {

	private String _ID;

	private String _serviceName;

	private int _port;

	private String _flowName;

	private SOAPDeployInfo _deployInfo;

	/**
	 * Only stored and returned here; nothing in this class branches on it.
	 */
	private MessageExchangePattern _messageExchangePattern = MessageExchangePattern.REQUEST_RESPONSE;

	private Dispatcher _dispatcher;

	private ListenerState _listenerState = ListenerState.INITIALIZE;

	// 等待响应的接收器, by correlation id
	private Map<String, SOAPInOutReceiver> _receivers = new ConcurrentHashMap<String, SOAPInOutReceiver>();

	/**
	 * The map key for the flow name is the lowercase "flowname". A value of the wrong type fails
	 * the cast with ClassCastException.
	 */
	public void setAttribute(Map<String, Object> attribute) {
		_serviceName = (String) attribute.get("serviceName");
		// A missing port throws NullPointerException when unboxed to int.
		_port = (Integer) attribute.get("port");
		_deployInfo = (SOAPDeployInfo) attribute.get("deployInfo");
		_flowName = (String) attribute.get("flowname");
	}

	/**
	 * Runs the flow on a request; an in-out receiver gets the result through setMessageContext.
	 */
	public void invokeListenerLogic(SOAPReceiver receiver, MessageContext messageContext) {
		if (receiver instanceof SOAPInOutReceiver) {
			// Stored before dispatch, so a result set during or after dispatch finds its receiver.
			// A repeated correlation id replaces the earlier receiver, and a null id makes
			// ConcurrentHashMap throw.
			_receivers.put(messageContext.getCorrelationID(), (SOAPInOutReceiver) receiver);
		}
		// A locked listener still dispatches; it only marks the message COLD.
		if (ListenerState.LOCK == _listenerState) {
			messageContext.setTemperature(Temperature.FreshTemperature.COLD);
		}
		_dispatcher.dispatchMessage(messageContext);
	}

	public void setMessageContext(MessageContext messageContext) {
		// remove makes the hand-over one-time: a second result with the same id, or a result for
		// an in-only request, finds no receiver and is dropped.
		SOAPInOutReceiver receiver = _receivers.remove(messageContext.getCorrelationID());
		if (receiver != null) {
			receiver.setMessageContextResult(messageContext);
		}
	}

	public void startListener() {
		// The state is set before registration is attempted.
		_listenerState = ListenerState.LISTENING;
		ServerManager.manager().registerSOAP(this, _deployInfo);
	}

	public void stopListener() {
		// Receivers still waiting in the map are left there when the listener stops.
		_listenerState = ListenerState.INITIALIZE;
		ServerManager.manager().logOffSOAP(_deployInfo);
	}

	public void lockListener() {
		// Only the state changes; the listener stays registered and keeps dispatching.
		_listenerState = ListenerState.LOCK;
	}

	public ListenerState getListenerState() {
		return _listenerState;
	}

	public String getListenerKey() {
		// The key is the service name, so two listeners with the same service name share one key.
		return _serviceName;
	}

	public SoapProtocol getProtocol() {
		return (SoapProtocol) Environment.protocols().valueOf(ProtocolType.SOAP.toString());
	}

	public int getPort() {
		return _port;
	}

	public String getFlowName() {
		return _flowName;
	}

	public void setMessageExchangePattern(MessageExchangePattern pattern) {
		_messageExchangePattern = pattern;
	}

	public MessageExchangePattern getMessageExchangePattern() {
		return _messageExchangePattern;
	}

	public void setDispatcher(Dispatcher dispatcher) {
		_dispatcher = dispatcher;
	}

	public void setID(String id) {
		_ID = id;
	}

	public String getID() {
		return _ID;
	}
}
