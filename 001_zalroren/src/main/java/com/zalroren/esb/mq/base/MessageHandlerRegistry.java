/*
 * Keeps every MQListener that BaseMQ.initHandler creates, in a static table of Vectors keyed by
 * connection key, so they can all be shut down together. addHandler is synchronized and appends to
 * the key's list, creating the list on first use. closeHandlers shuts down each listener, empties
 * every list and clears the table.
 */
package com.zalroren.esb.mq.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* Store MQListener objects for a runtime instance
* in order that their closure can be
* achieved.
*
*/
public class MessageHandlerRegistry {
    private static Hashtable handlers = new Hashtable(10);

    public static synchronized void addHandler(String key,
                                  MQListener l)
                                  throws Exception {
        Vector hList = null;
        if (hasHandlers(key)) {
            hList = (Vector)handlers.get(key);
        } else {
            hList = new Vector();
        }
        hList.addElement(l);
        handlers.put(key, hList);
    }

    /**
     * Returns null for a key that has no handlers. countHandlers returns 0 in that case.
     */
    public static Vector getHandlers(String key) {
        return (Vector)handlers.get(key);
    }

    public static int countHandlers(String key) {
        int count = 0;
        if (hasHandlers(key)) {
            count = ((Vector)handlers.get(key)).size();
        }
        return count;
    }

    public static boolean hasHandlers(String key) {
        return handlers.containsKey(key);
    }

    public static void closeHandlers() {
        Vector vec;
        Enumeration vEnum = handlers.elements();
        MQListener l;
        while (vEnum.hasMoreElements()) {
            vec = (Vector)vEnum.nextElement();
            Enumeration mqEnum = vec.elements();
            while (mqEnum.hasMoreElements()) {
                l = (MQListener)mqEnum.nextElement();
                l.shutdown();
            }
            vec.removeAllElements();
        }
        handlers.clear();
        return;
    }
}
