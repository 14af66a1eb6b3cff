/*
 * Base class for message-based listeners, such as JMS, that turn raw text messages into flow
 * requests and wait for the reply. receiveProtocolMessage builds a context and, for
 * REQUEST_RESPONSE, stores an AsyncReplyHandler under the context's correlation ID. It then
 * dispatches the context and blocks on that handler. setMessageContext is the other half: it is
 * given the processed context and completes the waiting handler. setDispatcher must be called
 * before any message arrives, because _dispatcher is used without a null check.
 */
package com.zalroren.esb.protocol.message;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.protocol.Dispatcher;
import com.zalroren.esb.protocol.common.AsyncReplyHandler;
import com.zalroren.esb.protocol.listener.Listener;
import com.zalroren.esb.util.enums.MessageExchangePattern;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

//SOCKET/JMS
/**
 * 功能描述：抽象消息实现
 */
public abstract class MessageListener implements Listener {

	// 服务标识
	protected String _ID;
	// 流程名称
	protected String _flowName;
	// 消息交换模式
	protected MessageExchangePattern _exchangePattern;
	// 消息送出器
	protected Dispatcher _dispatcher;
	// 侦听器状态
	protected ListenerState _listenerState = Listener.ListenerState.INITIALIZE;
	// 处理消息的映射
	protected ConcurrentHashMap<String, AsyncReplyHandler> _processedMessagemap;

	@Override
	public void setID(String id) {
		this._ID = id;
	}

	public String getID() {
		return this._ID;
	}

	/**
	 * The pattern starts as REQUEST_RESPONSE, so callers wait for a reply unless
	 * setMessageExchangePattern changes it.
	 */
	public MessageListener() {
		this._exchangePattern = MessageExchangePattern.REQUEST_RESPONSE;
		this._processedMessagemap = new ConcurrentHashMap<String, AsyncReplyHandler>();
	}

	public String receiveProtocolMessage(String msg) {
		MessageContext messageContext = buildMessageContext(msg);
		AsyncReplyHandler replyHandler = new AsyncReplyHandler();
		// The handler is stored before dispatching, so a reply that comes back during
		// dispatchMessage still finds it in the map.
		if (this._exchangePattern.equals(MessageExchangePattern.REQUEST_RESPONSE))
			this._processedMessagemap.put(messageContext.getCorrelationID(), replyHandler);
		this._dispatcher.dispatchMessage(messageContext);
		// A ONE_WAY exchange returns null at once, without waiting.
		if (this._exchangePattern.equals(MessageExchangePattern.ONE_WAY))
			return null;
		try {
			// get() blocks until setMessageContext calls handle for this correlation ID.
			MessageContext processedMessageContext = (MessageContext) replyHandler.get();
			if (null == processedMessageContext)
				return null;
			// When the flow recorded exceptions, their string form is returned in place of the
			// payload.
			if (null != processedMessageContext.getExceptions()) // flow exception
				return processedMessageContext.getExceptions().toString();

			return processedMessageContext.getPayload().toString();

		} catch (InterruptedException e) {
			// Both failures are recorded through ESBUtils and end in the null return below.
			ESBUtils.recordException(e);
		} catch (ExecutionException e) {
			ESBUtils.recordException(e);
		}
		return null;

	}

	// build message context
	public abstract MessageContext buildMessageContext(Object payload);

	@Override
	public void setMessageExchangePattern(MessageExchangePattern messageExchangePattern) {
		this._exchangePattern = messageExchangePattern;
	}

	@Override
	public MessageExchangePattern getMessageExchangePattern() {
		return this._exchangePattern;
	}

	@Override
	public void setDispatcher(Dispatcher dispatcher) {
		this._dispatcher = dispatcher;

	}

	/**
	 * Sets the LOCK state; in this class it is only read back through getListenerState.
	 */
	public void lockListener() {
		this._listenerState = Listener.ListenerState.LOCK;
	}

	public ListenerState getListenerState() {
		return this._listenerState;
	}

	/**
	 * The key is the same value as the ID.
	 */
	public String getListenerKey() {
		return this._ID;
	}

	/**
	 * Completes the waiting request for this correlation ID and then drops it from the map; an ID
	 * with no pending handler, such as a ONE_WAY message, has nothing to complete.
	 */
	public void setMessageContext(MessageContext messageContext) {
		String correID = messageContext.getCorrelationID();
		AsyncReplyHandler replyHandler = this._processedMessagemap.get(correID);
		if (replyHandler != null)
			replyHandler.handle(messageContext);
		// The entry is removed whether or not a handler was found.
		this._processedMessagemap.remove(correID);
	}

	public String getFlowName() {
		return this._flowName;
	}

}
