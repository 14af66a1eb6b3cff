/*
 * Wraps the JMS queue handling inherited from BaseMQ in one shared instance. Its methods log
 * failures through logMessage codes and return false or null instead of throwing. Queue names and
 * the reply timeout are read from configuration under the caller's client name; the default local
 * queue and 60 seconds apply when a key is absent. The byte-array send paths get a session from
 * the pool, or open a fresh connection and session when pooling is off, and release both in
 * finally. The overloads that take a session use it as given and leave its lifetime to the caller.
 */
package com.zalroren.esb.mq.connector;

import com.zalroren.base.core.ResSystem;
import com.zalroren.esb.base.ListenerProcessor;
import com.zalroren.esb.mq.base.BaseMQ;
import com.zalroren.esb.mq.base.QueueConnectionPool;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;

/**
 *
 ****************************************************************
 *
 * Class SoaMqConnector - JMS queue connector handler
 *
 ****************************************************************
 */
public class SoaMqConnector extends BaseMQ {

	/**
	 * The one shared instance, created lazily by getInstance under the class lock.
	 */
	private static SoaMqConnector instance = null;
	/**
	 * Fixed client name used in place of the caller's to decide whether pooling is enabled, and to
	 * open the non-pooled connection and session in sendToQueue and sendReceiveOnQueues.
	 */
	private static final String clientName  = "SoaMqClient";

	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Returns true only when the base setup completes; any exception is logged as MQCONN03 and
	 * yields false, so callers must check the result rather than catch.
	 */
	public boolean initHandler(String clientName, ListenerProcessor alistenerProcessor, String handlerType) {
		boolean result = false;
		
		try {
			super.initHandler(clientName, alistenerProcessor, handlerType);
			
         	logMessage("I", "MQCONN02", handlerType + " created using application server: " + alistenerProcessor.getClass().getName() + "."
         			, null);
         	result = true;
		} catch (Exception e) {
	  	   	logMessage("E", "MQCONN03", "Failure creating " + handlerType + " object for: " + clientName, e);
		}
		
		return result;
	}
	
	/**
	 * Returns the shared connector instance, creating it on first use.
	 */
	public static synchronized SoaMqConnector getInstance() {
		if (instance == null) {
			instance = new SoaMqConnector();
		}
		
		return instance;
	}
	
	private static String getClientName() {
		return clientName;
	}
	
	/**
	 * Returns null when the base class throws, with the failure logged as MQCONN04, so callers
	 * must check for null before use.
	 */
	public QueueSession getSession(String clientName) {
		QueueSession result = null;
		
		try {
			result = super.getSession(clientName);
		} catch (Exception e) {
	  	   	logMessage("E", "MQCONN04", "Failure obtaining QueueSession object", e);
		}
		
		return result;
	}
	
	/**
	 * True once openConnection returns; a failure is logged as MQCONN05 and reported as false.
	 */
	public boolean createConnection(String clientName) {
		boolean result = false;
		
		try {
			this.openConnection(clientName);
			result = true;
		} catch (Exception e) {
	  	   	logMessage("E", "MQCONN05", 
	  	   			"Failure initializing Connection for: " + clientName, e);
		}
		
		return result;
	}

	/**
	 * Close failures are logged and swallowed, so the finally blocks of the send methods always
	 * reach their next release step.
	 */
	protected void closeConnection(String clientName, QueueConnection connection) {
		try {
			super.closeConnection(clientName, connection);
		} catch (Exception e) {
  	   		logMessage("E", "MQCONN06", "Failure closing the QueueSession QueueConnection for: " + clientName, e);
		}
	}
	
	/**
	 * Like closeConnection, logs failures as MQCONN07 instead of throwing, so a failed release
	 * does not hide the send result.
	 */
	public void closeSession(String clientName, QueueSession session) {
		try {
			super.closeSession(clientName, session);
		} catch (Exception e) {
  	   		logMessage("E", "MQCONN07", "Failure releasing the QueueSession object for: " + clientName, e);
		}
	}
	
	public boolean send(String clientName, byte[] message) {
		// Looks up qSendQName in the caller's configuration section and falls back to
		// SYSTEM.DEFAULT.LOCAL.QUEUE.
		String qName = ResSystem.getConfig().getProperty(clientName, "qSendQName", "SYSTEM.DEFAULT.LOCAL.QUEUE");
		
		return sendToQueue(clientName, message, qName);
	}
	
	public boolean sendToQueue(String clientName, byte[] message, String qName) {
		boolean result = false;
		QueueConnection qConnection = null;
		QueueSession qSession = null;

		try {
			// we have to know if we have a connection pool or not.
			if (!QueueConnectionPool.isPoolingEnabled(SoaMqConnector.getClientName())) {
				// In the non-pooled branch the connection is kept in qConnection so the finally
				// block closes it; in the pooled branch qConnection stays null and only the
				// session is released.
				qConnection = getConnection(getClientName());
				qSession = createSession(SoaMqConnector.getClientName(), qConnection);
			} else {
				qSession = super.getSession(clientName);
			}

			// send the message...
			BytesMessage msg = qSession.createBytesMessage();
			msg.writeBytes(message);
			super.sendMessage(clientName, msg, qSession, qName);
			// In a transacted session JMS holds a sent message back until commit, so without this
			// step nothing would reach the queue.
			if (qSession.getTransacted()) {
				qSession.commit();
			}
			result = true;
		} catch (JMSException jmse) {
			// Both catch blocks log the same MQCONN08 code and leave result false.
			logMessage("E", "MQCONN08", "Failure occurred on send of message for: " + clientName, jmse);
		} catch (Exception e) {
			logMessage("E", "MQCONN08", "Failure occurred on send of message for: " + clientName, e);
		} finally {
			// The session is released before the connection it came from.
			if (qSession != null) {
				closeSession(clientName, qSession);
			}
			if (qConnection != null) {
				closeConnection(clientName, qConnection);
			}
		}
		
		return result;
	}

	public boolean sendMessage(String clientName, QueueSession session, Message message) {
		String qName = ResSystem.getConfig().getProperty(clientName, "qSendQName", "SYSTEM.DEFAULT.LOCAL.QUEUE");
		
		return sendMessageToQueue(clientName, session, message, qName);
	}

	/**
	 * The supplied session is neither committed nor closed here, so the caller owns both steps.
	 */
	public boolean sendMessageToQueue(String clientName, QueueSession session, Message message, String qName) {
		boolean result = false;

		try {
			// send the message...
			super.sendMessage(clientName, message, session, qName);
			result = true;
		} catch (JMSException jmse) {
			logMessage("E", "MQCONN08", "Failure occurred on send of message for: " + clientName, jmse);
		} catch (Exception e) {
			logMessage("E", "MQCONN08", "Failure occurred on send of message for: " + clientName, e);
		}       						 
		
		return result;
	}

	public byte[] sendReceive(String clientName, byte[] message, int timeoutSeconds) {
		String qSendName = ResSystem.getConfig().getProperty(clientName, "qSendQName", "SYSTEM.DEFAULT.LOCAL.QUEUE");
		// Send and reply queues come from separate keys, qSendQName and qReceiveQName, which both
		// default to the same local queue.
		String qReceiveName = ResSystem.getConfig().getProperty(clientName, "qReceiveQName", "SYSTEM.DEFAULT.LOCAL.QUEUE");
		
		return sendReceiveOnQueues(clientName, message, timeoutSeconds, qSendName, qReceiveName);
	}
	
	/**
	 * A timeoutSeconds of -1 uses the configured qTimeout.
	 */
	public byte[] sendReceiveOnQueues(String clientName, byte[] message, int timeoutSeconds, String sendQName, String receiveQName) {
		byte[] result = null;
		QueueConnection qConnection = null;
		QueueSession qSession = null;

		try {
			// we have to know if we have a connection pool or not.
			if (!QueueConnectionPool.isPoolingEnabled(getClientName())) {
				qConnection = getConnection(getClientName());
				qSession = createSession(getClientName(), qConnection);
			} else {
				qSession = super.getSession(clientName);
			}
			
			// send the message...
			BytesMessage msg = qSession.createBytesMessage();
			msg.writeBytes(message);
			
			// Configured seconds times 1000 gives milliseconds: with qTimeout absent, 60 gives
			// 60000, and a caller passing 30 overrides it with 30000. A value that does not parse
			// as a long is caught below, and null is returned.
			long tout = Long.parseLong(ResSystem.getConfig().getProperty(clientName, "qTimeout", "60")) * 1000;
			if (timeoutSeconds != -1) {
			   	tout = timeoutSeconds * 1000;
			}
			// Result stays null unless the base call returns a reply.
			result = super.sendReceiveMessage(clientName, msg, qSession, sendQName, receiveQName, tout);
		} catch (JMSException jmse) {
			String msgName = jmse.getMessage();
			String msgCode = "MQCONN09";
			
			// A message equal, ignoring case, to "Timeout getting response" is logged as MQCONN10
			// rather than MQCONN09, which keeps timeouts apart from other failures.
			if ((msgName != null) && (msgName.equalsIgnoreCase("Timeout getting response"))) {
				msgCode = "MQCONN10";
			}
			
			logMessage("E", msgCode, "Failure occurred on send/receive of message for: " + clientName, jmse);

		} catch (Exception e) {
			String msgName = e.getMessage();
			String msgCode = "MQCONN09";
			
			if ((msgName != null) && (msgName.equalsIgnoreCase("Timeout getting response"))) {
				msgCode = "MQCONN10";
			}
			
			logMessage("E", msgCode, "Failure occurred on send/receive of message for: " + clientName, e);

			
		} finally {
			if (qSession != null) {
				closeSession(clientName, qSession);
			}
			if (qConnection != null) {
				closeConnection(clientName, qConnection);
			}
		}
		
		return result;
	}

	public byte[] sendReceiveWithSession(String clientName, QueueSession session,
			Message message, int timeoutSeconds) {
		String qSendName = ResSystem.getConfig().getProperty(clientName, "qSendQName", "SYSTEM.DEFAULT.LOCAL.QUEUE");
		String qReceiveName = ResSystem.getConfig().getProperty(clientName, "qReceiveQName", "SYSTEM.DEFAULT.LOCAL.QUEUE");

		return sendReceiveWithSessionOnQueues(clientName, session, message, timeoutSeconds, qSendName, qReceiveName);
	}

	/**
	 * A timeoutSeconds of -1 uses the configured qTimeout.
	 */
	public byte[] sendReceiveWithSessionOnQueues(String clientName, QueueSession session,
			Message message, int timeoutSeconds, String sendQName, String receiveQName) {
		byte[] result = null;

		try {
			long tout = Long.parseLong(ResSystem.getConfig().getProperty(clientName, "qTimeout", "60")) * 1000;
			if (timeoutSeconds != -1) {
			   	tout = timeoutSeconds * 1000;
			}
			// Same timeout rule as sendReceiveOnQueues; the given session and message pass through
			// untouched, and the session is not closed here.
			result = super.sendReceiveMessage(clientName, message, session, sendQName, receiveQName, tout);
		} catch (JMSException jmse) {
			String msgName = jmse.getMessage();
			String msgCode = "MQCONN09";
			
			if ((msgName != null) && (msgName.equalsIgnoreCase("Timeout getting response"))) {
				msgCode = "MQCONN10";
			}
			
			logMessage("E", msgCode, "Failure occurred on send/receive of message for: " + clientName, jmse);

		} catch (Exception e) {
			String msgName = e.getMessage();
			String msgCode = "MQCONN09";
			
			if ((msgName != null) && (msgName.equalsIgnoreCase("Timeout getting response"))) {
				msgCode = "MQCONN10";
			}
			
			logMessage("E", msgCode, "Failure occurred on send/receive of message for: " + clientName, e);

			
		} 
		
		return result;
	}

	/**
	 * Synchronized on the class, as getInstance is, so shutdown does not overlap creation of the
	 * instance.
	 */
	public static synchronized void shutdownPools() {
	   	logMessage("I", "MQCONN01", "shutting down Session, Context and Connection pools.", null);
	   	closePools();
	}
	
	/**
	 * Takes the same class lock as getInstance and shutdownPools, and logs under the same MQCONN01
	 * code, but calls clearPools instead of closePools.
	 */
	public static synchronized void clearConnectionPools() {
	   	logMessage("I", "MQCONN01", "clearing Session, Context and Connection pools.", null);
	   	clearPools();
	}
	
	/**
	 * Constructor...
	 */
	private SoaMqConnector() {
		super();
	}	
}
