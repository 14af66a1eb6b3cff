/*
 * Stand-in for the client of the registry service that gives the endpoint of a registered service,
 * a server that cannot be had here. The registry's endpoint names a local list instead: a
 * properties file (a path or a file: URL) whose lines are "organization/service=endpoint".
 */
package com.zalroren.soa.message.rc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Properties;

import com.zalroren.soa.message.SOAException;

public class EndpointLookup {

	private static String registryEndpoint;

	public static void setRRServiceEndPoint(String endpoint) {
		registryEndpoint = endpoint;
	}

	/**
	 * @return the endpoint of the organization's service
	 */
	public static String getServiceEndpoint(String user, String password, String organization, String service)
			throws SOAException {
		if (registryEndpoint == null) {
			throw new SOAException("No registry endpoint is set.");
		}
		File list = registryEndpoint.startsWith("file:") ? new File(URI.create(registryEndpoint)) : new File(registryEndpoint);
		Properties endpoints = new Properties();
		try (InputStream in = new FileInputStream(list)) {
			endpoints.load(in);
		} catch (IOException e) {
			throw new SOAException("Can't read the registry list " + registryEndpoint + ": " + e.getMessage());
		}
		String endpoint = endpoints.getProperty(organization + "/" + service);
		if (endpoint == null) {
			throw new SOAException("Service " + organization + "/" + service + " is not registered.");
		}
		return endpoint;
	}
}
