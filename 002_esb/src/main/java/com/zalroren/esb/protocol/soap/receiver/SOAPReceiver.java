package com.zalroren.esb.protocol.soap.receiver;

/**
 * SOAPReceiver marks the Axis2 message receivers through which the engine
 * receives SOAP messages.
 */
public interface SOAPReceiver {
}
