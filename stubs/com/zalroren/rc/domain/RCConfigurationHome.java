/*
 * Stand-in for the client of the Registry Center, a server that cannot be had here. It serves the
 * configurations of a registered service from a local folder: [Registry Center] Directory, with a
 * folder for each service holding SoaMessageFactoryConfiguration.xml,
 * SoaXMLMappingConfiguration.xml and SoaBOMappingConfiguration.xml.
 */
package com.zalroren.rc.domain;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import com.zalroren.base.core.ResSystem;
import com.zalroren.soa.message.castormodels.base.SoaBOMappingConfiguration;
import com.zalroren.soa.message.castormodels.base.SoaMessageFactoryConfiguration;
import com.zalroren.soa.message.castormodels.base.SoaXMLMappingConfiguration;

public class RCConfigurationHome {

	private static final RCConfigurationHome only = new RCConfigurationHome();

	public static RCConfigurationHome getOnly() {
		return only;
	}

	private Reader open(String serviceName, String name) throws IOException {
		String directory = ResSystem.getConfig().getProperty("Registry Center", "Directory");
		if (directory == null) {
			throw new IOException("[Registry Center] Directory is not set");
		}
		return new FileReader(new File(new File(directory, serviceName), name + ".xml"));
	}

	public SoaMessageFactoryConfiguration getSoaMessageFactoryConfiguration(String serviceName) throws Exception {
		try (Reader reader = open(serviceName, "SoaMessageFactoryConfiguration")) {
			return SoaMessageFactoryConfiguration.unmarshal(reader);
		}
	}

	public SoaXMLMappingConfiguration getSoaXMLMappingConfiguration(String serviceName) throws Exception {
		try (Reader reader = open(serviceName, "SoaXMLMappingConfiguration")) {
			return SoaXMLMappingConfiguration.unmarshal(reader);
		}
	}

	public SoaBOMappingConfiguration getSoaBOMappingConfiguration(String serviceName) throws Exception {
		try (Reader reader = open(serviceName, "SoaBOMappingConfiguration")) {
			return SoaBOMappingConfiguration.unmarshal(reader);
		}
	}
}
