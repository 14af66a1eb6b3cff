/*
 * Receives JMS messages from a configured queue or topic, hands each body to a ListenerProcessor,
 * sends any returned string as a reply and commits, timing each stage through the processor's
 * statistics. initialise must run first: it reads config, opens the processor and registers this
 * object as the consumer's listener. Each onMessage overwrites the header fields with the current
 * message, so they hold only the message being handled. Retry counts and maxRetries are static and
 * shared by every listener in the JVM; they limit how often a transacted message is redelivered.
 * shutdown closes the receiver, the processor and then the session.
 */
package com.zalroren.esb.mq.base;

import com.ibm.mq.MQC;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.esb.base.ListenerProcessor;

import java.util.Hashtable;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;

public class MQListener
        extends BaseMQ
        implements MessageListener
{
    /**
     * Config section named in initialise; the reply queue settings are read from it again for each
     * reply.
     */
    private String configSection = null;
    private MessageConsumer receiver = null;
    private Destination replyTo = null;
    private QueueSession session = null;
    /**
     * An empty name, the default, turns off error-queue routing.
     */
    private String errorQueueName = null;
    private ListenerProcessor processor = null;
    private String correlationId = null;
    private String messageId = null;
    private int priority = 0;
    private String messageBody = null;
    /**
     * These hold the IBM report-option properties of the current message, or -1 when the message
     * does not carry them.
     */
    private int passCorrelId = -1;
    private int passMessageId = -1;
    private String listenerName = null;
    /**
     * Static, so the value from the most recently initialised listener applies to every listener.
     */
    private static int maxRetries = 0;
    /**
     * Maximum message age in ms, measured from the JMS timestamp; 0 or less turns the expiry check
     * off.
     */
    private static int clientExpiryMs = 0;

    // Number of processing attempts per message ID. Once the count reaches
    // maxRetries the transaction is rejected and the message is sent to the
    // error queue.
    private static Hashtable retryCounts = new Hashtable(10);
    private static final String ERROR_QUEUE_SECTION = "MQ ErrorQueue";

    /**
     * The reply takes the request's correlation ID when pass-correl-id was asked for, otherwise
     * the request's message ID when pass-msg-id was asked for, and otherwise no correlation ID is
     * set. The request's priority is copied, and the body is written with the platform default
     * charset.
     */
    private Message createReplyMessage(String message) throws Exception
    {
        BytesMessage returnMessage = session.createBytesMessage();

        if (passCorrelId == MQC.MQRO_PASS_CORREL_ID)
            returnMessage.setJMSCorrelationID(correlationId);
        else if (passMessageId == MQC.MQRO_PASS_MSG_ID)
            returnMessage.setJMSCorrelationID(messageId);

        returnMessage.setJMSPriority(priority);
        returnMessage.writeBytes(message.getBytes());

        return returnMessage;
    }

    /**
     * Refuses a message only when its count has reached maxRetries, and then drops the entry from
     * the map. Example with maxRetries 2: the first delivery has no entry and passes, two
     * rollbacks raise the count to 2, and the third delivery is refused. A null ID always passes.
     */
    private static synchronized boolean canRetry(String aMessageId)
    {
        boolean willRetry = true;

        if (aMessageId != null)
        {
            if (retryCounts.containsKey(aMessageId))
            {
                int count = ((Integer)retryCounts.get(aMessageId)).intValue();
                if (count >= maxRetries)
                {
                    retryCounts.remove(aMessageId);
                    willRetry = false;
                }
            }
        }

        return willRetry;
    }

    private void captureHeaders(Message message) throws Exception
    {
        correlationId = message.getJMSCorrelationID();
        messageId = message.getJMSMessageID();
        priority = message.getJMSPriority();
        replyTo = message.getJMSReplyTo();
        // These are reset for each message so that report options from an earlier message do not
        // carry over.
        passMessageId = -1;
        passCorrelId = -1;

        if (message.propertyExists("JMS_IBM_Report_Pass_Msg_ID"))
            passMessageId = message.getIntProperty("JMS_IBM_Report_Pass_Msg_ID");

        if (message.propertyExists("JMS_IBM_Report_Pass_Correl_ID"))
            passCorrelId = message.getIntProperty("JMS_IBM_Report_Pass_Correl_ID");

        messageBody = readMessageText(message);
    }

    public ListenerProcessor getProcessor()
    {
        return processor;
    }

    /**
     * resolve reply To header
     */
    private String resolveReplyQueue() throws Exception
    {
        String queueName = null;

        // The configured send queue is used unless the message has a replyTo and
        // qListenerUseDefaultSndQueue is NO.
        if (replyTo == null || !ResSystem.getConfig().getProperty(configSection, "qListenerUseDefaultSndQueue", "YES").equalsIgnoreCase("NO"))
            queueName = ResSystem.getConfig().getProperty(configSection, "qSendQName", "SYSTEM.DEFAULT.LOCAL.QUEUE");
        else
        {
            // extract q name from replyTo header.
            queueName = replyTo.toString();
            queueName = queueName.substring(queueName.indexOf("/",  queueName.indexOf("//") + 2) + 1);

            if (queueName.indexOf('?') != -1)
                queueName = queueName.substring(0, queueName.indexOf('?'));
        }

        return queueName;
    }

    /**
     * Reads the settings, opens the processor and creates the consumer. The listener is registered
     * last, so no message is delivered before the processor and session exist. A non-numeric
     * qListenerMaxRetries makes this throw.
     */
    public void initialise(String aConfigSection, ListenerProcessor aProcessor, String aListenerName) throws Exception
    {
        configSection = aConfigSection;
        processor = aProcessor;
        listenerName = aListenerName;

        errorQueueName = ResSystem.getConfig().getProperty(ERROR_QUEUE_SECTION, "qErrorQName", "");
        maxRetries = Integer.parseInt(ResSystem.getConfig().getProperty(configSection, "qListenerMaxRetries", "0"));
        clientExpiryMs = ResSystem.getConfig().getIntegerProperty(configSection, "qClientExpiry", 0);

        processor.open(aConfigSection);
        processor.setStatsName(listenerName);

        session = getSession(aConfigSection);
        String receiveName = ResSystem.getConfig().getProperty(aConfigSection, "qReceiveQName", "SYSTEM.DEFAULT.LOCAL.QUEUE");
        if (ResSystem.getConfig().getBooleanProperty(aConfigSection, "qUseTopic", false))
        {
            // A topic is subscribed to on a session of its own, since a queue session takes
            // queues only; a durable subscription is named after the listener.
            Session topicSession = getConnection(aConfigSection).createSession(false, Session.AUTO_ACKNOWLEDGE);
            Topic topic = topicSession.createTopic(receiveName);
            receiver = ResSystem.getConfig().getBooleanProperty(aConfigSection, "qDurableSubscriber", false)
                    ? topicSession.createDurableSubscriber(topic, listenerName) : topicSession.createConsumer(topic);
        }
        else
            receiver = session.createReceiver(createQueue(session, aConfigSection, receiveName));
        receiver.setMessageListener(this);
    }

    /**
     * Example: with clientExpiryMs at 5000, a message stamped 6000 ms ago is expired. If the
     * timestamp cannot be read, the message is treated as current.
     */
    private boolean isExpired(Message message)
    {
        boolean isExpired = false;

        try
        {
            if (clientExpiryMs > 0)
            {
                long age = System.currentTimeMillis() - message.getJMSTimestamp();

                if (age > clientExpiryMs)
                    isExpired = true;
            }
        }
        catch (Exception ignored) {}

        return isExpired;
    }

    /**
     * Only a transacted session can redeliver a rolled-back message, so the retry limit applies
     * only there.
     */
    private boolean isTransactionValid() throws JMSException
    {
        if (session.getTransacted())
            return MQListener.canRetry(messageId);
        else
            return true;
    }

    /**
     * On message interface
     */
    public void onMessage(Message message)
    {
        // Stays false until processing has finished. Failures before that point go to the error
        // queue and count as rejected. Failures while sending the reply or committing roll the
        // session back so the message can be delivered again.
        boolean rollbackOnFailure = false;

        try
        {
            processor.startStage(processor.STAGE_PRE_PROCESSING);

            if (ResSystem.isDevelopment())
                DebuggingLog.printError("start on receipt of a message.");

            captureHeaders(message);

            if (isExpired(message))
            {
                // Expired messages are neither processed nor counted. Without an error queue, they
                // are only committed away in a transacted session.
                if (errorQueueName.length() > 0)
                    sendToErrorQueue(message);
                else
                    commitIfTransacted();

                if (DebuggingLog.willPrintInformation())
                    DebuggingLog.printInformation("Listener " + listenerName + " client JMS message indicates expiry for MessageID: " + messageId);
            }
            else if (isTransactionValid())
            {
                if (DebuggingLog.willPrintInformation())
                    DebuggingLog.printInformation("Listener " + listenerName + " processing message IN MessageID: " + messageId);

                if (isTraceActive())
                    traceMessage("ListenerMQ::onMessage(" + listenerName + ")", message, messageBody);

                // The message ID becomes the transaction ID in per-transaction statistics.
                processor.setTxId(messageId);
                processor.switchStage(processor.STAGE_PRE_PROCESSING, processor.STAGE_LISTENER);

                if (ResSystem.isDevelopment())
                    DebuggingLog.printError("start to process the message.");

                // A null result means no reply is sent.
                String returnString = processor.process(messageBody);

                processor.switchStage(processor.STAGE_LISTENER, processor.STAGE_POST_PROCESSING);

                if (ResSystem.isDevelopment())
                    DebuggingLog.printError("start for post processing.");

                rollbackOnFailure = true;

                // the user processor indicated we should send a response message.
                if (returnString != null)
                    sendMessage(configSection, createReplyMessage(returnString), session, resolveReplyQueue());

                // will also commit any updates pending to the session that state success.
                commitIfTransacted();

                if (ResSystem.isDevelopment())
                    DebuggingLog.printError("end for post processing. Tx completed.");

                // Turns the post-processing start time into its duration, which logTransaction and
                // addToTotals then read.
                processor.stopStage(processor.STAGE_POST_PROCESSING);

                // wrapped in a try catch block so will not cause fatal error if exception thrown.
                processor.incrementSent();

                // Logged before addToTotals, because addToTotals clears the per-transaction stage
                // times.
                if (ListenerProcessor.isStatsActive() && processor.isLogEveryTx())
                    processor.logTransaction();

                processor.addToTotals();

                if (DebuggingLog.willPrintInformation())
                {
                    String logOption = (returnString != null ? "[with message]" : "[without message]");
                    DebuggingLog.printInformation("Listener " + listenerName + " processing message OUT " + logOption + " MessageID: " + messageId);
                }
            }
            else
                throw new Exception("isValidTx() failure");
        }
        catch (Exception e)
        {
            logMessage("E", "MQBASE07", listenerName + " failure processing message CorrelID: " + correlationId + " - MessageID: " + messageId, e);

            if (rollbackOnFailure)
                rollbackSession(message);
            else
            {
                // Reached both when the retry limit has already been met and when a failure
                // happens before processing ends. sendToErrorQueue does nothing when no error
                // queue is configured.
                sendToErrorQueue(message);

                // wrapped in a try catch block so will not cause fatal error if exception thrown.
                processor.incrementRejected();
            }
        }
    }

    /**
     * Called on commit; a missing or null ID is ignored.
     */
    private static synchronized void clearRetryCount(String aMessageId)
    {
        if (aMessageId != null)
        {
            if (retryCounts.containsKey(aMessageId))
                retryCounts.remove(aMessageId);
        }
    }

    private void commitIfTransacted() throws JMSException
    {
        if (session.getTransacted())
        {
            // The retry count is cleared before committing, so a message that finally succeeds
            // leaves no entry behind.
            MQListener.clearRetryCount(messageId);
            session.commit();
        }
    }

    /**
     * Any processing failure
     */
    private void rollbackSession(Message msg)
    {
        try
        {
            if (session.getTransacted())
            {
                // Counting the failure before rolling back lets canRetry refuse the message after
                // maxRetries redeliveries.
                incrementRetryCount(messageId);
                session.rollback();
            }
        }
        catch (JMSException e)
        {
            logMessage("E", "MQBASE12", "QueueSession rollback failure after listener processing failure", e);
            // If the rollback itself fails, the message is copied to the error queue instead.
            sendToErrorQueue(msg);
        }
    }

    /**
     * Safely shutout service.
     */
    public void shutdown()
    {
        // Each close failure is only logged, so the later steps still run.
        logMessage("I", "MQBASE13", "shutting down " + listenerName, null);

        try
        {
            if (receiver != null)
                receiver.close();
        }
        catch (Exception e)
        {
            logMessage("W", "MQBASE09", "QueueReceiver close failure during " + listenerName + " shutdown", e);
        }

        // Closed after the receiver, so no message arrives at a closed processor.
        processor.close();

        try
        {
            if (session != null)
                closeSession(configSection, session);
        }
        catch (Exception e)
        {
            logMessage("W", "MQBASE10", "QueueSession close failure during " + listenerName + " shutdown", e);
        }
    }

    private void sendToErrorQueue(Message aMessage)
    {
        // The original message is sent on the listener's own session and then committed. In a
        // transacted session, the copy and the consumption of the original therefore commit
        // together. Failures are only logged.
        if (errorQueueName.length() > 0)
        {
            try
            {
                sendMessage(ERROR_QUEUE_SECTION, aMessage, session, errorQueueName);
                commitIfTransacted();
            }
            catch (Exception e)
            {
                logMessage("E", "MQBASE08", listenerName + " failure updating error queue: " + errorQueueName + " with message: CorrelID: " + correlationId + " - MessageID: " + messageId, e);
            }
        }
    }

    /**
     * Stores 1 on a message's first rollback and adds one on each later rollback; null IDs are not
     * counted.
     */
    private static synchronized void incrementRetryCount(String aMessageId)
    {
        int useCount = 0;

        if (aMessageId != null)
        {
            if (retryCounts.containsKey(aMessageId))
                useCount = ((Integer)retryCounts.get(aMessageId)).intValue();
            retryCounts.put(aMessageId, new Integer(++useCount));
        }
    }
}
