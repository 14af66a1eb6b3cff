package com.zalroren.esb.socket.file;

import com.zalroren.base.message.common.TransactionParsingException;

public interface Dispatcher {
    MessageList dispatch2(RawDataHolder message) throws TransactionParsingException;
}
