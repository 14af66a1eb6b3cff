/*
 * Starts EsbFlowClient through main in a new temporary folder that holds an application.ini. That
 * file turns access control on, names an ACL authentication policy and a user alice. The test then
 * posts as alice with the right password and the wrong one. It sets FlowTestSupport's static work
 * and port itself, so write, httpInbound and postAs use that folder and port.
 */
package com.zalroren.esb.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Starts EsbFlowClient itself in a work folder with an application.ini.
 */
public class EsbFlowClientStartTest {

	@Test
	public void runsTheFlowFileWithTheSettingsOfApplicationIni() throws Exception {
		FlowTestSupport.work = Files.createTempDirectory("esb-client").toFile();
		// user.dir points at the new folder, where application.ini and the flow file are written
		// next.
		System.setProperty("user.dir", FlowTestSupport.work.getPath());
		FlowTestSupport.port = FlowTestSupport.freePort();
		FlowTestSupport.write("application.ini", "[Access Control Options]\nAccessControlInUse=Yes\n"
				+ "AuthenticationPolicy=com.zalroren.soa.message.security.ACLAuthenticationPolicy\n"
				+ "[Access Control Users]\nalice=secret\n");
		File flow = FlowTestSupport.write("secured.xml", "<ResESB name=\"secured\"><flow name=\"secured\">"
				+ FlowTestSupport.httpInbound("/secured", "p1")
				+ "<set_payload_transformer id=\"p1\" target=\"null\" value=\"welcome\"/></flow></ResESB>");
		EsbFlowClient.main(new String[] { flow.getPath() });
		assertEquals("welcome", FlowTestSupport.postAs("/secured", "<o/>", "alice", "secret"));
		String refused = FlowTestSupport.postAs("/secured", "<o/>", "alice", "wrong");
		// With the wrong password, the answer body carries the text "authenticated failed" in
		// place of the flow's payload.
		assertTrue(refused, refused.contains("authenticated failed"));
	}
}
