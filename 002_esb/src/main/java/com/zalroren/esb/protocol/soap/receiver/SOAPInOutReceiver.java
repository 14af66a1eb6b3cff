/*
 * Marks receivers that receive the engine's processed result for a request-response exchange.
 */
package com.zalroren.esb.protocol.soap.receiver;

import com.zalroren.esb.message.MessageContext;

public interface SOAPInOutReceiver extends SOAPReceiver{

    public void setMessageContextResult(MessageContext messageContext);

}
