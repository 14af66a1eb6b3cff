package com.zalroren.esb.processor.protocolout.soap;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.description.Parameter;
import org.apache.rampart.handler.WSSHandlerConstants;

import com.zalroren.common.xml.XMLUtils;
import com.zalroren.esb.engine.globalconfiguration.configurations.WSSecurityConnector;
import com.zalroren.esb.env.EnvProperty;
import com.zalroren.esb.env.Environment;
import com.zalroren.esb.protocol.soap.deploy.ws.WSSConfiguration;
import com.zalroren.esb.protocol.soap.deploy.ws.WSSDeployer;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.runtime.InvokeSoapBussinessFlowException;
import com.zalroren.esb.ws.OperationInfo;
import com.zalroren.esb.ws.ServiceCacher;

/**
 * Makes the MailMan of an endpoint, with the WS-Security connector's settings when it has one,
 * and prepares it for the operation of an envelope.
 */
public class MailManFactory {

	private final WSSecurityConnector _wssConnector;

	private ConfigurationContext _secureContext;

	public MailManFactory() {
		this(null);
	}

	public MailManFactory(WSSecurityConnector connector) {
		_wssConnector = connector;
	}

	public MailMan factoryClient(String endpoint) throws AxisFault {
		// Without a connector the client runs on a default configuration. With one, every client
		// shares the single secured context.
		ServiceClient client = _wssConnector == null ? new ServiceClient() : secureClient();
		Options options = client.getOptions();
		options.setTo(new EndpointReference(endpoint));
		// Each call cleans up its own transport, so callers never call cleanupTransport
		// themselves.
		options.setCallTransportCleanup(true);
		return new MailMan(client);
	}

	/**
	 * A client of the repository's WS-Security modules, which signs and encrypts its requests and
	 * decrypts and verifies the responses as the connector says.
	 */
	private ServiceClient secureClient() throws AxisFault {
		ServiceClient client = new ServiceClient(secureContext(), null);
		// Both modules must exist in the repository that secureContext loads. initModules runs
		// before that load.
		client.engageModule("addressing");
		client.engageModule("rampart");
		WSSConfiguration configuration = new WSSConfiguration(_wssConnector);
		Options options = client.getOptions();
		// These ids must match the names passed to outflow and inflow below, because "PropRefId"
		// actions look their keystore Properties up in the options under them.
		options.setProperty("wss.own", configuration.ownKeys());
		options.setProperty("wss.others", configuration.othersKeys());
		options.setProperty(WSSHandlerConstants.OUTFLOW_SECURITY, security(WSSHandlerConstants.OUTFLOW_SECURITY,
				configuration.outflow("wss.own", "wss.others", "PropRefId")));
		options.setProperty(WSSHandlerConstants.INFLOW_SECURITY, security(WSSHandlerConstants.INFLOW_SECURITY,
				configuration.inflow("wss.own", "wss.others", "PropRefId")));
		return client;
	}

	/**
	 * The configuration context on the repository's modules, loaded once for all the clients.
	 */
	private synchronized ConfigurationContext secureContext() throws AxisFault {
		if (_secureContext == null) {
			// The modules are put in place before the repository is read, so the context finds
			// them.
			WSSDeployer.deployer().initModules();
			_secureContext = ConfigurationContextFactory.createConfigurationContextFromFileSystem(
					Environment.properties().getProperty(EnvProperty.BASE_REPOSITORY_PATH), null);
		}
		return _secureContext;
	}

	private static Parameter security(String name, String action) {
		Parameter parameter = new Parameter(name, null);
		// The action goes in as element text inside a parameter of the same name. Rampart reads it
		// from that element, not from the parameter's value.
		parameter.setParameterElement(XMLUtils.translateOMElement("<parameter name=\"" + name + "\">" + action + "</parameter>"));
		return parameter;
	}

	/**
	 * @param timeout in milliseconds
	 */
	public MailMan factoryClient(String endpoint, long timeout) throws AxisFault {
		MailMan mailMan = factoryClient(endpoint);
		// The timeout is set on the new client's options, so it applies to every post of this
		// MailMan.
		mailMan.getServiceClient().getOptions().setTimeOutInMilliSeconds(timeout);
		return mailMan;
	}

	/**
	 * Sets the SOAP action of the envelope's operation, the first element of its body, as the
	 * WSDL gives it.
	 * 
	 * @return whether the operation has a response
	 */
	public boolean prepareInvoke(MailMan mailMan, SOAPEnvelope envelope, String wsdlLocation) throws ResFlowException {
		// The operation is named only by the local name of the first body element. Its namespace
		// is not consulted.
		OMElement operation = envelope.getBody().getFirstElement();
		if (operation == null) {
			throw new InvokeSoapBussinessFlowException("The SOAP body names no operation.");
		}
		OperationInfo info = ServiceCacher.cacher().fetchOperation(wsdlLocation, operation.getLocalName());
		// When the WSDL gives no action, whatever action the client already holds stays in place.
		if (info.getAction() != null) {
			mailMan.getServiceClient().getOptions().setAction(info.getAction());
		}
		return info.hasResponse();
	}
}
