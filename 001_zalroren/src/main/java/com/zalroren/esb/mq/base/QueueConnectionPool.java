/*
 * Holds started QueueConnections in a static table keyed by configuration key.
 * BaseMQ.openConnection stores one only when qUseConnectionPooling is YES, and
 * BaseMQ.getConnection reads it back. closeConnections closes each connection and empties the
 * table, while clearConnections empties it without closing anything.
 */
package com.zalroren.esb.mq.base;

import com.zalroren.base.core.ResSystem;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.QueueConnection;

/**
* Store MQ QueueConnection objects for a runtime instance
*
*/
public class QueueConnectionPool {
    private static Hashtable connections = new Hashtable(10);

    public static void putConnection(String key,
                              QueueConnection conn) {
        connections.put(key, conn);
    }

    public static QueueConnection getConnection(String key)
            throws Exception {
        QueueConnection qc = (QueueConnection)connections.get(key);
        // An unknown key throws instead of returning null, so callers check hasConnection first.
        if (qc == null) {
            throw new JMSException(
                "No Connection exists for key:" + key);
        }
        return qc;
    }

    public static boolean hasConnection(String key) {
        return connections.containsKey(key);
    }

    public static boolean isPoolingEnabled(String key) {
        return ResSystem.getConfig().getProperty(
                           key, "qUseConnectionPooling", "NO").
                           equalsIgnoreCase("YES");
     }

    public static void closeConnections() {
        Enumeration connEnum = connections.elements();
        QueueConnection conn;
        while (connEnum.hasMoreElements()) {
            try {
                conn = (QueueConnection)connEnum.nextElement();
                conn.close();
            } catch (JMSException closeX) {
                BaseMQ.logMessage("W", "MQBASE05",
                                      "QueueConnection close failure in" +
                                      " Connection pool shutdown", closeX);
            }
        }
        connections.clear();
        return;
    }

    public static void clearConnections() {
        connections.clear();
        return;
    }
}
