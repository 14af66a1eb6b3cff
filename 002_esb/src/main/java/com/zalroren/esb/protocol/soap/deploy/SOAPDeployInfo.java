package com.zalroren.esb.protocol.soap.deploy;

/**
 * What deploying a SOAP inbound endpoint as a service needs: the service, its WSDL, and the
 * deploy type, whose flags say whether it is served over HTTPS (4) and with WS-Security (2).
 */
public class SOAPDeployInfo {

	/**
	 * The two flags are separate bits, so both can be set. buildDeployType(4) and then
	 * buildDeployType(2) give 6, and both tests return true.
	 */
	public static final int DEPLOY_HTTPS = 4;

	public static final int DEPLOY_WS_SECURITY = 2;

	private String serviceName;

	private String wsdlLocation;

	private int deployType;

	private String httpsConnector;

	private String wsConnector;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getWsdlLocation() {
		return wsdlLocation;
	}

	public void setWsdlLocation(String wsdlLocation) {
		this.wsdlLocation = wsdlLocation;
	}

	/**
	 * Adds a flag to the deploy type.
	 */
	public void buildDeployType(int flag) {
		// Flags are only ever added, never cleared. Adding the same flag twice changes nothing.
		deployType |= flag;
	}

	public boolean isEnableHttps() {
		return (deployType & DEPLOY_HTTPS) != 0;
	}

	public boolean isEnableWSSecurity() {
		return (deployType & DEPLOY_WS_SECURITY) != 0;
	}

	public String getHttpsConnector() {
		return httpsConnector;
	}

	public void setHttpsConnector(String httpsConnector) {
		this.httpsConnector = httpsConnector;
	}

	public String getWsConnector() {
		return wsConnector;
	}

	public void setWsConnector(String wsConnector) {
		this.wsConnector = wsConnector;
	}
}
