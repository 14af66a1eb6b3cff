/*
 * Checks an XPath value lookup, and that a payload wrapped in a SOAP 1.2 envelope comes back out
 * with its namespace and text intact.
 */
package com.zalroren.esb.custom;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CustomUtilsTest {

	@Test
	public void xpathValueAndSoapEnvelopeRoundTrip() throws Exception {
		assertEquals("7", CustomUtils.performXPathValue("<order><id>7</id></order>", "/order/id"));
		String envelope = CustomUtils.envelopeSOAPMessage("<o:order xmlns:o=\"urn:orders\"><o:id>7</o:id></o:order>",
				"http://www.w3.org/2003/05/soap-envelope").toString();
		// The extracted element is o:order again, with its urn:orders namespace, and its first
		// child o:id holds "7".
		assertEquals("urn:orders", CustomUtils.extractSOAPMessage(envelope).getNamespace().getNamespaceURI());
		assertEquals("7", CustomUtils.extractSOAPMessage(envelope).getFirstElement().getText());
	}
}
