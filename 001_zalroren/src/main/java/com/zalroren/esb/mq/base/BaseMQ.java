/*
 * Wraps IBM MQ's JMS classes so that callers can send, and send-and-wait, messages for a
 * configuration block named by a key, with every setting read from ResSystem's config. getSession
 * takes a session from SessionPool, or creates one on a connection from getConnection;
 * openConnection builds the factory from JNDI or directly, starts the connection and, when pooling
 * is on, stores it in QueueConnectionPool. sendMessage sends one message. sendReceiveMessage sends
 * a request, commits if the session is transacted, then waits on a receiver filtered by
 * correlation or message id and returns the reply bytes. closeSession undoes getSession, and
 * closePools and clearPools close or forget the shared static pools.
 */
package com.zalroren.esb.mq.base;

import com.ibm.mq.MQC;
import com.ibm.mq.jms.MQQueue;
import com.ibm.mq.jms.MQQueueConnectionFactory;
import com.ibm.mq.jms.MQQueueSender;
import com.ibm.mq.jms.services.ConfigEnvironment;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.base.util.TraceLog;
import com.zalroren.esb.base.ListenerProcessor;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * A wrapper for the com.ibm.mq JMS package handling connections, sessions,
 * queues and the sending and receiving of messages.
 *
 */
public class BaseMQ {
    public final static String DEFAULT_QUEUE_NAME =
                                             "SYSTEM.DEFAULT.LOCAL.QUEUE";
    /**
     * Created on first use by getTraceLog and then kept for the life of this BaseMQ instance.
     */
    private TraceLog traceLog = null;
    /**
     * The connection each session was opened on when connection pooling is off; closeSession
     * closes it with the session.
     */
    private static final Map sessionConnections = Collections.synchronizedMap(new HashMap());

    /**
     * A BytesMessage's body is passed through raw; a text message's bytes come from its text in
     * the platform default charset.
     */
    protected byte[] getMessageBytes(Message msg)
                                            throws Exception {
        if (msg instanceof BytesMessage) {
            // The whole body is read in one call into an array sized from getBodyLength, cast down
            // to int.
            byte[] body = new byte[(int) ((BytesMessage)msg).getBodyLength()];
            ((BytesMessage)msg).readBytes(body);
            ((BytesMessage)msg).reset();
            return body;
        }
        // Any other message type goes through readMessageText, which throws for types other than
        // TextMessage.
        String messageData = readMessageText(msg);
        return messageData.getBytes();
    }

    /**
     * Returns a TextMessage's text, or a BytesMessage's body decoded with the platform default
     * charset. Any other message type throws.
     */
    protected String readMessageText(Message orgMsg)
                                            throws Exception {
        String text = "";
        if (orgMsg instanceof TextMessage) {
            text = ((TextMessage)orgMsg).getText();
        } else if (orgMsg instanceof BytesMessage) {
            // The body is copied in 1000-byte chunks because its length is not asked for on this
            // path.
            byte[] readBuffer = new byte[1000];
            int noRead;
            ByteArrayOutputStream bufferData =
                              new ByteArrayOutputStream();
            // The loop ends on the first short read. For example, a 2500-byte body reads 1000,
            // 1000 and then 500. A 2000-byte body reads 1000 and 1000, then gets -1 at end of body
            // and stops.
            do {
                noRead = ((BytesMessage)orgMsg).readBytes(
                           readBuffer, readBuffer.length);
                if (noRead > 0)
                    bufferData.write(readBuffer, 0, noRead);
            } while (noRead == readBuffer.length);
            ((BytesMessage)orgMsg).reset();
            text = new String(bufferData.toByteArray());
        } else {
            throw new Exception ("Unsupported MQ Message type");
        }
        return text;
    }

    /**
     * The listener is registered before initialise runs. It therefore stays in the registry, and
     * closePools shuts it down, even when initialise throws. The method returns true or throws.
     */
    protected boolean initHandler (
            String connectKey,
            ListenerProcessor procObj,
            String key) throws Exception {
        MQListener l = new MQListener();
        MessageHandlerRegistry.addHandler(connectKey, l);
        l.initialise(connectKey, procObj, key);
        return true;
    }

    /**
     * Starts from the current time in milliseconds as decimal text and appends random ints until
     * the text is longer than numberOfDigits, then cuts it to exactly that length. For example,
     * with 24 and a 13-character time, one 10-character int gives 23 characters, which is still
     * not over 24, so a second int is appended before the cut. An appended int can be negative, so
     * a '-' can appear among the digits.
     */
    private String createUniqueId(int numberOfDigits) {
        String uniqueId = String.valueOf(System.currentTimeMillis());
           Random rnd = new Random();
           while (uniqueId.length() <= numberOfDigits) {
             uniqueId += String.valueOf(rnd.nextInt());
           }
           uniqueId = uniqueId.substring(0,numberOfDigits);
           return uniqueId;
    }

    /**
     * Writes the header part of the message's toString to the trace log. After it comes the data
     * chosen by the TraceData setting: NONE adds nothing; JMS adds the rest of the toString text;
     * ASCII or HEX adds rawData, or the message text when rawData is null. Any exception is
     * swallowed, so tracing never breaks a send or a receive.
     */
    protected void traceMessage(String traceLogName,
                                Message msg,
                                String rawData) {
        try {
            StringBuffer logData =
                        new StringBuffer(traceLogName + "\n");
            int linePos = 0;
            // Log the header part of the standard JMS toString output,
            // up to the end of the "Integer encoding:" line.
            String jmsText = msg.toString();
            // When the marker is absent, indexOf gives -1 and no header is written. JMS mode then
            // appends the whole toString, from index -1 + 1 = 0.
            linePos = jmsText.indexOf("Integer encoding:");
            if (linePos > 0) {
                linePos = jmsText.indexOf("\n", linePos + 1);
                if (linePos > 0) {
                    logData.append (
                           jmsText.substring(0, linePos - 1) + "\n");
                }
            }

            // Read from the "MQ Trace Log" section, not from the connection's key. A value other
            // than NONE, JMS, ASCII or HEX writes only the "JMS Data:" heading and a newline.
            String dType = ResSystem.getConfig().getProperty(
                                                    "MQ Trace Log",
                                                    "TraceData",
                                                    "NONE");
            if (!dType.equalsIgnoreCase("NONE")) {
                logData.append(
                    "\nJMS Data:\n" );
                // Either the remaining JMS text, or the message data
                // (read from the message if not supplied) as ASCII or HEX
                if (dType.equalsIgnoreCase("JMS")) {
                    logData.append(jmsText.substring(linePos + 1));
                } else {
                    if (rawData == null) {
                        // Reading the text here also rewinds a BytesMessage, so the caller can
                        // still read it afterwards.
                        rawData = readMessageText(msg);
                    }
                    if (dType.equalsIgnoreCase("ASCII")) {
                        logData.append(rawData);
                    } else if (dType.equalsIgnoreCase("HEX")) {
                        logData.append(StringFunctions.toHexadecimalString(
                                                 rawData.getBytes(),
                                                 0,
                                                 rawData.length()));
                    }
                    logData.append("\n");
                }
            }
            // The log copy uses CRLF line ends. The console echo below keeps the plain LF text.
            getTraceLog().bulkNote(
                StringFunctions.replaceAll(logData.toString(), "\n", "\r\n"));
            if (getTraceLog().echoToSystem()) {
                System.out.println(logData.toString());
            }
        } catch (Exception traceWarn) {
            // Trace failure is not considered critical and hence
            // no exception reporting occurs
        }
    }

    /**
     * Synchronized with openConnection, so a pooled connection is opened once. When pooling is off
     * every call opens a new connection.
     */
    protected static synchronized QueueConnection getConnection (String key)
                                    throws Exception {
        // Determine whether a MQ connection is already open for the
        // configuration block reference (key)
        QueueConnection conn;
        if (!QueueConnectionPool.hasConnection(key)) {
            conn = openConnection(key);
        } else {
            // The pool's getConnection throws if the key has no entry. The hasConnection check
            // above, made under this method's lock, decides which branch runs.
            conn = QueueConnectionPool.getConnection(key);
        }
        return conn;
    }

    /**
     * Every call resets the heading prefix to 100 '=' characters, a CRLF and "MQSeries Trace".
     */
    private TraceLog getTraceLog()  {
        if (traceLog == null) {
            traceLog = new TraceLog(
                ResSystem.getConfig(), "MQ Trace Log");
        }
        traceLog.setStandardHeadingPrefix(
            StringFunctions.replicate('=', 100)
             + "\r\nMQSeries Trace");
        return traceLog;
    }

    /**
     * Any failure, including one from applyQueueProperties, is rethrown as a JMSException whose
     * message names the queue.
     */
    protected Queue createQueue (
            QueueSession qs,
            String key,
            String qName) throws Exception {
        Queue q = null;
        try {
            // With JNDI on, the queue is looked up through the context that JndiContextPool stored
            // when the connection factory was looked up for this key.
            if (JndiContextPool.isJndiEnabled(key)) {
                // Look the queue up from JNDI
                q = JndiContextPool.lookupQueue(key, qName);
            } else {
                // Create the queue directly
                q = qs.createQueue(qName);
            }
            // Load extra properties.
            applyQueueProperties(key, q );
        } catch (Exception e) {
            throw new JMSException(e.getMessage() +
                        " (Queue=" + qName + ")");
        }
        return q;
    }

    /**
     * When correlation is on, the selector matches replies carrying the id sent. In the message-id
     * mode the reply's correlation id is matched against the sent message id, which relies on the
     * pass-msg-id report option set in sendReceiveMessage. This must run after send, because the message
     * id exists only once the message has been sent.
     */
    private QueueReceiver createReceiver (String key, Message sendMsg, Queue q, QueueSession qs)
            throws Exception {
        QueueReceiver qr = null;
        try {
            if (useCorrelationId(key)) {
                qr = qs.createReceiver(q,
                     "JMSCorrelationID='" +
                        sendMsg.getJMSCorrelationID() +
                        "'");
            } else if (useMessageId(key)) {
                qr = qs.createReceiver(q,
                     "JMSCorrelationID='" +
                        sendMsg.getJMSMessageID() +
                        "'");
            } else {
                // With neither option set, the receiver takes the next message on the queue,
                // whatever its correlation id.
                qr = qs.createReceiver(q);
            }
        } catch (JMSException e) {
            // Only JMSException is rewrapped with the queue name. Other exceptions pass through
            // unchanged.
            throw new JMSException (e.getMessage() +
                            " (Receive Queue=" + q.getQueueName() + ")");
        }
        return qr;
    }

    private QueueSender createSender (Queue q, QueueSession qs) throws Exception {
        QueueSender qSender = null;
        try {
            qSender = qs.createSender(q);
        } catch (JMSException e) {
            throw new JMSException(e.getMessage() +
                        " (Send Queue=" + q.getQueueName() + ")");
        }
        return qSender;
    }

    protected QueueSession createSession(String key,
                                         QueueConnection conn)
                                         throws Exception {
        // The session is transacted unless qTransact is set to something other than YES. JMS
        // ignores the acknowledge mode for transacted sessions.
        return conn.createQueueSession(
                  ResSystem.getConfig().getProperty(
                        key, "qTransact", "YES").equalsIgnoreCase("YES"),
                  Session.AUTO_ACKNOWLEDGE);
    }

    protected QueueSession getSession(String key) throws Exception {
        QueueSession sess;
        // A pooled session needs no connection bookkeeping here. SessionPool owns it until
        // closeSession returns it.
        if (SessionPool.hasPool(key)) {
            sess = SessionPool.getSession(key);
        } else {
            QueueConnection conn = getConnection(key);
            sess = createSession(key, conn);
            // A pooled connection is shared, so it is not recorded. Only a private connection gets
            // tied to its session, so that closeSession can close it.
            if (!QueueConnectionPool.isPoolingEnabled(key)) {
                sessionConnections.put(sess, conn);
            }
        }
        return sess;
    }

    /**
     * Defaults are port 1414, transport type 1 and CCSID 1386. A non-numeric config value throws
     * NumberFormatException. The settings are applied only to a factory not found through JNDI.
     */
    private static QueueConnection createConnection(String key)
                                                throws Exception {
        // The factory comes from JNDI when qUseJNDI is YES, otherwise it is a new
        // MQQueueConnectionFactory.
        QueueConnectionFactory qcf = createConnectionFactory(key);

        String qManager = ResSystem.getConfig().getProperty(
                       key, "qMgr", "");
        String qMgrHost = ResSystem.getConfig().getProperty(
                       key, "qMgrHost", "");
        int qMgrPort = Integer.parseInt(ResSystem.getConfig().getProperty(
                       key, "qMgrPort", "1414"));
        int qMgrTransportType = Integer.parseInt(ResSystem.getConfig().getProperty(
                       key, "qMgrTransportType", "1"));
        String qMgrChannelName = ResSystem.getConfig().getProperty(
                       key, "qMgrChannelName", "");
        int qCcsid = Integer.parseInt(ResSystem.getConfig().getProperty(
                       key, "qCCSID", "1386"));

        // A factory from JNDI keeps the settings the directory gave it.
        if (!JndiContextPool.isJndiEnabled(key)) {
            ((MQQueueConnectionFactory)qcf).setQueueManager(qManager);
            ((MQQueueConnectionFactory)qcf).setHostName(qMgrHost.length() == 0
                                                       ? null
                                                       : qMgrHost);
            ((MQQueueConnectionFactory)qcf).setPort(qMgrPort);
            ((MQQueueConnectionFactory)qcf).setTransportType(qMgrTransportType);
            ((MQQueueConnectionFactory)qcf).setChannel(qMgrChannelName);
            ((MQQueueConnectionFactory)qcf).setCCSID(qCcsid);
        }
        // A durable subscriber's connection carries the client id.
        String qClientId = ResSystem.getConfig().getProperty(key, "qClientID", "");
        // Unlike the settings above, the client id is applied whether or not the factory came from
        // JNDI.
        if (qClientId.length() > 0)
            ((MQQueueConnectionFactory)qcf).setClientID(qClientId);

        // The connection is returned unstarted. openConnection starts it.
        return qcf.createQueueConnection();
    }

    /**
     * Returns null when the key already has a pooled connection. getConnection checks first, so it
     * never receives that null.
     */
    protected static synchronized QueueConnection openConnection(String key)
                                        throws Exception {
        QueueConnection qc = null;
        // Start MQ tracing if enabled
        if (ResSystem.getConfig().getProperty(key, "qEnableTracing", "NO")
                             .equalsIgnoreCase("YES")) {
            // MQ tracing is started on every call for a key with qEnableTracing set to YES, before
            // any connection is made.
            ConfigEnvironment.start();
        }

        // If key (config tag) has not been used to open
        // a connection yet, open the connection, and store.
        if (!QueueConnectionPool.hasConnection(key)) {
            qc = createConnection(key);
            // A JMS connection delivers nothing to receivers until it is started. That is why it
            // is started before any session or receiver uses it.
            qc.start();
            // Session pools are set up only when connection pooling is also on. Without pooling,
            // the connection is not stored, and each call opens a new one.
            if (QueueConnectionPool.isPoolingEnabled(key)) {
                QueueConnectionPool.putConnection(key, qc);
                if (SessionPool.isPoolingEnabled(key)) {
                    SessionPool.initPools(key);
                }
            }
            // Report connection configuration that has been used
            logMessage("I", "MQBASE01",
                    "Connection properties for: " + key + " " +
                     ResSystem.getConfig().getSection(key).toString(),
                     null);
        }
        return qc;
    }

    protected boolean isTraceActive() {
        return ResSystem.getConfig().getProperty(
          "MQ Trace Log", "TraceActive", "NO").equalsIgnoreCase("YES");
    }

    /**
     * If both this and qUseMessageID are YES, correlation-id matching wins in both
     * sendReceiveMessage and createReceiver.
     */
    private boolean useCorrelationId(String key) {
        return ResSystem.getConfig().getProperty(
                      key, "qUseCorrelID", "NO").equalsIgnoreCase("YES");
    }

    private boolean useMessageId(String key) {
        return ResSystem.getConfig().getProperty(
                      key, "qUseMessageID", "NO").equalsIgnoreCase("YES");
    }

    private boolean useDistinctProperties(String key) {
        return ResSystem.getConfig().getProperty(
                      key, "qUseDistinctProperties",
                      "NO").equalsIgnoreCase("YES");
    }

    /**
     * Levels "E" and "W" add the exception's message to the logged text. Only "E" also reports the
     * exception, and any JMS linked exception, using the original text. Other levels log the text
     * alone. A failure inside logging is swallowed.
     */
    public static void logMessage(String rLevel, String code,
                                  String text, Exception e) {
        try {
            // Report message
            String msgText = text;
            if (rLevel.equals("E") || rLevel.equals("W")) {
                // Report the exception that prompted the message
                if (e != null) {
                    msgText += " [" + e.getMessage() + "].";
                    if (rLevel.equals("E")) {
                        ResSystem.getLog().reportException(e, text);
                        if (e instanceof JMSException) {
                            Exception jmse = ((JMSException)e).
                                                getLinkedException();
                            if (jmse != null) {
                                ResSystem.getLog().
                                    reportException(jmse, text +
                                        " JMS linked exception:");
                            }
                        }
                    }
                }
            }
            ResSystem.getLog().note(rLevel, code, msgText);
        } catch (Exception logFault) {
            // A logging failure is not considered to be fatal.
        }
    }
    /**
     * Closes the connection directly. It does not remove it from QueueConnectionPool, so a pooled
     * entry for the key stays in the table.
     */
    protected void closeConnection (
                           String key,
                           QueueConnection qc) throws Exception {
        qc.close();
    }

    protected void closeSession (
                           String key,
                           QueueSession qs) throws Exception {
        if (SessionPool.hasPool(key)) {
            SessionPool.returnSession(key, qs);
        } else {
            qs.close();
            // Removing the entry means a session's private connection is closed at most once.
            // Sessions made while pooling was on have no entry, and their connection stays open.
            QueueConnection conn = (QueueConnection) sessionConnections.remove(qs);
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Never commits. On a transacted session (qTransact defaults to YES), the message is delivered
     * only when the caller commits the session.
     */
    protected void sendMessage(String key,
                               Message sendMsg,
                           QueueSession qs,
                           String sendQueueName ) throws Exception {
        QueueSender qSender = null;
        try {
            Queue sendQueue = createQueue(qs, key, sendQueueName);
            qSender = createSender(sendQueue, qs);
            if (useDistinctProperties(key)) {
               // Takes the qAsynProperties list. sendReceiveMessage uses qSynProperties instead.
               applySenderProperties(key, qSender, false);
            }
            // Send message to queue.
            if (ResSystem.isDevelopment()) {
                DebuggingLog.printError("BaseMQ - start to send a " +
                                            "message to MQ.");
            }
            qSender.send(sendMsg);
            if (ResSystem.isDevelopment()) {
                DebuggingLog.printError("BaseMQ - end of sending a " +
                                                 "message to MQ.");
            }
            if (isTraceActive()) {
            	traceMessage("BaseMQ:send()", sendMsg, null);
            }
        } finally {
            try {
                // A close failure is logged as a warning, so it never hides an exception thrown by
                // the send.
                if (qSender != null) qSender.close();
            } catch (JMSException closeX) {
                logMessage("W", "MQBASE02",
                    "QueueSender close failure in send", closeX);
            }
        }
    }

    protected byte[] sendReceiveMessage(String key,
    	                         Message sendMsg,
                                 QueueSession qs,
                                 String sendQueueName,
                                 String receiveQueueName,
                                 long msgTimeout ) throws Exception {
        QueueSender qSender = null;
        QueueReceiver qr = null;
        byte[] response = null;
        try {
            Queue sendQueue = createQueue(qs, key, sendQueueName);
            Queue receiveQueue = createQueue(qs, key, receiveQueueName);
            // Prepare the sending message
            qSender = createSender(sendQueue, qs);
            // The reply-to queue tells the receiving side where to put its answer, and it is the
            // same queue the receiver below listens on.
            sendMsg.setJMSReplyTo(receiveQueue);
            if (useCorrelationId(key)) {
                // A fresh 24-character id is set, and the report option asks the replier to copy
                // the request's correlation id into the reply, which createReceiver's selector
                // then matches.
                sendMsg.setJMSCorrelationIDAsBytes
                    (createUniqueId(24).getBytes());
                sendMsg.setIntProperty
                    ("JMS_IBM_Report_Pass_Correl_ID",
                     MQC.MQRO_PASS_CORREL_ID);
            } else if (useMessageId(key)) {
                // Asks the replier to put the request's message id into the reply's correlation id
                // field.
                sendMsg.setIntProperty
                    ("JMS_IBM_Report_Pass_Msg_ID",
                     MQC.MQRO_PASS_MSG_ID);
            }
            // Load extra properties from the configuration values.
            if (useDistinctProperties(key)) {
               applySenderProperties(key, qSender, true);
            }
            // Send message to queue.
            if (ResSystem.isDevelopment()) {
                DebuggingLog.printError("BaseMQ - start to send a message " +
                                                "to MQ.");
            }
            qSender.send(sendMsg);
            // A transacted session delivers the request only once it is committed.
            if (qs.getTransacted()) {
                // Without this commit, a transacted request would stay unseen by the replier, and
                // the receive below would time out.
                qs.commit();
            }
            if (ResSystem.isDevelopment()) {
                DebuggingLog.printError("BaseMQ - end of sending a message " +
                                                 "to MQ.");
            }
            if (isTraceActive()) {
            	traceMessage("BaseMQ::sendReceive(send)", sendMsg, null);
            }
             // Create a queue receiver to receive replies.
            qr = createReceiver(key, sendMsg, receiveQueue, qs);
             // Receive the reply message.
            Message replyMsg = qr.receive(msgTimeout);
             // Check msg is a valid one.
            if (replyMsg != null) {
                if (qs.getTransacted()) {
                    // Commits the receipt so that the reply is taken off the queue. Without it,
                    // closing a transacted session would roll the reply back onto the queue.
                    qs.commit();
                }
                response = getMessageBytes(replyMsg);
                if (ResSystem.isDevelopment()) {
                	DebuggingLog.printError("BaseMQ - received a message".
                                                        concat(" from MQ."));
                }
                if (isTraceActive()) {
                	// The trace header comes from the request message, and the reply's bytes are
                	// passed as the data to log.
                	traceMessage("BaseMQ::sendReceive(receive)",
                               sendMsg, new String(response));
                }
            } else {
               // A timeout surfaces as a JMSException, so the method returns only a non-null
               // response.
               throw new JMSException("Timeout getting response");
            }
        } finally {
            try {
                if (qSender != null) {
                	qSender.close();
                }
            } catch (JMSException closeX) {
                logMessage("W", "MQBASE03",
                  "QueueSender close failure in sendReceive", closeX);
            }
            try {
                if (qr != null) {
                	qr.close();
                }
            } catch (JMSException closeX) {
                logMessage("W", "MQBASE04",
                  "QueueReceiver close failure in sendReceive", closeX);
            }
        }
        return response;
    }

    private static QueueConnectionFactory createConnectionFactory(String key)
                                                throws Exception {
        QueueConnectionFactory qcf = null;
        // If enabled, use JNDI to lookup the connection factory from a
        // directory
        if (JndiContextPool.isJndiEnabled(key)) {
            // Opens a directory context for the key and stores it in JndiContextPool for the later
            // queue lookups.
            qcf = JndiContextPool.lookupConnectionFactory(key);
        } else {
            qcf = new MQQueueConnectionFactory();
        }
        return qcf;
    }

    /**
     * qProperties is a whitespace-separated list of name and value pairs. For example, "CCSID 1208
     * Priority 5" calls setCCSID(1208) and then setPriority(5). An unknown name is skipped, and
     * the value after it is then read as the next name. A name with no value after it throws, and
     * a non-numeric value throws NumberFormatException.
     */
    private void applyQueueProperties(String key, Queue qNode)
            throws Exception {
        String qProperties = ResSystem.getConfig().getProperty(
                                             key, "qProperties", "");
        StringTokenizer stProperties = new StringTokenizer(qProperties);
        while (stProperties.hasMoreElements()) {
            String stProperty = (String) stProperties.nextElement();
            if (stProperty.equalsIgnoreCase("CCSID")) {
                ((MQQueue)qNode).setCCSID
                    (Integer.parseInt((String) stProperties.nextElement()));
            } else if (stProperty.equalsIgnoreCase("Encoding")) {
                ((MQQueue)qNode).setEncoding
                    (Integer.parseInt((String) stProperties.nextElement()));
            } else if (stProperty.equalsIgnoreCase("Expiry")) {
                ((MQQueue)qNode).setExpiry
                    (Integer.parseInt((String) stProperties.nextElement()));
            } else if (stProperty.equalsIgnoreCase("Persistence")) {
                ((MQQueue)qNode).setPersistence
                    (Integer.parseInt((String) stProperties.nextElement()));
            } else if (stProperty.equalsIgnoreCase("Priority")) {
                ((MQQueue)qNode).setPriority
                    (Integer.parseInt((String) stProperties.nextElement()));
            } else if (stProperty.equalsIgnoreCase("TargetClient")) {
                ((MQQueue)qNode).setTargetClient
                    (Integer.parseInt((String) stProperties.nextElement()));
            }
        }
    }

    /**
     * Uses the same name-and-value format as applyQueueProperties. synch picks qSynProperties for
     * sendReceiveMessage and qAsynProperties for sendMessage. TimeToLive is parsed as an int, so
     * it cannot exceed Integer.MAX_VALUE milliseconds.
     */
    private void applySenderProperties(String key,
                    QueueSender qs, boolean synch) throws Exception {
        String qProperties = "";
        if (synch) {
            qProperties = ResSystem.getConfig().getProperty(
                                key, "qSynProperties", "");
        } else {
            qProperties = ResSystem.getConfig().getProperty(
                                key, "qAsynProperties", "");
        }
        StringTokenizer stProperties = new StringTokenizer(qProperties);
        while (stProperties.hasMoreElements()) {
            String stProperty = (String) stProperties.nextElement();
            if (stProperty.equalsIgnoreCase("Priority")) {
                ((MQQueueSender)qs).setPriority
                       (Integer.parseInt((String) stProperties.nextElement()));
            } else if (stProperty.equalsIgnoreCase("DeliveryMode")) {
                ((MQQueueSender)qs).setDeliveryMode
                       (Integer.parseInt((String) stProperties.nextElement()));
            } else if (stProperty.equalsIgnoreCase("TimeToLive")) {
                ((MQQueueSender)qs).setTimeToLive
                       (Integer.parseInt((String) stProperties.nextElement()));
            }
        }
    }

    /**
     * Sessions are closed before their connections. Listeners are shut down last, after the
     * connections are already closed.
     */
    protected static void closePools(){
        SessionPool.closeAllSessions();
        JndiContextPool.closeContexts();
        QueueConnectionPool.closeConnections();
        MessageHandlerRegistry.closeHandlers();
        return;
    }

    /**
     * Forgets the pooled sessions, contexts and connections without closing them. The listener
     * registry is left untouched.
     */
    protected static void clearPools(){
        SessionPool.clearPools();
        JndiContextPool.clearContexts();
        QueueConnectionPool.clearConnections();
        return;
    }

}
