/*
 * Pairs a protocol with a read-only copy of its properties. setProtocolProperties stores and
 * returns that copy, and clone keeps the protocol and copies the properties the same way.
 */
package com.zalroren.esb.message.inmsg;

import com.google.common.collect.ImmutableMap;
import com.zalroren.esb.message.MessageProtocol;
import com.zalroren.esb.protocol.Protocol;

import java.util.Map;

public class GloryMessageProtocol implements MessageProtocol, Cloneable {
    private Protocol _protocol;
    private Map<String, Object> _properties;

    public GloryMessageProtocol(Protocol protocol) {
        _protocol = protocol;
    }

    @Override
    public Protocol getProtocol() {
        return _protocol;
    }

    /**
     * Guava's copyOf rejects null keys and values, and the returned map is read-only, so callers
     * sharing it cannot change it.
     */
    protected Map<String, Object> setProtocolProperties(Map<String, Object> properties) {
        _properties = ImmutableMap.copyOf(properties);
        return _properties;
    }

    @Override
    public Map<String, Object> getProtocolProperties() {
        return _properties;
    }

    @Override
    public Object getProperty(String propertyName) {
        // Throws until setProtocolProperties has been called.
        return _properties.get(propertyName);
    }

    @Override
    public GloryMessageProtocol clone() {
        GloryMessageProtocol protocol = new GloryMessageProtocol(this._protocol);
        protocol.setProtocolProperties(_properties);
        return protocol;
    }
}
