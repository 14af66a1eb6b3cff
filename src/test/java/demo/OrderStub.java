/*
 * Calls the order service through Axis2. It builds a getOrder element in the urn:orders namespace
 * holding the id and sends it to the endpoint given at construction. It returns the text of the
 * reply's first child element.
 */
package demo;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.ServiceClient;

/**
 * A caller's client stub of the order service, in the shape of a generated Axis2 stub.
 */
public class OrderStub {

	private final String endpoint;

	public OrderStub(String endpoint) {
		this.endpoint = endpoint;
	}

	public String getOrder(String id) throws Exception {
		OMFactory factory = OMAbstractFactory.getOMFactory();
		OMNamespace orders = factory.createOMNamespace("urn:orders", "o");
		OMElement request = factory.createOMElement("getOrder", orders);
		factory.createOMElement("id", orders, request).setText(id);
		// A new ServiceClient is made for each call, so the stub keeps no client state between
		// calls.
		ServiceClient client = new ServiceClient();
		client.getOptions().setTo(new EndpointReference(endpoint));
		return client.sendReceive(request).getFirstElement().getText();
	}
}
