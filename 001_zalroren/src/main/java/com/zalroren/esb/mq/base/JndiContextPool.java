/*
 * Looks up JMS connection factories and queues in a JNDI directory for each configuration key, and
 * keeps each key's directory context in a static table. lookupConnectionFactory opens the context
 * and stores it, and lookupQueue reuses the stored context, so a key's factory must be looked up
 * before its queues. Each lookup tries the configured name first and then the same name prefixed
 * with "cn=". closeContexts closes and forgets every stored context, while clearContexts only
 * forgets them.
 */
package com.zalroren.esb.mq.base;

import com.zalroren.base.core.ResSystem;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.naming.Context;
import javax.naming.directory.InitialDirContext;

/**
* Store JNDI directory contexts created over the course of a runtime.
*
*/
public class JndiContextPool {
    /**
     * Maps each configuration key to the directory context opened by its last factory lookup.
     */
    private static Hashtable contexts = new Hashtable(10);

    public static QueueConnectionFactory lookupConnectionFactory(
                                                  String key)
                                                  throws Exception {
        InitialDirContext ir = createInitialContext(key);

        // Now lookup factory object.
        QueueConnectionFactory qcf = null;
        // The factory's directory name comes from qJNDIqcf and defaults to "ivtQCF".
        String objName = ResSystem.getConfig().getProperty(
                            key, "qJNDIqcf", "ivtQCF");
        try {
            qcf = (QueueConnectionFactory) ir.lookup(objName);
        } catch (Exception ex) {
            try {
                // A failed plain lookup is retried as a directory entry name, for example "ivtQCF"
                // then "cn=ivtQCF".
                objName = "cn=" + objName;
                qcf = (QueueConnectionFactory) ir.lookup(objName);
            } catch (Exception jndilookupx) {
                // The context is closed here because it has not yet been stored, and nothing else
                // would close it.
                ir.close();
                JMSException jex = new JMSException(
                    "Unable to retrieve the QCF object from JNDI");
                jex.setLinkedException(jndilookupx);
                throw jex;
            }
        }
        // Store the opened context for later closure when determined to
        // be no longer required.
        contexts.put(key, ir);
        return(qcf);
    }

    public static Queue lookupQueue(String key,
                                    String name)
                                    throws Exception {
        Queue queue = null;
        String queueName = null;
        Context ir = null;
        try {
            ir = (Context)contexts.get(key);
            // A name such as "REQ" that fails here is retried as "cn=REQ".
            queue = (Queue) ir.lookup(name);
        } catch (Exception ex) {
            try {
                queueName = "cn=" + name;
                queue = (Queue) ir.lookup(queueName);
            } catch (Exception jndilookupx) {
                JMSException jex = new JMSException(
                    "Unable to retrieve the Queue Name object from JNDI");
                jex.setLinkedException(jndilookupx);
                throw jex;
            }
        }
        return queue;
    }

    private static InitialDirContext createInitialContext(String key)
            throws Exception {

        InitialDirContext ic =null ;
        Hashtable env = new Hashtable(10);
        String jndiUrl = ResSystem.getConfig().getProperty(
                                      key, "qJNDIurl", "NONE");
        String jndiFactory = ResSystem.getConfig().getProperty(
                                      key, "qJNDIicf", "NONE");

        // "NONE" is the default for both settings, so either one left unset stops the lookup
        // before any context is created.
        if (jndiUrl.equals("NONE") || jndiFactory.equals("NONE")) {
            throw new JMSException(
                "Mandatory JNDIurl and/or JNDIicf values not set");
        }
        env.put(Context.INITIAL_CONTEXT_FACTORY, jndiFactory);
        env.put(Context.PROVIDER_URL, jndiUrl);
        // With REFERRAL set to "throw", a directory referral raises an exception instead of being
        // followed.
        env.put(Context.REFERRAL, "throw");

        try {
            ic = new InitialDirContext(env);
        } catch (Exception ce) {
            JMSException e = new JMSException(
                "Cannot create JNDI InitialContext");
            e.setLinkedException(ce);
            throw e;
        }
        return ic;
    }

    public static boolean isJndiEnabled(String key) {
        return ResSystem.getConfig().getProperty(
                           key, "qUseJNDI", "NO").
                           equalsIgnoreCase("YES");
     }

    public static void closeContexts() {
        Enumeration ctxEnum = contexts.elements();
        Context ctx;
        while (ctxEnum.hasMoreElements()) {
            try {
                ctx = (Context)ctxEnum.nextElement();
                ctx.close();
            } catch (Exception closeX) {
                BaseMQ.logMessage("W", "MQBASE06",
                                      "Context close failure in Context" +
                                      " pool shutdown", closeX);
            }
        }
        contexts.clear();
        return;
    }

    public static void clearContexts() {
        contexts.clear();
        return;
    }
}
