package com.zalroren.esb.socket.base;

import com.zalroren.esb.base.ListenerProcessor;

import java.net.Socket;

/**
 * ConnectionAcceptor describes a class that receives clients' connections.
 */
public interface ConnectionAcceptor {

	public void shutdown();
	
	/**
	 * Takes one client socket together with its owning listener and the request processor.
	 */
	public void handleConnection(Socket s, SocketListener owner, ListenerProcessor processor);
}
