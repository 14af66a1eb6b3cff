package com.zalroren.esb.protocol.server.message;

/**
 * The message server of the broker: the service nodes of the ini file receive the messages.
 */
public class ESBMessageServer extends MessageServer {
}
