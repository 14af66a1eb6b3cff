/*
 * Defines the contract for a protocol listener: it is configured with an exchange pattern,
 * dispatcher, attributes and ID, then started, stopped or locked, and reports its state as one of
 * three ListenerState values. Starting may fail with ResFlowStartException. getProtocol and
 * getListenerKey together form the key under which ListenerPub registers it.
 */
package com.zalroren.esb.protocol.listener;

import com.zalroren.esb.common.OutboundEndPoint;
import com.zalroren.esb.exceptions.runtime.ResFlowStartException;
import com.zalroren.esb.protocol.Dispatcher;
import com.zalroren.esb.protocol.Protocol;
import com.zalroren.esb.util.enums.MessageExchangePattern;

import java.util.Map;

public interface Listener extends OutboundEndPoint{

    public enum ListenerState {
        INITIALIZE, LISTENING, LOCK
    }

    public void setMessageExchangePattern(MessageExchangePattern pattern);

    public MessageExchangePattern getMessageExchangePattern();

    public void setDispatcher(Dispatcher dispatcher);

    public void setAttribute(Map<String, Object> attribute);

    public void setID(String id);

    public void startListener() throws ResFlowStartException;

    public void stopListener();

    public void lockListener();

    public ListenerState getListenerState();

    public String getListenerKey();

    public Protocol getProtocol();

    public String getFlowName();

    public String getID();


}
