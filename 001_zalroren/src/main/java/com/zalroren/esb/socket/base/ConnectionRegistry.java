package com.zalroren.esb.socket.base;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keeps the socket listeners by name.
 */
public class ConnectionRegistry {

	/**
	 * The handlers.
	 */
	 private Hashtable handlers = new Hashtable(5);	
	
	
	/** Creates a new instance of ConnectionRegistry */
	public ConnectionRegistry() {
		
	}
	
	/**
	 * Returns null when no listener is registered under the name.
	 */
	public SocketListener getHandler(String qName) {

		return (SocketListener) handlers.get(qName);

	}
	
	public void register(String qName, SocketListener handler) {

		// Registering a name again replaces its listener. Hashtable rejects a null name or
		// listener with NullPointerException.
		handlers.put(qName,handler);

	}
	
	/**
	 * Interrupts and shuts down every registered listener.
	 */
	public void closeAll() {
		
		// Listeners stay registered after being closed.
		Enumeration handlerEnum = handlers.elements();
		
		while(handlerEnum.hasMoreElements()) {
			
			SocketListener handler = (SocketListener) handlerEnum.nextElement();

			//dont call if null
			if(handler != null) { 
				handler.interruptListener();
				handler.shutdown();
			}
		}
		
	}
}
