/*
 * Stand-in for the client of the Configuration Manager, a server that cannot be had here. It
 * serves the proxy configuration of "BusinessEntity/Service", INI text, from the file
 * BusinessEntity/Service.ini under the local folder [Configuration Manager] Directory.
 */
package com.zalroren.cm.api;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.zalroren.base.core.ResSystem;

public class CMConfigurationHome {

	private static final CMConfigurationHome only = new CMConfigurationHome();

	public static CMConfigurationHome getOnly() {
		return only;
	}

	public String getProxyConfiguration(String entityAndService) throws IOException {
		String directory = ResSystem.getConfig().getProperty("Configuration Manager", "Directory");
		if (directory == null) {
			throw new IOException("[Configuration Manager] Directory is not set");
		}
		return new String(Files.readAllBytes(new File(directory, entityAndService + ".ini").toPath()), StandardCharsets.UTF_8);
	}
}
