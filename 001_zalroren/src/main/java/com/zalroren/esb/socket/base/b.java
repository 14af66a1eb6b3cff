package com.zalroren.esb.socket.base;

/**
 * The connection handler that socket listeners of service nodes use, loaded by name: a
 * ServerConnection.
 */
public class b extends ServerConnection {
}
