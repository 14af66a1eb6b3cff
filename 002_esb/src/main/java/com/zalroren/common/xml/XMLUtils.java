package com.zalroren.common.xml;

import com.zalroren.common.system.ESBUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.axiom.om.OMAttribute;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMException;
import org.apache.axiom.om.OMText;
import org.apache.axiom.om.OMXMLBuilderFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.thoughtworks.xstream.XStream;

/**
 * XML helpers over Axiom, Jaxen, TrAX, DOM XPath and XStream.
 */
public class XMLUtils {

	/**
	 * The lazy .*? stops at the first "?>" and DOTALL lets the declaration span lines; leading
	 * whitespace is allowed but left out of the group.
	 */
	private static final Pattern XML_HEADER = Pattern.compile("^\\s*(<\\?xml.*?\\?>)", Pattern.DOTALL);

	/**
	 * @return the payload as an element: itself when it is one, else its text parsed; null when
	 *         it is not well-formed.
	 */
	public static OMElement translateOMElement(Object payload) {
		if (payload instanceof OMElement) {
			return (OMElement) payload;
		}
		try {
			// String.valueOf turns null into the text "null", which does not parse, so null in
			// gives null out.
			return translateOMElementForSure(String.valueOf(payload));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Parses the text to its document element, wholly.
	 */
	public static OMElement translateOMElementForSure(String xml) throws UnsupportedEncodingException,
			XMLStreamException {
		try {
			OMElement element = OMXMLBuilderFactory.createOMBuilder(new StringReader(xml)).getDocumentElement();
			// Building the whole element forces parse errors to surface here, inside the catch,
			// instead of during a later read.
			element.build();
			return element;
		} catch (OMException e) {
			throw new XMLStreamException(e.getMessage(), e);
		}
	}

	/**
	 * @return the first child element whose local name, or prefix:local name, is the label.
	 */
	public static OMElement getChild(OMElement parent, String label) {
		Iterator children = parent.getChildElements();
		while (children.hasNext()) {
			OMElement child = (OMElement) children.next();
			String prefix = child.getPrefix();
			// Example: label "soap:Body" matches an element written soap:Body, and so does label
			// "Body"; the namespace URI is never compared.
			if (label.equals(child.getLocalName())
					|| (prefix != null && prefix.length() > 0 && label.equals(prefix + ":" + child.getLocalName()))) {
				return child;
			}
		}
		return null;
	}

	public static String getAttributeValue(OMElement element, String name) {
		// The QName has no namespace, so only attributes without a namespace are found this way.
		return element.getAttributeValue(new QName(name));
	}

	/**
	 * @return the string value of one XPath result: the text of an element and all its
	 *         descendants, of a text node or of an attribute, or a computed value.
	 */
	public static String getOMXPathValue(Object node) {
		if (node instanceof OMElement) {
			StringBuilder text = new StringBuilder();
			// false leaves the element itself out; only text nodes add to the result, so comments
			// and other nodes are skipped.
			Iterator descendants = ((OMElement) node).getDescendants(false);
			while (descendants.hasNext()) {
				Object each = descendants.next();
				if (each instanceof OMText) {
					text.append(((OMText) each).getText());
				}
			}
			return text.toString();
		}
		if (node instanceof OMText) {
			return ((OMText) node).getText();
		}
		if (node instanceof OMAttribute) {
			return ((OMAttribute) node).getAttributeValue();
		}
		// Numbers and booleans from computed expressions come back as their text.
		return node == null ? null : String.valueOf(node);
	}

	/**
	 * @return the leading XML declaration, or null when there is none.
	 */
	public static String getXmlHeader(String xml) {
		Matcher matcher = XML_HEADER.matcher(xml);
		return matcher.find() ? matcher.group(1) : null;
	}

	/**
	 * Applies the stylesheet file to the XML; the result has no XML declaration.
	 */
	public static String translateXML(String xml, String xsltPath) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(new File(xsltPath)));
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter result = new StringWriter();
		transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(result));
		return result.toString();
	}

	/**
	 * @return the string value of the XPath expression on the XML text.
	 */
	public static String performXPathValue(Object xml, String xpath) throws ParserConfigurationException,
			SAXException, XPathExpressionException, IOException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace aware so that prefixed names in the document are read with their namespaces.
		factory.setNamespaceAware(true);
		Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(String.valueOf(xml))));
		// evaluate returns the string value; an expression that matches nothing gives the empty
		// string.
		return XPathFactory.newInstance().newXPath().evaluate(xpath, document);
	}

	public static String XStreamObject2Xml(Object object) {
		return new XStream().toXML(object);
	}

	/**
	 * Reads an object of the class from XML written by XStream, or from XML whose root element
	 * is named after the class.
	 */
	public static Object fromXML(String className, String xml, String charset) throws UnsupportedEncodingException,
			ClassNotFoundException {
		Class type = ESBUtils.loadClass(className);
		XStream xstream = new XStream();
		// Only the requested class is permitted by XStream's type permissions.
		xstream.allowTypes(new Class[] { type });
		OMElement root = translateOMElement(xml);
		if (root != null) {
			// Aliasing the root's local name to the class lets XML under a root other than
			// XStream's class name read as that class.
			xstream.alias(root.getLocalName(), type);
		}
		// Classes are resolved through the target class's loader, which may differ from XStream's
		// own.
		xstream.setClassLoader(type.getClassLoader());
		// Without a charset the text is encoded as UTF-8 before XStream reads it.
		return xstream.fromXML(new ByteArrayInputStream(xml.getBytes(charset == null ? "UTF-8" : charset)));
	}
}
