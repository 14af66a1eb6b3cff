/*
 * For each deployed endpoint, writes a folder under the repository's services directory holding
 * META-INF, a copy of the WSDL and a generated services.xml, and deletes that folder on undeploy.
 * deployAxisService builds the descriptor text first. With WS-Security on, this also writes the
 * two keystore properties files and returns the module and security parameters. Only then are the
 * WSDL copy and the descriptor written. One shared instance keeps no state between calls.
 */
package com.zalroren.esb.protocol.soap.deploy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.engine.EsbEngine;
import com.zalroren.esb.engine.globalconfiguration.configurations.ConfigurationType;
import com.zalroren.esb.engine.globalconfiguration.configurations.WSSecurityConnector;
import com.zalroren.esb.env.EnvProperty;
import com.zalroren.esb.env.Environment;
import com.zalroren.esb.protocol.soap.deploy.ws.WSSConfiguration;
import com.zalroren.esb.protocol.soap.deploy.ws.WSSDeployer;
import com.zalroren.esb.protocol.soap.receiver.ESBWsInOnlyReceiver;
import com.zalroren.esb.protocol.soap.receiver.ESBWsInOutReceiver;

/**
 * Web service部署器: deploys a SOAP inbound endpoint as an Axis2 service in the repository the
 * Axis servlet reads (services/&lt;service name&gt;), built from its WSDL, whose service must
 * bear the same name. In-out operations are received by ESBWsInOutReceiver, in-only ones by
 * ESBWsInOnlyReceiver.
 */
public class WsDeployer {

	private static final WsDeployer _deployer = new WsDeployer();

	private WsDeployer() {
	}

	public static WsDeployer getDeployer() {
		return _deployer;
	}

	public void deployAxisService(SOAPDeployInfo deployInfo) {
		File wsdl = new File(deployInfo.getWsdlLocation());
		File metaInf = new File(serviceDirectory(deployInfo), "META-INF");
		// The result of mkdirs is not checked. If the folder cannot be made, the copy below throws
		// and the error is logged.
		metaInf.mkdirs();
		// useOriginalwsdl makes Axis2 serve the copied WSDL rather than one it generates.
		// wsSecurity runs while this string is built, so its properties files are written into the
		// service folder (metaInf.getParentFile()) before the WSDL is copied.
		String descriptor = "<service name=\"" + deployInfo.getServiceName() + "\">\n"
				+ "  <parameter name=\"useOriginalwsdl\">true</parameter>\n"
				+ (deployInfo.isEnableWSSecurity() ? wsSecurity(deployInfo, metaInf.getParentFile()) : "")
				+ "  <messageReceivers>\n"
				+ "    <messageReceiver mep=\"http://www.w3.org/ns/wsdl/in-out\" class=\""
				+ ESBWsInOutReceiver.class.getName() + "\"/>\n"
				+ "    <messageReceiver mep=\"http://www.w3.org/ns/wsdl/in-only\" class=\""
				+ ESBWsInOnlyReceiver.class.getName() + "\"/>\n"
				+ "  </messageReceivers>\n"
				+ "</service>\n";
		try {
			// REPLACE_EXISTING lets a redeploy overwrite the earlier copy, which keeps the WSDL's
			// own file name. If the copy fails, services.xml is not written; the error is only
			// logged and the caller gets no exception.
			Files.copy(wsdl.toPath(), new File(metaInf, wsdl.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			Files.write(new File(metaInf, "services.xml").toPath(), descriptor.getBytes(StandardCharsets.UTF_8));
			ESBUtils.logInfo("Service " + deployInfo.getServiceName() + " deployed from " + wsdl.getPath() + ".");
		} catch (IOException e) {
			ESBUtils.logError("Service " + deployInfo.getServiceName() + " can't be deployed from " + wsdl.getPath() + ".");
			ESBUtils.recordException(e);
		}
	}

	/**
	 * Engages the WS-Security modules on the service with the WSS4J actions and keystores of its
	 * connector; the keystores' properties lie in the service's folder, on its class path.
	 */
	private String wsSecurity(SOAPDeployInfo deployInfo, File directory) {
		// The modules are initialised before a descriptor that refers to addressing and rampart is
		// written.
		WSSDeployer.deployer().initModules();
		// refConnector looks up the connector named in the deploy info under the WS_Security type,
		// and the result is cast to WSSecurityConnector.
		WSSConfiguration configuration = new WSSConfiguration((WSSecurityConnector) EsbEngine.engineInstance()
				.getGlobalConfigurations().refConnector(deployInfo.getWsConnector(), ConfigurationType.WS_Security));
		// Both files go in the service folder, not META-INF, and the descriptor names them by bare
		// file name. If writing them fails, the exception is recorded and the deployment still
		// goes on.
		try (FileOutputStream own = new FileOutputStream(new File(directory, "own.properties"));
				FileOutputStream others = new FileOutputStream(new File(directory, "others.properties"))) {
			// A connector that names no keystore gives an empty Properties, which is still stored
			// as a file.
			configuration.ownKeys().store(own, null);
			configuration.othersKeys().store(others, null);
		} catch (IOException e) {
			ESBUtils.recordException(e);
		}
		// Here the keystores are named by file through PropFile, while the client side passes
		// Properties by id through PropRefId. One WSSConfiguration builds both.
		return "  <module ref=\"addressing\"/>\n  <module ref=\"rampart\"/>\n"
				+ "  <parameter name=\"InflowSecurity\">" + configuration.inflow("own.properties", "others.properties", "PropFile")
				+ "</parameter>\n  <parameter name=\"OutflowSecurity\">"
				+ configuration.outflow("own.properties", "others.properties", "PropFile") + "</parameter>\n";
	}

	public void undeployAxisService(SOAPDeployInfo deployInfo) {
		File directory = serviceDirectory(deployInfo);
		File metaInf = new File(directory, "META-INF");
		// listFiles returns null when META-INF is missing or cannot be listed, so the loop is
		// skipped.
		File[] files = metaInf.listFiles();
		if (files != null) {
			for (File file : files) {
				// Only files directly inside META-INF are deleted, and the results of delete are
				// not checked.
				file.delete();
			}
		}
		metaInf.delete();
		// File.delete removes only an empty directory, so the service folder goes away only if
		// META-INF was all it held.
		directory.delete();
	}

	private File serviceDirectory(SOAPDeployInfo deployInfo) {
		// Read on every call, so deploy and undeploy both use the current repository path.
		String repository = Environment.properties().getProperty(EnvProperty.BASE_REPOSITORY_PATH);
		return new File(new File(repository, "services"), deployInfo.getServiceName());
	}
}
