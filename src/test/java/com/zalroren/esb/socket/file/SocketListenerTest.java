/*
 * Checks that a listener paused in accepting connections still ends its thread when halted.
 */
package com.zalroren.esb.socket.file;

import static org.junit.Assert.assertFalse;

import java.net.ServerSocket;

import org.junit.Test;

public class SocketListenerTest {

	@Test
	public void aPausedListenerEndsWhenHalted() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		SocketListener listener = new SocketListener(port, "paused", ServerConnection.class);
		listener.start(Thread.NORM_PRIORITY);
		listener.pauseAccepting();
		// past the accept timeout, so the listener waits for resumeAccepting
		Thread.sleep(6000);
		listener.halt();
		// Polls up to 100 times, 100 ms apart, about 10 s, for the thread to end.
		for (int waited = 0; waited < 100 && listener.isThreadAlive(); waited++)
			Thread.sleep(100);
		assertFalse(listener.isThreadAlive());
	}
}
