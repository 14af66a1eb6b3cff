/*
 * Process-wide entry point for socket traffic. It starts server listeners, keeps them in a static
 * registry keyed by application name and closes them all on shutdown. It also sends client
 * requests, either waiting for a reply or not. The registry and the cached listener class are
 * static, so every caller shares them whatever instance it holds. None of the public operations
 * throws on the failures it catches; each logs a coded note instead, so callers see failure only
 * as a false result or a null reply.
 */
package com.zalroren.esb.socket.connector;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.message.common.TransactionParsingException;
import com.zalroren.esb.socket.base.ConnectionMessage;
import com.zalroren.esb.socket.base.ConnectionRegistry;
import com.zalroren.esb.socket.base.PartialReadException;
import com.zalroren.esb.socket.base.RequestSender;
import com.zalroren.esb.socket.base.SendReceiveException;
import com.zalroren.esb.socket.base.SocketListener;
import com.zalroren.esb.socket.base.SynchronousClient;

import java.io.IOException;
import java.net.UnknownHostException;

public class SocketConnector

	{
	private static SocketConnector instance = null;
	private static ConnectionRegistry listeners = new ConnectionRegistry();
	private static final String BUSINESS_TRANSACTIONS_SECTION = "BusinessTransactions";
	private static final String LISTENER_STARTED_CODE = "SOCKCONN01";
	private static final String LISTENER_SHUTDOWN_CODE = "SOCKCONN02";
	private static final String LISTENER_FAILED_CODE     = "SOCKCONN03";
	
	private static final String UNKNOWN_HOST_CODE  = "SOCKCONN11";
	private static final String INSTANTIATION_CODE = "SOCKCONN12";
	private static final String IO_FAILURE_CODE    = "SOCKCONN13";
	private static final String RECEIVE_FAILURE_CODE = "SOCKCONN14";
	private static final String SEND_FAILURE_CODE    = "SOCKCONN15";
	private static final String PARSING_FAILURE_CODE = "SOCKCONN16";
	
	/**
	 * Filled by the first successful lookup in startListener and reused afterwards; it is neither
	 * synchronized nor volatile, so concurrent first calls may each do the lookup.
	 */
	static Class cachedListenerClass; 
	
	private SocketConnector()
		{
		super();
		} 

	public static ConnectionRegistry getListeners()
		{
		return listeners;
		}

	public void shutdown()
		{
		ResSystem.getLog().note("I", LISTENER_SHUTDOWN_CODE, "shutting down Socket Listeners." );
		getListeners().closeAll();
		}
			
	public static synchronized SocketConnector getInstance()
		{
		if (instance == null)
			instance = new SocketConnector();
		return instance;
		}
	
	/**
	 * Returns true only after the listener has started, been logged and been registered under
	 * appName.
	 */
	public boolean startListener(String section, String appName, int portNumber, int priority)
		{
		try
			{
			Class listenerClass = cachedListenerClass;
			if (listenerClass == null)
				{
				// A missing class becomes NoClassDefFoundError, which is an Error, so the catch
				// (Exception) below does not take it and it reaches the caller instead of
				// producing false.
				try { listenerClass = Class.forName("com.zalroren.esb.socket.base.b"); }
				catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
				cachedListenerClass = listenerClass;
				}

			// The listener gets the caller's section, the port, the fixed business transaction
			// section name and the loaded class.
			SocketListener listener = new SocketListener(section, portNumber, BUSINESS_TRANSACTIONS_SECTION, listenerClass); 
			listener.startWithPriority(priority);
			ResSystem.getLog().note("I", LISTENER_STARTED_CODE, "Socket Listener: " + appName + 
					" started while listening on port: " + String.valueOf(portNumber) );
			
			// Registration comes last, so a listener that failed to start is never registered.
			getListeners().register(appName, listener);
			return true;
			} 
		catch (Exception aEx)
			{
			ResSystem.getLog().note("E", LISTENER_FAILED_CODE, "Create Socket Listener: " + appName + " failed." );
			ResSystem.getLog().reportException(aEx, "Failure creating " + appName + " object for: " + section );
			}
		return false;
		}	
	
	/* Sends the message and waits for the synchronous response. */
	public byte[] sendAndReceive(String host, int port, byte[] dataText) 
		{
		byte[] lReply = null;
		ConnectionMessage lResponse = null;
		try 
			{
			// The catches run from specific to general; UnknownHostException is an IOException, so
			// it must come before IOException to keep its own code.
			lResponse = SynchronousClient.sendRequest(host, port, new ConnectionMessage(dataText, false)); 
			}
		catch (PartialReadException aEx) 
			{logException("E", RECEIVE_FAILURE_CODE, "Failure occurred on socket receiving : ", aEx);} 
		catch (SendReceiveException aEx) 
			{logException("E", SEND_FAILURE_CODE, "Failure occurred on socket sending : ", aEx);} 
		catch (TransactionParsingException aEx)
			{logException("E", PARSING_FAILURE_CODE, "Failure occurred on message parsing : ", aEx);} 
		catch (InstantiationException aEx) 
			{logException("E", INSTANTIATION_CODE, "Failure occurred on socket instantiation : ", aEx);}
		catch (UnknownHostException aEx)
			{logException("E", UNKNOWN_HOST_CODE, "Failure occurred on unknown socket host : ", aEx);} 
		catch (IOException aEx) 
			{logException("E", IO_FAILURE_CODE, "Failure occurred on IO operation : ", aEx);}
		catch (Exception aEx)
			{logException("E", "UNKNOWN", "Failure occurred on unexpected reason : ", aEx);}		
		
		// lResponse stays null after any caught failure, so a null return is the caller's only
		// sign of an error.
		lReply = lResponse == null ? null : lResponse.getMessageData().getBytes();
		return lReply;
		}
	
	/* Sends the message without waiting for a response. */
	public void sendOnly(String host, int port, byte[] dataText)
		{
		// Uses the same failure mapping as sendAndReceive, minus the partial-read case because
		// nothing is read back; errors are only logged.
		try { RequestSender.sendRequest(host, port, new ConnectionMessage(dataText, false)); }
		catch (SendReceiveException aEx) 
			{logException("E", SEND_FAILURE_CODE, "Failure occurred on socket sending : ", aEx);} 
		catch (TransactionParsingException aEx)
			{logException("E", PARSING_FAILURE_CODE, "Failure occurred on message parsing : ", aEx);} 
		catch (InstantiationException aEx) 
			{logException("E", INSTANTIATION_CODE, "Failure occurred on socket instantiation : ", aEx);}
		catch (UnknownHostException aEx)
			{logException("E", UNKNOWN_HOST_CODE, "Failure occurred on unknown socket host : ", aEx);} 
		catch (IOException aEx) 
			{logException("E", IO_FAILURE_CODE, "Failure occurred on IO operation : ", aEx);}
		catch (Exception aEx)
			{logException("E", "UNKNOWN", "Failure occurred on unexpected reason : ", aEx);}		
		}
	
	/**
	 * Only E and W with a non-null exception append its message, and only E also reports the stack
	 * trace with the unextended message; for example W, "Send : " and an exception message of
	 * timeout give the note "Send :  [timeout]." with no trace.
	 */
	public static void logException(String pType, String pCode, String pMessage, Exception pException )
		{
		try {
			String lText = pMessage;
			if ((pType.equals("E") || pType.equals("W")) && (pException != null))
				{
				lText += " [" + pException.getMessage() + "].";
				if (pType.equals("E"))
					ResSystem.getLog().reportException(pException, pMessage);
				}
			// Any failure while logging, a null pType included, is swallowed, so this method never
			// throws.
			ResSystem.getLog().note(pType, pCode, lText); 
			}
		catch (Exception aEx) {;}
		}
	}
