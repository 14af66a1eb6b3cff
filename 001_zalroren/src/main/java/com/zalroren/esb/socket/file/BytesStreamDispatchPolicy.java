/*
 * Routes one inbound byte-stream request to a transaction broker and returns the broker's reply
 * messages. dispatch parses the raw bytes into a ConnectionMessage and uses the header URI to
 * fetch a broker from the shared static factory. It then hands that broker the original bytes.
 * Broker failures are logged, and for synchronous requests only they are answered with the request
 * itself marked with return code 1. I/O failures surface as TransactionParsingException, and the
 * dispatch is timed whenever a stopwatch is registered under Globals.Stopwatch.
 */
package com.zalroren.esb.socket.file;

import com.zalroren.base.core.GlobalsRegistry;
import com.zalroren.base.core.InstanceFactory;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.exceptions.ApplicationProcessingException;
import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.message.common.TransactionParsingException;
import com.zalroren.base.util.StopWatch;
import com.zalroren.base.util.StopWatchTimeInterval;
import com.zalroren.esb.socket.file.common.ConnectionMessage;
import com.zalroren.soa.message.SOAException;
import com.zalroren.ua.file.server.TransactionBroker;

import java.io.IOException;

public class BytesStreamDispatchPolicy extends DispatchPolicyBase {
    public static final String serverConnectionKey = "Server Connection";
    public static final String messageLengthKey = "MessageLength";
    private static final String brokersName = "Transaction Brokers";
    /**
     * Static, so it is shared by every instance and exposed through getBrokers; findBroker
     * resolves URIs against it.
     */
    private static InstanceFactory brokers = new InstanceFactory(brokersName, 10);
    private static final String dispatchErrorCode = "DPOLCY02";

	public static InstanceFactory getBrokers() {
		return brokers;
	}

	public MessageList dispatch(RawDataHolder message)
			throws TransactionParsingException {
        DebuggingLog.printDetailedInfo("BytesStreamDispatchPolicy::dispatch() - dispatch request message to broker.");
		StopWatchTimeInterval timeInterval = startTiming();

        byte[] bytes;
        ConnectionMessage request;
        MessageList messageList = new MessageList();
        
        bytes = message.getData();
        // Parsed before the try, so none of the handlers below see exceptions from building the
        // message or its header.
        request =  new ConnectionMessage(bytes, true);
        // Read up front so the handlers can tell whether the caller is waiting for a reply.
        boolean synchronousFlag = request.isSynchronous();

        try {
            // find the broker registered for the URI and let it handle the request.
            TransactionBroker broker = findBroker( request.getUri().trim());
            // The URI is trimmed because the header keeps it in a fixed-width field. On success
            // the broker's list replaces the empty one; on failure the empty list is kept, so an
            // asynchronous request gets nothing back.
            messageList = broker.handleRequest(bytes);
        } catch (ApplicationProcessingException ape) {
            ResSystem.getLog().note("E", "DPlocy00",
                    new StringBuffer("ApplicationProcessingException thrown for the reason:").append(ape.getMessage()).toString());
            ResSystem.getLog().reportException(ape, "BytesStreamDispatchPolicy::doSynchronous() - while dispatching a request: ");
            // Only synchronous callers get a reply, which is the request echoed with return code
            // 1.
            if (synchronousFlag) {
                messageList.addMessage(markFailed(request));
            }
        } catch (SOAException soae) {
            ResSystem.getLog().note("E", "DPlocy00",
                    new StringBuffer("SOAException thrown for the reason:").append(soae.getMessage()).toString());
            ResSystem.getLog().reportException(soae, "BytesStreamDispatchPolicy::doSynchronous() - while dispatching a request: ");
            if (synchronousFlag) {
                messageList.addMessage(markFailed(request));
            }
        } catch (RuntimeException re) {
            ResSystem.getLog().reportException(re, "BytesStreamDispatchPolicy::doSynchronous() - While dispatching a request: ");
            if (synchronousFlag) {
                messageList.addMessage(markFailed(request));
            }
        } catch (IOException ioe) {
        	// I/O failure gets no reply message; it is rethrown as the declared parsing exception.
        	throw new TransactionParsingException(ioe.getMessage());
        } finally {
            stopTiming(timeInterval);
        }
        return messageList;
	}


    /**
     * Mutates and returns the same object, so the reply keeps all of the request's header fields
     * and body and differs only in the return code.
     */
    private ConnectionMessage markFailed(ConnectionMessage bytesStreamMessage) throws TransactionParsingException {
        final int messageReturnCodeForError = 1;
        bytesStreamMessage.setReturnCode(messageReturnCodeForError);
        return bytesStreamMessage;
    }
    
    private StopWatch getStopWatch(){
        return (StopWatch) GlobalsRegistry.registeredAt("Globals.Stopwatch");
    }

    /**
     * This method, based on the key, returns the Broker Object
     */
    private static TransactionBroker findBroker(String key) {
        // A key with no registration yields null, which is logged under DPOLCY02 before the lookup
        // fails with SocketProcessingException.
        TransactionBroker broker = (TransactionBroker) brokers.manufactureInstance(key);
        if (broker == null) {
            ResSystem.getLog().note("E", dispatchErrorCode, new StringBuffer("Dispatch policy could not resolve ").append(key).append(" to a registered broker.").toString());
            throw new SocketProcessingException("Transaction broker not found",false);
        }
        return broker;
    }

	protected StopWatchTimeInterval startTiming(){
		StopWatch stopWatch = getStopWatch();
		if( stopWatch == null) return null;
		return stopWatch.start("BytesStream dispatch");	    
	}

	protected void stopTiming(StopWatchTimeInterval timeInterval){
		if( timeInterval == null) return;
		StopWatch stopWatch = getStopWatch();
		if( stopWatch != null) stopWatch.stop( timeInterval);	    
	}

    public String getFactoryRegistrationKey() {
        return "BYTESSTRM"; 
    }

}
