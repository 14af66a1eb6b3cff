package com.zalroren.esb.processor.protocolout.soap;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;

import com.zalroren.esb.engine.globalconfiguration.configurations.WSSecurityConnector;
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

	public MailManFactory() {
		this(null);
	}

	public MailManFactory(WSSecurityConnector connector) {
		_wssConnector = connector;
	}

	public MailMan factoryClient(String endpoint) throws AxisFault {
		ServiceClient client = new ServiceClient();
		Options options = client.getOptions();
		options.setTo(new EndpointReference(endpoint));
		options.setCallTransportCleanup(true);
		return new MailMan(client);
	}

	/**
	 * @param timeout in milliseconds
	 */
	public MailMan factoryClient(String endpoint, long timeout) throws AxisFault {
		MailMan mailMan = factoryClient(endpoint);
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
		OMElement operation = envelope.getBody().getFirstElement();
		if (operation == null) {
			throw new InvokeSoapBussinessFlowException("The SOAP body names no operation.");
		}
		OperationInfo info = ServiceCacher.cacher().fetchOperation(wsdlLocation, operation.getLocalName());
		if (info.getAction() != null) {
			mailMan.getServiceClient().getOptions().setAction(info.getAction());
		}
		return info.hasResponse();
	}
}
