/*
 * Starts an ESB flow that serves OrderService over SOAP from the order WSDL, then calls it by each
 * client route the connector code offers and checks that the order id sent comes back. The class
 * setup must run first. It writes the WSDL for the inherited port, deploys the flow and fixes the
 * endpoint URL that both tests share. The second test reaches the same service through a message
 * factory configuration instead of calling the connector directly.
 */
package com.zalroren.esb.protocol.soap;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.junit.BeforeClass;
import org.junit.Test;

import com.zalroren.common.xml.XMLUtils;
import com.zalroren.esb.engine.FlowTestSupport;
import com.zalroren.esb.soap.connector.ConnectorSoap;
import com.zalroren.soa.message.SOAFactory;
import com.zalroren.soa.message.command.SOACommandProcessor;
import com.zalroren.soa.message.command.SOAPModel;
import com.zalroren.soa.message.command.SOASendReceiveMessageCommand;

public class SoapConnectorTest extends FlowTestSupport {

	private static String endpoint;

	@BeforeClass
	public static void soapService() throws Exception {
		// The flow's wsdlLocation names order.wsdl, so the file is written before the flow is run.
		writeOrderWsdl(port);
		run("soap", "<flow name=\"orderService\"><SOAP_inbound_endpoint id=\"in\" target=\"p1\" serviceName=\"OrderService\""
				+ " wsdlLocation=\"order.wsdl\" port=\"" + port + "\" enableHttps=\"false\" enableWS_Security=\"false\"/>"
				+ "<SOAPExtract id=\"p1\" target=\"null\"/></flow>");
		endpoint = "http://127.0.0.1:" + port + "/services/OrderService";
	}

	private static OMElement request(String id) {
		// Builds the getOrder body in the urn:orders namespace. The id string is inserted without
		// escaping, so it must be plain XML text.
		return XMLUtils.translateOMElement("<o:getOrder xmlns:o=\"urn:orders\"><o:id>" + id + "</o:id></o:getOrder>");
	}

	@Test
	public void connectorCallsByEachWay() throws Exception {
		assertEquals("7", ConnectorSoap.axiOMSendRecieve(endpoint, request("7")).getFirstElement().getText());
		assertEquals("8", ConnectorSoap.axis2StubSendRecieve(endpoint, "demo.OrderStub", "getOrder",
				new Class[] { String.class }, new Object[] { "8" }));
		assertEquals("9", ConnectorSoap.axisSendRecieve(endpoint, new QName("urn:orders", "getOrder"), null,
				new Object[] { "9" }));
	}

	@Test
	public void soapMessageOfTheFactoryCarriesTheResponse() throws Exception {
		File configuration = write("soafactory.xml", "<soa-message-factory-configuration><soa-message-description"
				+ " is-synchronous=\"true\"><URI>ORDER.SOAP</URI><security is-zipped=\"false\" is-encrypted=\"false\"/><transport>"
				+ "<transport-in-use>SOAP</transport-in-use><soap-description><access-point>" + endpoint + "</access-point>"
				+ "<approach>AxiOM</approach></soap-description></transport></soa-message-description>"
				+ "</soa-message-factory-configuration>");
		// The configuration has to be loaded before the command runs. The command looks up its
		// transport by the URI ORDER.SOAP, which this file maps to the AxiOM approach at the
		// shared endpoint.
		SOAFactory.getInstance().initConfiguration(configuration.getPath());
		SOAPModel model = new SOAPModel();
		model.setPayload(request("5"));
		SOASendReceiveMessageCommand command = (SOASendReceiveMessageCommand) new SOACommandProcessor("tester")
				.execute(new SOASendReceiveMessageCommand("ORDER.SOAP", model, null));
		assertEquals("5", ((OMElement) command.getCastorModelResponse()).getFirstElement().getText());
	}
}
