/*
 * Tests ResSystem's configuration, message log and initialization signals, all through the static
 * state it shares. The first test loads an INI file and checks that lookups ignore case, that
 * defaults fill in only for absent keys, and that a missing section gives null. The second points
 * the Error Log section at a temporary folder and reads back the logged line. The third starts a
 * thread that signals completion or failure while the test thread waits.
 */
package com.zalroren.base.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalroren.base.collections.ConfigurationProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class ResSystemTest {

	@Test
	public void iniFileRules() throws Exception {
		File ini = File.createTempFile("environment", ".ini");
		ini.deleteOnExit();
		Files.write(ini.toPath(), ("; comment\n[Ini Test Domain]\nKey1=key,Y,N,soaSock,N,/config/a.xml\n"
				+ "qProperties=TargetClient 1 Expiry=0\nUsesCharacterHeader=Yes\n").getBytes(StandardCharsets.UTF_8));
		ResSystem.initializeConfigurationFrom(ini.getPath());
		ConfigurationProperties config = ResSystem.getConfig();

		assertEquals("key,Y,N,soaSock,N,/config/a.xml", config.getProperty("Ini Test Domain", "Key1"));
		// The section and the key are both written with other letter case and are still found.
		assertEquals("TargetClient 1 Expiry=0", config.getProperty("ini test domain", "qproperties"));
		// The text "Yes" is read as true even though the key is asked for as usesCharacterHeader.
		assertTrue(config.getBooleanProperty("Ini Test Domain", "usesCharacterHeader", false));
		assertNull(config.getProperty("Ini Test Domain", "Absent"));
		assertEquals("dflt", config.getProperty("Ini Test Domain", "Absent", "dflt"));
		config.setProperty("Ini Test Domain", "Empty", "");
		// An empty value is present, so the default "dflt" is not used.
		assertEquals("", config.getProperty("Ini Test Domain", "Empty", "dflt"));
		assertNull(config.getSection("No Such Section"));
	}

	@Test
	public void messageLogLandsInTheConfiguredFile() throws Exception {
		File directory = Files.createTempDirectory("logs").toFile();
		ConfigurationProperties config = ResSystem.getConfig();
		config.setProperty("Error Log", "Directory", directory.getPath());
		config.setProperty("Error Log", "Filename", "System");
		config.setProperty("Error Log", "FilenameExtension", "log");
		config.setProperty("Error Log", "EchoSystemOut", "No");
		ResSystem.initializeMessageLog();
		// Initialized twice in a row; the note must still reach System.log, whose name is built
		// from Filename and FilenameExtension in Directory.
		ResSystem.initializeMessageLog();
		ResSystem.getLog().note("I", "MB00", "written to the file");
		String written = new String(Files.readAllBytes(new File(directory, "System.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(written, written.contains("MB00 written to the file"));
	}

	@Test
	public void waitingThreadSeesCompletedAndFailed() throws Exception {
		for (boolean completes : new boolean[] { true, false }) {
			// The reset comes first in each round, so the failing round does not inherit the
			// completed state of the round before it.
			ResSystem.signalSystemInitializationReset();
			Thread node = new Thread(() -> {
				ResSystem.sleepForMilliseconds(100);
				if (completes) {
					ResSystem.signalSystemInitializationCompleted();
				} else {
					ResSystem.signalSystemInitializationFailed();
				}
			});
			node.start();
			// The thread sleeps 100 ms before it signals, so just after start the flag is still
			// false.
			assertFalse(ResSystem.hasSystemInitializationCompleted());
			// This returns on failure as well as on completion; the flag afterwards tells the two
			// apart.
			ResSystem.waitForSystemInitialization();
			assertEquals(completes, ResSystem.hasSystemInitializationCompleted());
		}
	}
}
