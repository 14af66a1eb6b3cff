/*
 * Sends a message payload over a raw socket as a ProtocolOut step, waiting for a reply only in
 * request-response mode. Address and port are held as Darnassian expressions: completeExpressions
 * reads them with the namespaces, and every send evaluates them against the message. On each send,
 * these values and the header and timeout settings are registered with ServerShell under a key for
 * that destination. SectionClient then uses the key for a request-response exchange, or
 * SectionSender for a one-way send. Equality and hashing use only name and id.
 */
package com.zalroren.esb.processor.protocolout.socket;

import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.common.Buildable;
import com.zalroren.esb.common.WithNamespaces;
import com.zalroren.esb.darnassian.Darnassian;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.runtime.SocketConnectionException;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.protocolout.ProtocolOut;
import com.zalroren.esb.protocol.server.ServerShell;
import com.zalroren.esb.socket.base.SectionClient;
import com.zalroren.esb.socket.base.SectionSender;
import com.zalroren.esb.util.enums.MessageExchangePattern;

import java.util.Map;

public class SocketClient extends ProtocolOut implements Buildable, WithNamespaces {
    /**
     * Built from the address text; completeExpressions reads it with the namespaces before sends
     * evaluate it per message.
     */
    private Darnassian _IPAddress;
    private Darnassian _port;
    /**
     * Header and timeout settings stay strings because they go unchanged into the string map
     * registered with ServerShell.
     */
    private String     _messageLengthSize;
    private String     _usesCharacterHeader;
    private String     _includeHeaderLength;
    private String     _timeout;

    // implements Buildable interface

    public void completeExpressions() {
        _IPAddress.read(_namespaces);
        _port.read(_namespaces);
    }

    public void setIPAddress(String address) {
        _IPAddress = new Darnassian(address);
    }

    public void setPort(String port) {
        _port = new Darnassian(port);
    }

    public void setMessageHeaderLength(String length) {
        _messageLengthSize = length;
    }

    public void setTimeout(String timeout) {
        _timeout = timeout;
    }

    public void setIncludeHeaderLength(boolean includeHeaderLength) {
        // Stored as the string that parsePropertyBoolean returns, so it fits that same string map.
        _includeHeaderLength = ESBUtils.parsePropertyBoolean(includeHeaderLength);
    }

    public void setUseCharacterHeader(boolean useCharacterHeader) {
        _usesCharacterHeader = ESBUtils.parsePropertyBoolean(useCharacterHeader);
    }

    /**
     * Nothing is built here; the expressions are prepared in completeExpressions.
     */
    public void build() {
    }

    /**
     * Registration runs on every send, so address and port are evaluated again from each message
     * context; the settings go under a key of the id, address and port, which is returned.
     */
    private String beforeSend(MessageContext messageContext) {
        // register ip/port
        Map<String, String> socketOutConfig = Maps.newHashMap();
        socketOutConfig.put("IPAddress", _IPAddress.perform(messageContext));
        socketOutConfig.put("IPPort", _port.perform(messageContext));
        socketOutConfig.put("MessageLengthSize", _messageLengthSize);
        socketOutConfig.put("UsesCharacterHeader", _usesCharacterHeader);
        socketOutConfig.put("MessageLengthSizeIncluded", _includeHeaderLength);
        socketOutConfig.put("TimeOut", _timeout);
        // A registered key keeps its first settings, so each address and port has a key of its own,
        // which the send calls below use to find them.
        String configID = getId() + "@" + socketOutConfig.get("IPAddress") + ":" + socketOutConfig.get("IPPort");
        ServerShell.addSocketOut(configID, socketOutConfig);
        return configID;
    }

    @Override
    public Object sendAndReceive(MessageContext messageContext) throws ResFlowException {
        // The payload is sent as its toString text, and getBytes later encodes it with the
        // platform default charset.
        String msg = messageContext.getPayload().toString();

        String configID = beforeSend(messageContext);

        String result = null;

        // Only REQUEST_RESPONSE waits for a reply; any other pattern sends one-way and returns
        // null.
        if (_exchangePattern.equals(MessageExchangePattern.REQUEST_RESPONSE)) {
            byte[] rsp = sendReceiveSocketMessage(configID, msg);
            // The reply bytes are decoded with the platform default charset.
            result = new String(rsp);

        } else {
            sendSocketMessage(configID, msg);

        }

        return result;
    }

    private void sendSocketMessage(String configID, String msg) throws ResFlowException {
        try {
            SectionSender.send(configID, msg.getBytes());

        } catch (Exception e) {
            // Any exception from the send is wrapped as SocketConnectionException with its cause
            // kept.
            throw new SocketConnectionException("Socket client exception", e);
        }
    }

    private byte[] sendReceiveSocketMessage(String configID, String msg) throws ResFlowException {
        try {
            return SectionClient.sendReceive(configID, msg.getBytes());

        } catch (Exception e) {
            throw new SocketConnectionException("Socket client exception", e);

        }
    }

    @Override
    public String toString() {
        return "[SocketClient" + " _IPAddress='" + _IPAddress + '\'' + ", _port='" + _port + '\''
               + ", _messageLengthSize='" + _messageLengthSize + '\'' + ", _usesCharacterHeader='"
               + _usesCharacterHeader + '\'' + ", _includeHeaderLength='" + _includeHeaderLength + '\''
               + ", _timeout='" + _timeout + '\'' + ", _exchangePattern=" + _exchangePattern + ']';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SocketClient that = (SocketClient) o;
        // Two clients with equal name and id are equal even if their address, port or settings
        // differ, and hashCode uses the same two fields so the two stay consistent.
        return Objects.equal(_name, that._name) && Objects.equal(_id, that._id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_name, _id);
    }
}
