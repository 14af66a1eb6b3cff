package com.zalroren.esb.custom;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import demo.Order;

public class CustomUtilsTest {

	private static Order order() {
		Order order = new Order();
		order.setId("A7");
		order.setQuantity(3);
		return order;
	}

	@Test
	public void xpathValueAndSoapEnvelopeRoundTrip() throws Exception {
		assertEquals("7", CustomUtils.performXPathValue("<order><id>7</id></order>", "/order/id"));
		String envelope = CustomUtils.envelopeSOAPMessage("<o:order xmlns:o=\"urn:orders\"><o:id>7</o:id></o:order>",
				"http://www.w3.org/2003/05/soap-envelope").toString();
		assertEquals("urn:orders", CustomUtils.extractSOAPMessage(envelope).getNamespace().getNamespaceURI());
		assertEquals("7", CustomUtils.extractSOAPMessage(envelope).getFirstElement().getText());
	}

	@Test
	public void objectToXmlAndBack() throws Exception {
		Order xstream = (Order) CustomUtils.XmlToObject(CustomUtils.ObjectToXml(order()), Order.class.getName(), "UTF-8");
		Order jaxb = (Order) CustomUtils.XmlToJaxb(CustomUtils.JaxbToXml(order()), Order.class.getName());
		Order json = (Order) CustomUtils.JSONToObject(CustomUtils.ObjectToJSON(order()), Order.class.getName());
		for (Order each : new Order[] { xstream, jaxb, json }) {
			assertEquals("A7", each.getId());
			assertEquals(3, each.getQuantity());
		}
	}

	@Test
	public void jsonAndXmlConvertBothWays() throws Exception {
		assertEquals("<order>\n  <id>7</id>\n</order>", CustomUtils.JSONToXML("{\"order\":{\"id\":7}}"));
		assertEquals("{\"id\":\"7\"}", CustomUtils.XMLToJSON("<order><id>7</id></order>"));
	}
}
