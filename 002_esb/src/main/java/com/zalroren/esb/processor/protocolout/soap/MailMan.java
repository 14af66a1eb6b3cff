package com.zalroren.esb.processor.protocolout.soap;

import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;
import org.apache.axis2.client.OperationClient;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.wsdl.WSDLConstants;

/**
 * 邮递员: posts whole SOAP envelopes to one endpoint through an Axis2 service client.
 */
public class MailMan {

	private final ServiceClient _client;

	MailMan(ServiceClient client) {
		_client = client;
	}

	ServiceClient getServiceClient() {
		return _client;
	}

	/**
	 * Posts the envelope and returns the response envelope.
	 */
	public Object postAndReceive(SOAPEnvelope envelope) throws AxisFault {
		OperationClient operation = prepare(ServiceClient.ANON_OUT_IN_OP, envelope);
		// execute(true) waits until the exchange is complete.
		operation.execute(true);
		// The response is the envelope of the incoming message context, which the completed in-out
		// exchange has filled.
		return operation.getMessageContext(WSDLConstants.MESSAGE_LABEL_IN_VALUE).getEnvelope();
	}

	/**
	 * Posts the envelope of a one-way operation.
	 */
	public void postMail(SOAPEnvelope envelope) throws AxisFault {
		// A one-way operation has no incoming context, so nothing is read back.
		prepare(ServiceClient.ANON_OUT_ONLY_OP, envelope).execute(true);
	}

	private OperationClient prepare(javax.xml.namespace.QName operationName, SOAPEnvelope envelope) throws AxisFault {
		// The SOAP version follows the envelope's own namespace, so 1.1 and 1.2 envelopes can
		// share this client. The option stays on the client until the next post sets it.
		_client.getOptions().setSoapVersionURI(envelope.getNamespace().getNamespaceURI());
		OperationClient operation = _client.createClient(operationName);
		MessageContext request = new MessageContext();
		request.setEnvelope(envelope);
		operation.addMessageContext(request);
		return operation;
	}
}
