package com.zalroren.esb.protocol.listener;

import com.google.common.collect.Maps;
import com.zalroren.esb.protocol.Protocol;

import java.util.Map;

/**
 * Process-wide registry of listeners keyed by "protocol_listenerKey"; the plain HashMap has no
 * synchronization.
 */
public class ListenerPub {


    private final static ListenerPub _listenerPub = new ListenerPub();
    private Map<String, Listener> _listenerMap;

    private ListenerPub() {
        _listenerMap = Maps.newHashMap();
    }

    public static ListenerPub registry() {
        return _listenerPub;
    }

    public void removeListener(Listener listener) {

        // The key must be rebuilt from the same protocol and listener key used at registration, or
        // the entry is not removed; a listener registered since under the same key stays.
        String key = generateListenerMapKey(listener.getProtocol(), listener.getListenerKey());
        _listenerMap.remove(key, listener);
    }

    public Listener getListener(Protocol protocol, String listenerKey) {
        return _listenerMap.get(generateListenerMapKey(protocol, listenerKey));
    }

    public void registerListener(Listener listener) {

        String key = generateListenerMapKey(listener.getProtocol(), listener.getListenerKey());
        // A second listener with the same protocol and key replaces the first without notice.
        _listenerMap.put(key, listener);
    }


    private String generateListenerMapKey(Protocol protocol, String listenerKey) {
        // String concatenation turns a null protocol or key into "null", so nulls still produce a
        // usable key.
        return "" + protocol + "_" + listenerKey;
    }
}
