/*
 * Contract for turning one raw inbound holder into a list of messages, with parse failures
 * reported as TransactionParsingException.
 */
package com.zalroren.esb.socket.file;

import com.zalroren.base.message.common.TransactionParsingException;

public interface Dispatcher {
    MessageList dispatch(RawDataHolder message) throws TransactionParsingException;
}
