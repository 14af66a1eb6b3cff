package com.zalroren.ua.file.server;

import com.zalroren.esb.socket.file.MessageList;
import com.zalroren.soa.message.SOAException;

import java.io.IOException;

/**
 * Handles the requests of one URI that the dispatch-policy socket server receives; a caller's
 * broker also registers under its URI in BytesStreamDispatchPolicy's "Transaction Brokers".
 */
public interface TransactionBroker
{
    /**
     * @param request the whole frame, header included
     * @return the messages to write back
     */
    MessageList handleRequest(byte[] request) throws SOAException, IOException;
}
