package com.zalroren.esb.custom;

import com.zalroren.common.json.JSONUtils;
import com.zalroren.common.xml.JAXBUtils;
import com.zalroren.common.xml.SOAPUtils;
import com.zalroren.common.xml.XMLUtils;
import com.zalroren.esb.processor.protocolout.soap.SoapExecutor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;
import org.xml.sax.SAXException;

/**
 * Static wrappers over the JSON, JAXB, XStream, XPath and SOAP helpers; exceptions from those
 * helpers reach the caller unchanged.
 */
public class CustomUtils 
{
	/**
	 * Build a soap executor to fill with message's parameters for invoke Web Service method
	 * @param wsdlLocation wsdl access path
	 * @return
	 */
	public static SoapExecutor buildSoapExecutor(String wsdlLocation) 
	{
		return new SoapExecutor(wsdlLocation);
	}

	/**
	 * 
	 * @param jaxbObject
	 * @return
	 */
	public static String JaxbToXml(Object jaxbObject) throws JAXBException 
	{
		return JAXBUtils.jaxbMarshallerPlus(jaxbObject);
	}

	/**
	 * 
	 * @param xmlContent
	 * @param className
	 * @return
	 * @throws JAXBException
	 * @throws ClassNotFoundException 
	 * @throws UnsupportedEncodingException 
	 */
	public static Object XmlToJaxb(String xmlContent, String className) throws JAXBException, ClassNotFoundException, UnsupportedEncodingException 
	{
		return JAXBUtils.jaxbUnmarshallerPlus(xmlContent, className);
	}

	/**
	 * 
	 * @param messagePart
	 * @param namespace
	 * @return
	 * @throws AxisFault
	 */
	public static SOAPEnvelope envelopeSOAPMessage(Object messagePart, String namespace) throws AxisFault {
		// When messagePart cannot be turned into an OMElement, this method returns null rather
		// than throwing, so callers must check for null.
		OMElement element = XMLUtils.translateOMElement(messagePart);
		if (element != null)
		{
			return SOAPUtils.warpSOAPEnvelope(element, namespace);
		}
		else 
		{
			return null;
		}
	}

	/**
	 * 
	 * @param soapMessage
	 * @return
	 */
	public static OMElement extractSOAPMessage(Object soapMessage) throws IOException, XMLStreamException
	{
		return SOAPUtils.extractSOAPEnvelope(soapMessage);
	}

	/**
	 * Convert a Java Object to a XStreamXML format Object
	 */
	public static String ObjectToXml(Object obj)
	{
		return XMLUtils.XStreamObject2Xml(obj);
	}

	/***
	 * Get a XStream XML format Object to a Java Object
	 * @throws UnsupportedEncodingException 
	 */
	public static Object XmlToObject(String xmlStr, String className, String encode) throws UnsupportedEncodingException, ClassNotFoundException
	{
		return XMLUtils.fromXML(className, xmlStr, encode);
	}

	/**
	 * 
	 * @param xmlContent
	 * @param xPath
	 * @return
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws XPathExpressionException 
	 * @throws IOException 
	 */
	public static String performXPathValue(Object xmlContent, String xPath) throws ParserConfigurationException, SAXException, XPathExpressionException, IOException {
		return XMLUtils.performXPathValue(xmlContent, xPath);
	}

	/**
	 * 
	 * @param json
	 * @return
	 * @throws IOException 
	 */
	public static String JSONToXML(String json) throws IOException
	{
		return JSONUtils.JsonToXML(json);
	}

	/**
	 * 
	 * @param xml
	 * @return
	 */
	public static String XMLToJSON(String xml)
	{
		return JSONUtils.XMLToJson(xml);
	}

	/**
	 * Change Java data object(combination or basic data type) to a JSON object.
	 * @param dataBean
	 * @return
	 */
	public static String ObjectToJSON(Object dataBean)
	{
		return JSONUtils.ObjectToJson(dataBean);
	}

	/**
	 * Change a JSON object to a Java data object.<br/>
	 * @param JSONStr
	 * @param objClass
	 * @return
	 */
	public static Object JSONToObject(String JSONStr, String objClass) throws ClassNotFoundException
	{
		return JSONUtils.JsonToObject(JSONStr, objClass);
	}
}
