/*
 * Keeps named pools of QueueSessions in a static map shared by the whole JVM. Each pool is a
 * Vector whose element 0 is the config section used to open its sessions; the later elements are
 * idle sessions. initPools builds the pools from config. getSession takes the oldest idle session,
 * first adding one when few remain, and returnSession puts a session back at the end. Every change
 * goes through performOperation, which is synchronized on the class so callers on different
 * threads do not interleave.
 */
package com.zalroren.esb.mq.base;

import com.zalroren.base.core.ResSystem;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.QueueSession;

public class SessionPool
{
    /**
     * Maps each pool id to its pool Vector.
     */
    private static Hashtable sessionPools = new Hashtable(10);

    private static final int OP_GET = 0;

    private static final int OP_RETURN = 1;

    private static final int OP_ADD_SESSION = 2;

    private static final int OP_CLOSE_ALL = 3;

    private static final int OP_CLEAR = 4;

    /**
     * Opens one session on the connection for the pool's config section and appends it to the
     * pool. Sessions are transacted unless qTransact is set to something other than YES. Called
     * only from inside performOperation, which holds the lock.
     */
    private static void addSession(String sessionPoolId) throws Exception
    {
        // element 0 of each pool holds its config section.
        Vector connectionPool = (Vector)sessionPools.get(sessionPoolId);
        connectionPool.addElement(QueueConnectionPool.getConnection((String)(connectionPool.elementAt(0))).createQueueSession(ResSystem.getConfig().getProperty((String)(connectionPool.elementAt(0)), "qTransact", "YES").equalsIgnoreCase("YES"), QueueSession.AUTO_ACKNOWLEDGE));
        sessionPools.put(sessionPoolId, connectionPool);
    }

    public static void initPools(String aConfigSection) throws Exception
    {
        String sessionPoolId = null;
        int poolSize;

        // Reads SessionPool_1, SessionPool_2 and so on until a key is missing. Setting i to -1
        // makes the next increment give 0, which ends the loop. Example: with SessionPool_1 and
        // SessionPool_2 set and SessionPool_3 absent, two pools are read; any gap in the numbering
        // ends the scan.
        for (int i = 1; i > 0; i++)
        {
            sessionPoolId = "SessionPool_".concat(String.valueOf(i));
            sessionPoolId = ResSystem.getConfig().getProperty(aConfigSection, sessionPoolId, "");

            if (sessionPoolId.equals(""))
                i = -1;
            else
            {
                // The size comes from the pool's own section, while the connection comes from
                // aConfigSection. A pool of size 0 is not created, but the scan carries on.
                poolSize = Integer.parseInt(ResSystem.getConfig().getProperty(sessionPoolId, "qSessions", "0"));

                if (poolSize > 0)
                {
                    Vector connectionPool = new Vector();
                    connectionPool.addElement(aConfigSection);
                    sessionPools.put(sessionPoolId, connectionPool);

                    while (poolSize > 0)
                    {
                        performOperation(OP_ADD_SESSION, sessionPoolId, null);
                        poolSize--;
                    }
                }
            }
        }
    }

    /**
     * The pool must already exist (see hasPool), or the lookup in performOperation fails.
     */
    public static QueueSession getSession(String sessionPoolId) throws Exception
    {
        // will return a QueueSession.
        return performOperation(OP_GET, sessionPoolId, null);
    }

    public static boolean hasPool(String sessionPoolId)
    {
        return sessionPools.containsKey(sessionPoolId);
    }

    public static boolean isPoolingEnabled(String sessionPoolId)
    {
        return ResSystem.getConfig().getProperty(sessionPoolId, "qUseSessionPooling", "NO").equalsIgnoreCase("YES");
    }

    public static void returnSession(String sessionPoolId, QueueSession aQS) throws Exception
    {
        performOperation(OP_RETURN, sessionPoolId, aQS);
    }

    /**
     * Exceptions are swallowed, so callers get no sign of a failure.
     */
    public static void closeAllSessions()
    {
        try
        {
            performOperation(OP_CLOSE_ALL, null, null);
        }
        catch (Exception e) {}
    }

    public static void clearPools()
    {
        try
        {
            performOperation(OP_CLEAR, null, null);
        }
        catch (Exception e) {}
    }

    private static synchronized QueueSession performOperation(int operationId, String sessionPoolId, QueueSession aQueueSession) throws Exception
    {
        QueueSession currentSession = null;
        Vector connectionPool;
        Object item = null;

        switch (operationId)
        {
            case OP_GET :
                {
                    connectionPool = (Vector)sessionPools.get(sessionPoolId);

                    // The size counts element 0, so the test means at most qMinimumThreshold idle
                    // sessions remain. Example with the default threshold of 1: a Vector of size 2
                    // holds one idle session, so one session is added before taking, and one idle
                    // session is left.
                    if (connectionPool.size() <= (Integer.parseInt(ResSystem.getConfig().getProperty(sessionPoolId, "qMinimumThreshold", "1")) + 1))
                    {
                        BaseMQ.logMessage("I", "MQBASE11", "Minimum threshhold of QueueSession pool exceeded for: " + sessionPoolId + " - adding new session", null);
                        addSession(sessionPoolId);
                        connectionPool = (Vector)sessionPools.get(sessionPoolId);
                    }

                    // Element 1 is the oldest idle session, because returned sessions are appended
                    // at the end.
                    currentSession = (QueueSession)connectionPool.elementAt(1);
                    connectionPool.removeElementAt(1);
                    sessionPools.put(sessionPoolId, connectionPool);
                }
                break;

            case OP_RETURN :
                {
                    connectionPool = (Vector)sessionPools.get(sessionPoolId);
                    // Appended at the end, so sessions are handed out in the order they came back.
                    connectionPool.addElement(aQueueSession);
                    sessionPools.put(sessionPoolId, connectionPool);
                }
                break;

            case OP_ADD_SESSION :
                addSession(sessionPoolId);
                break;

            case OP_CLOSE_ALL :
                Enumeration pools = sessionPools.elements();

                while (pools.hasMoreElements())
                {
                    // for each pool find the active sessions and close them.
                    connectionPool = (Vector)pools.nextElement();
                    Enumeration sessions = connectionPool.elements();
                    sessions.nextElement(); // do not process pool core information.

                    while (sessions.hasMoreElements())
                    {
                        QueueSession pooledSession = (QueueSession)sessions.nextElement();

                        try
                        {
                            // A close failure is reported, and the loop goes on with the next
                            // session.
                            pooledSession.close();
                        }
                        catch (JMSException jme)
                        {
                            ResSystem.getLog().reportException(jme, "BaseMQ::shutdownSessions [warning: session close failure.]");
                        }
                    }

                    connectionPool.removeAllElements();
                }

                // After this the map is empty, so getSession fails for every id until initPools
                // runs again.
                sessionPools.clear();
                break;

            case OP_CLEAR :
                Enumeration sessionPoolsEnum = sessionPools.elements();

                // empty each pool without closing its sessions.
                while (sessionPoolsEnum.hasMoreElements())
                    ((Vector)sessionPoolsEnum.nextElement()).removeAllElements();

                // Unlike OP_CLOSE_ALL, this leaves the removed sessions open.
                sessionPools.clear();
                break;
        }

        return currentSession;
    }
}
