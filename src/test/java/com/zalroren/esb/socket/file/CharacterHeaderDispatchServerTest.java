package com.zalroren.esb.socket.file;

import org.junit.BeforeClass;

import com.zalroren.base.core.ResSystem;

/**
 * The dispatch-policy server's tests with [Server Connection] UsesCharacterHeader=Yes: the client
 * writes the socket.base character header and the server reads it as its extended header.
 */
public class CharacterHeaderDispatchServerTest extends DispatchServerTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// This method shadows the parent's startServer, so JUnit runs only this one. It sets the
		// character header before the server starts.
		ResSystem.getConfig().setProperty("Server Connection", "UsesCharacterHeader", "Yes");
		DispatchServerTest.startServer();
	}
}
