/*
 * Immutable registry of the loaded Protocol instances, found by type name, listed as an array, or
 * mapped to their listener class names.
 */
package com.zalroren.esb.env;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.zalroren.esb.protocol.Protocol;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Protocols {

    public final ImmutableMap<String, Protocol> _protocolsMap;
    
    public final ImmutableMap<Protocol, String> _listeners;
    
    public final ImmutableList<Protocol> _protocols;
    
    protected Protocols(Map<String, Protocol> protocolMap, Map<Protocol, String> listenerMap) {
        _protocolsMap = ImmutableMap.copyOf(protocolMap);
        // ImmutableMap.copyOf rejects null values, so a protocol without a listenerClass entry
        // makes construction throw.
        _listeners = ImmutableMap.copyOf(listenerMap);
        
        List<Protocol> protocolList = new LinkedList<Protocol>();
        // Order follows the copied map's iteration order, which comes from the source HashMap
        // rather than from Env.xml.
        ImmutableList<Map.Entry<String, Protocol>> list = _protocolsMap.entrySet().asList();
        for (Map.Entry<String, Protocol> entry : list) {
            protocolList.add(entry.getValue());
        }
        _protocols = ImmutableList.copyOf(protocolList);
    }

    public Map<Protocol, String> getProtocolListenerMap() {
        return _listeners;
    }
    
    public Protocol valueOf(String protocol) {
        return _protocolsMap.get(protocol); 
    }
    
    public int protocolCount() {
        return _protocolsMap.size();
    }
    
    public Protocol[] values() {
        // Builds a fresh array on each call, so callers may modify it.
        return _protocols.toArray(new Protocol[0]);
    }
    
}
