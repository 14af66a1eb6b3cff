/*
 * Creates a new Listener on each call by looking up the protocol's listener class name and
 * instantiating that class through its no-argument constructor. The name map is read once from
 * Environment.protocols() when the eager singleton is built.
 */
package com.zalroren.esb.protocol.listener;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.env.Environment;
import com.zalroren.esb.protocol.Protocol;

import java.util.Map;

public class ListenerFactory {


    private Map<Protocol, String> _factoryMap;
    private static ListenerFactory _listenerFactory = new ListenerFactory();

    private ListenerFactory() {
        initMap();
    }

    public static ListenerFactory getFactory() {
        return _listenerFactory;
    }

    public Listener factoryListener(Protocol protocol) {

        String className = _factoryMap.get(protocol);
        try {
            Class<?> listenerClass = ESBUtils.loadClass(className);
            return (Listener) listenerClass.newInstance();
        } catch (Exception e) {
            ESBUtils.recordException(e);

        }
        return null;

    }

    private void initMap() {
        _factoryMap = Environment.protocols().getProtocolListenerMap();
    }

}
