package com.zalroren.esb.protocol.server.message;

/**
 * The message server of a single flow run.
 */
public class RISMessageServer extends MessageServer {
}
