/*
 * Collects a protocol, a payload and protocol properties through chained calls, then assembles a
 * message context from them. build wraps the protocol and its properties in a protocol object and
 * initialises a payload holder with the raw payload. It then gives the properties object the same
 * read-only property map that the protocol object returned. Each build call makes a new context
 * with its own ID.
 */
package com.zalroren.esb.message.inmsg;

import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.message.MessagePayload;
import com.zalroren.esb.protocol.Protocol;

import java.util.HashMap;
import java.util.Map;

public class GloryMessageBuilder {
    private Object _payload;
    private Protocol _protocol;
    private Map<String, Object> _protocolProperties;

    private GloryMessageBuilder() {
        _protocolProperties = new HashMap<String, Object>();
    }

    public static GloryMessageBuilder createMessage() {
        return new GloryMessageBuilder();
    }

    public GloryMessageBuilder protocolIs(Protocol protocol) {
        _protocol = protocol;
        return this;
    }

    public GloryMessageBuilder setPayload(Object payload) {
        _payload = payload;
        return this;
    }

    public GloryMessageBuilder addProtocolProperty(String property, Object value) {
        // Null values are dropped, so the read-only copy made in build never holds one; a repeated
        // name keeps the last value.
        if (value != null) {
            _protocolProperties.put(property, value);
        }
        return this;
    }

    public MessageContext build() {
        GloryMessageContext messageContext = new GloryMessageContext();
        //消息内容（协议）
        GloryMessageProtocol messageProtocol = new GloryMessageProtocol(_protocol);
        Map<String, Object> iProtoProperties = messageProtocol.setProtocolProperties(_protocolProperties);
        messageContext.setProtocol(messageProtocol);
        //消息内容（负载）
        MessagePayload messagePayload = new GloryMessagePayload();
        messagePayload.init(_payload);
        messageContext.setMessagePayload(messagePayload);
        //消息内容（属性）
        GloryMessageProperties messageProperties = new GloryMessageProperties();
        messageProperties.setProtocolProperties(iProtoProperties);
        messageContext.setMessageProperties(messageProperties);
        return messageContext;
    }

}
