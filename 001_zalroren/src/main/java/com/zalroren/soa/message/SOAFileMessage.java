package com.zalroren.soa.message;

import com.zalroren.base.logs.DebuggingLog;
import com.zalroren.base.util.FileReaderWriterUtil;

import java.io.IOException;

/**
 *  SOAFileMessage: The File transport based message class; used to record the
 *  data necessary for and then provide sending/receiving operations using
 *  local filesystem files.
 *
 */
public class SOAFileMessage extends SOAMessage
{
    private String sendFileName = "";
    private String receiveFileName = "";

    /**
     * Not public, so instances are made through SOAFactory or within this package.
     */
    protected SOAFileMessage()
    {
    }



    /**
     * nothing to prepare for the file transport
     */
    void prepare()
    {
    } // prepare

    /**
     * read the reply from the receive file
     * @throws SOAException
     */
    private String read()
	    throws SOAException
    {	
	String METHOD_NAME = "SOAFileMessage::read() - ";
	String results = null;
	IOException err = null;

	try {
	    FileReaderWriterUtil frwu = new FileReaderWriterUtil(receiveFileName);
            results = frwu.readFully();
	} catch (IOException exc)
	{ 
	    err = exc;
	}

	if( err != null )
	{
	    String msg = 
		new StringBuffer(METHOD_NAME).
		    append("Error reading: ").append(receiveFileName).append(". ").
		    toString();
	    reportException(msg, err);
	    throw new SOAException( new StringBuffer(msg).append(err.toString()).toString() );
	}

	return results;
    } // read


    public void send()
	    throws SOAException
    {
	String METHOD_NAME = "SOAFileMessage::send() - ";
	if(DebuggingLog.willPrintDetailedInfo()) {
	    DebuggingLog.printDetailedInfo(
		    new StringBuffer(METHOD_NAME).
    		    	append("sending this: ").append(toString()).
            toString());
	}

	// Fire-and-forget sending is allowed only for asynchronous messages; synchronous ones must use
	// sendReceive.
	assertAsynchronous();
	
	String body_data = marshal();

	// write it out
	writeFully(body_data);
	
    } // send


    public SOAMessage sendReceive()
	    throws SOAException
    {
	String METHOD_NAME = "SOAFileMessage::sendReceive() - ";
	if(DebuggingLog.willPrintDetailedInfo()) {
	    DebuggingLog.printDetailedInfo(METHOD_NAME + 
		    new StringBuffer("sending this: ").append(toString()).toString());
	}

	assertSynchronous();

	String body_data = marshal();

	// write the request, read the reply
	String results = null;
	writeFully(body_data);
	// The reply is read from the receive file at once after writing, with no wait, so it must
	// already be in place.
	results = read();

	SOAMessage rslts_msg = new SOAFileMessage();
	rslts_msg.unmarshal(results);

	if(DebuggingLog.willPrintDetailedInfo()) {
	    DebuggingLog.printDetailedInfo(METHOD_NAME
		+ new StringBuffer("returning received SOAMessage: ").append(toString()).toString());
	}

	// check for errors at the status level? Throw an exception! 
	if(rslts_msg.getSoaStatusCode() > 0) {

		SOAException except = SOAException.fromBadStatusSoaMessage(rslts_msg);

		if(DebuggingLog.willPrintDetailedInfo()) {
		    DebuggingLog.printDetailedInfo(
		    	new StringBuffer(METHOD_NAME).
		    	append("received bad status soa message throwing: ").append(except).toString());
		}
		throw except;
	}

	return rslts_msg;
    }   // sendReceive


    /**
     * @throws SOAException
     */
    public void writeFully(String str)
	    throws SOAException
    {
	String METHOD_NAME = "SOAFileMessage::write() - ";
	IOException err = null;
	try
	{
	    // The whole marshalled text goes into the send file; the name defaults to empty until
	    // setSendFileName is called.
	    FileReaderWriterUtil fwu = new FileReaderWriterUtil(sendFileName);
            fwu.writeFully(str);
	} catch(IOException exc)
	{
	    err = exc;
	}

	if ( err != null)
	{
	    String msg = 
		new StringBuffer(METHOD_NAME).
		    append("Error writing sendFile: ").append(sendFileName).append(". ").
		    toString();
	    reportException(msg, err);
	    throw new SOAException( new StringBuffer(msg).append(err.toString()).toString() );
	}
    } // write


    /**
     * set the receiveFileName property
     */
    protected void setReceiveFileName(String str)
    {
	receiveFileName = str;
    }

    /**
     * set the sendFileName property
     */
    protected void setSendFileName(String str)
    {
	sendFileName = str;
    }

} // SOAFileMessage
