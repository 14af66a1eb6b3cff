/*
 * Serves one accepted client socket on its own thread. handleConnection attaches the owning
 * SocketListener and the socket, then starts the thread. run() opens a reader and a writer, then
 * repeatedly reads one length-framed request, dispatches it through the policy named by
 * MessageFormat and writes back each returned message. UsesCharacterHeader picks
 * AsciiLengthFraming or BinaryLengthFraming for both directions. The loop stops on socket errors,
 * closed input, failures, close(), or after one request when CloseConnectionAfterRequest is set;
 * release() closes the streams and socket and frees the pool slot.
 */
package com.zalroren.esb.socket.file;

import com.zalroren.base.core.ResSystem;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.message.common.TransactionParsingException;
import com.zalroren.esb.socket.file.common.AsciiLengthFraming;
import com.zalroren.esb.socket.file.common.BinaryLengthFraming;
import com.zalroren.esb.socket.file.common.ConnectionException;
import com.zalroren.esb.socket.file.common.ConnectionMessage;
import com.zalroren.esb.socket.file.common.FramingStrategy;
import com.zalroren.esb.socket.file.common.IncompleteDataException;
import com.zalroren.esb.socket.file.common.MessageReader;
import com.zalroren.esb.socket.file.common.MessageWriter;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;

public class ServerConnection extends Thread implements SocketHandler

	{
	/**
	 * Set true at the start of run(); cleared by cleanup(), close() or a stream setup failure, and
	 * checked before and after each read.
	 */
	private boolean running;
	private String name;
	private MessageReader inputReader;
	private MessageWriter outputWriter;
	private ConnectionMessage currentMessage;
	public static final String DISPATCH_MISSING_CODE = "SRVCON01";
	public static final String INVALID_MESSAGE_CODE  = "SRVCON02";
	public static final String SERVER_CODE_03        = "SRVCON03";
	public static final String UNEXPECTED_ERROR_CODE = "SRVCON04";
	public static final String CONNECTED_CODE        = "SRVCON98";
	public static final String DISCONNECTED_CODE     = "SRVCON99";
	private static final String INVALID_MESSAGE_PREFIX = "Invalid message received from ";
	private SocketListener pool = null;
	private Socket socket = null;
	
	/**
	 * Starts true and is overwritten by each request's synchronous flag.
	 */
	private boolean keepAlive = true;

	public static final String SECTION_NAME     = "Server Connection";
	public static final String REPORT_EXCEPTIONS_PROPERTY = "ReportApplicationProcessingExceptions";
	public static final String CLOSE_AFTER_REQUEST_PROPERTY = "CloseConnectionAfterRequest";
	public static final String THREAD_PRIORITY_PROPERTY = "ThreadPriority";
	public static final String USES_CHARACTER_HEADER_PROPERTY = "UsesCharacterHeader";
	public static final String MESSAGE_FORMAT_PROPERTY = "MessageFormat";

	
	/**
	 * These three settings are read from the system configuration once per instance, when it is
	 * constructed.
	 */
	private boolean closeAfterRequest = ResSystem.getConfig().getBooleanProperty(
		SECTION_NAME, CLOSE_AFTER_REQUEST_PROPERTY, false);
	
	private boolean usesCharacterHeader = ResSystem.getConfig().getBooleanProperty(
		SECTION_NAME, USES_CHARACTER_HEADER_PROPERTY, false);
	private int threadPriority = 
		ResSystem.getConfig().getIntegerProperty(SECTION_NAME, THREAD_PRIORITY_PROPERTY, Thread.NORM_PRIORITY);

	
	public ServerConnection()
		{
		super();
		}
	
	/**
	 * Sets only the socket; run() also needs the pool, which only handleConnection attaches, so
	 * threads are meant to be started through that method.
	 */
	public ServerConnection(Socket pSocket)
		{
		this();
		setSocket(pSocket);
		}

	
	/**
	 * Runs after each dispatched request; with CloseConnectionAfterRequest set it ends the loop,
	 * so a connection serves at most one request.
	 */
	public void cleanup()
		{
		if (isCloseAfterRequest())
			{
			DebuggingLog.printDetailedInfo("ServerConnection::cleanup() - close Connection After Request.");
			running = false;
			}
		}
	
	public final String getClientAddress()
		{
		return SocketListener.getClientAddress(getSocket());		
		}
	
	public final int getLocalPort()
		{
		return socket.getLocalPort();
		}
	
	public final int getRemotePort()
		{
		return socket.getPort();
		}
	
	protected final Socket getSocket()

		{
		return socket;
		}
	
	protected final SocketListener getPool()

		{
		return pool;
		}

	public final boolean isPoolFull()

		{
		return getPool().isStopping();
		}
		
	public final boolean isCharacterHeaderUsed()
		{
		return usesCharacterHeader;
		}
	public final boolean isCloseAfterRequest()
		{
		return closeAfterRequest;
		}
	
	/**
	 * The policy is looked up again for every request; a missing policy yields null, and then no
	 * response is written.
	 */
	private MessageList dispatchRequest() throws TransactionParsingException
		{
		Dispatcher lDispatcher = getDispatchPolicy();
		MessageList lResults = null;
		Object lResponse = null;
		if (lDispatcher != null)
			{
			lResults = lDispatcher.dispatch(new RawDataHolder(currentMessage.getBytes()));			
			}
			
		return lResults;
		}
	
	/**
	 * The same strategy class frames both reads and writes, so the client and the server must
	 * agree on the header kind.
	 */
	private FramingStrategy createReader()

		{
		if (isCharacterHeaderUsed())
			return new AsciiLengthFraming();
		return new BinaryLengthFraming();
		}
	
	/**
	 * Reads one frame with the configured framing, then names the connection after the request id
	 * and takes keep-alive from the synchronous flag.
	 */
	private void readRequest() throws IOException, TransactionParsingException, IncompleteDataException 
		{
		byte[] lRawMsg;

		if (inputReader != null)
			{
			lRawMsg = inputReader.readFrame(createReader());
			DebuggingLog.printDetailedInfo("ServerConnection::readRequest() - Receiving request message.");
			try {
				currentMessage = new ConnectionMessage(lRawMsg, true);
				this.setConnectionName(currentMessage.getRequestId());
				this.setKeepAlive(currentMessage.isSynchronous());
				}
			catch (TransactionParsingException e)
				{
				ResSystem.getLog().note("E", INVALID_MESSAGE_CODE, 
					INVALID_MESSAGE_PREFIX + this.getClientAddress() + 
					" - Not enough bytes to form a header.");
				throw e;
				}
			return;
			}
		// A null reader means release() already ran; run() treats this exception as a normal end
		// of the conversation.
		throw new IncompleteDataException("Input transmission stream closed already. ");
		}
	
	protected final void release()

		{
		try {
			if (inputReader != null)
				inputReader.close();
			if (outputWriter != null)
				outputWriter.close();
			if (socket != null)
			  socket.close();
			DebuggingLog.printDetailedInfo("ServerConnection::release() - closed and removed");
			}
		catch (Exception e)
			{ ResSystem.getLog().reportException(e, "Error while closing a ServerConnection"); }
		finally
			{
			// Kept in finally so the listener always drops this handler and frees its slot even if
			// closing fails; nulling the fields makes any later read end the loop.
			this.getPool().removeConnectionHandler(this);
			this.getPool().releaseConnection();
			inputReader = null;
			outputWriter = null;
			socket = null;
			}
		}

	private Dispatcher getDispatchPolicy()

		{
		Dispatcher lResult = null;
		// MessageFormat names the policy; an unknown name is logged with SRVCON01 and null is
		// returned.
		String lPolicyName = ResSystem.getConfig().getProperty(SECTION_NAME, MESSAGE_FORMAT_PROPERTY);
		try {
			lResult = DispatchPolicyRegistry.getPolicy(lPolicyName);
			}
		catch (ConnectionException ignore)
			{
			ResSystem.getLog().note("E", DISPATCH_MISSING_CODE,
				getClientAddress() + " sent a message for which no dispatch policy exists: " + lPolicyName);
			}
		return lResult;
		}
	
	public void run()

		{
		running = true;
		DebuggingLog.printDetailedInfo("ServerConnection::run() - start to process socket: " + socket);
		// Kept for the disconnect note, since a released socket is gone by then.
		String clientAddress = getClientAddress();
		int remotePort = getRemotePort();
		try
			{
			// A failure here sets running to false, so the loop is skipped, but the closing
			// release() still runs because keepAlive is still true.
			inputReader = new MessageReader(socket.getInputStream());
			outputWriter = new MessageWriter(socket.getOutputStream());
			
			if (getPool().isAnnounceConnections())
				ResSystem.getLog().note("I", CONNECTED_CODE,
					"Client " + getClientAddress() + " called port " + getLocalPort() + 
					" and been assigned to port " + getRemotePort());
			}
		catch (IOException e)
			{
			running = false;
			ResSystem.getLog().reportException(e, "While creating socket I/O streams");
			}

		while((!isInterrupted()) && (running))
			try
				{
				currentMessage = null;
				try {
					readRequest();
					}
				catch (SocketException e) { break; }
				catch (InterruptedIOException ignoreAndLoop) 
					{
					// Interrupted reads just retry, socket timeouts included since
					// SocketTimeoutException is a subclass; a SocketException ends the loop
					// without a log entry.
					continue;
					} 
				// Checked again because close() may have been called while the read was blocked.
				if ((!isInterrupted()) && running)
					{
					ServerPortTracer.getInstance().traceRawData(this, currentMessage, "Received a connection request.");
			  		if (!isKeepAlive())
			  			release();

					DebuggingLog.printDetailedInfo("ServerConnection::run() - Connection message was received " +
													"and start to call handleRequest().");
					MessageList lMsgList = dispatchRequest();
					if (lMsgList != null) 
						{
						ArrayList lSubList = lMsgList.getMessages();
						for (int i = 0; i < lMsgList.getMessageCount(); i++)
							{
							ConnectionMessage lMsg = (ConnectionMessage)lSubList.get(i);
							ServerPortTracer.getInstance().traceRawData(this, lMsg, "Sending a connection response");
							this.sendResponse(lMsg);
							}
						}
					cleanup();
					}
				}
			catch (IncompleteDataException close) 
				{
				// Closed input is the normal way a conversation ends, so nothing is logged.
				break; 
				}
			catch (TransactionParsingException e) 
				{
				ResSystem.getLog().note("E", UNEXPECTED_ERROR_CODE, "Unexpected exception caught(TransactionParsingException) : " + e.getMessage());
				ResSystem.getLog().reportException(e, "ServerConnection::run(), - Exception in main loop: ");
				break;
				}
			catch (Throwable e)
				{
				// Any other Throwable, Errors included, is logged with SRVCON04 and ends the loop.
				ResSystem.getLog().note("E", UNEXPECTED_ERROR_CODE, "Unexpected exception caught: " + e.getClass().getName());
				ResSystem.getLog().reportException(e, "ServerConnection::run(), - Exception in main loop: ");
				break;
				} 
		
		if (getPool().isAnnounceConnections())
			ResSystem.getLog().note("I", DISCONNECTED_CODE,
				"Client " + clientAddress + " disconnected from port " + remotePort);
					
		// Released here only when the last request left keepAlive true.
		if (isKeepAlive())
			release();		
		}
	
	private void sendResponse(ConnectionMessage pMsg) throws IOException
		{
		outputWriter.writeFramed(pMsg.getBytes(), pMsg.length(), createReader());
		}
	
	private void setSocket(Socket pSocket)

		{
		socket = pSocket;
		}
		
	private void setPool(SocketListener pPool)
		{
		pool = pPool;
		}
	
	public final void close()

		{
		running = false;
		this.interrupt();
		}


	public final void handleConnection(Socket pSocket, SocketListener pPool)

		{
		// Pool and socket must be set before start(), since run() reads both; Thread.start()
		// allows only one call, so each instance serves one socket.
		setPool(pPool);
		setSocket(pSocket);
		setPriority(threadPriority);
		start();
		}

	/* When keep alive is false the connection is released as soon as the
	 * request has been read; otherwise it is released when run() ends.
	 */
	private boolean isKeepAlive()

		{
		return keepAlive;
		}

	private void setKeepAlive(boolean flag)

		{
		this.keepAlive = flag;
		}
	public String getConnectionName()

		{
		return name;
		}

	/**
	 * @param name The name to set.
	 */
	public void setConnectionName(String name)

		{
		this.name = name;
		}

	}
