/*
 * Applies an XSLT stylesheet, read from a file path, to an XML payload and returns the result as
 * text. process runs the inherited processing first and then, when an encoding is configured, sets
 * it on the message, so one _encoding value drives both the stylesheet output and the message.
 * transform parses the payload into a namespace-aware DOM, runs the stylesheet over it and
 * collects the output in a string. Any failure is wrapped in a TranformFlowException.
 */
package com.zalroren.esb.processor.transformer;

import com.google.common.base.Objects;
import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.exceptions.runtime.TranformFlowException;
import com.zalroren.esb.message.MessageContext;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;

/**
 * XSLT Transformer<br>
 * 
 */
public class XsltTransformer extends Transformer {

	private String _xslFilePath;
	private String _encoding;

	public XsltTransformer(String xlsFilePath) {
		_xslFilePath = xlsFilePath;
	}

	@Override
	public MessageContext process(MessageContext message)
			throws ResFlowException, ResFlowHandler {

		// The encoding is set after the inherited step, so it overrides what the message carried;
		// if ESBUtils.isEmpty reports _encoding empty, the message keeps its encoding.
		message = super.process(message);
		if(!ESBUtils.isEmpty(_encoding)){
			message.setEncoding(_encoding);
		}
		return message;
	}

	public Object transform(Object src) throws ResFlowException {

		TransformerFactory factory = TransformerFactory.newInstance();

		try {
			// The stylesheet file is read and compiled again on every call, so changes to the file
			// apply from the next message on, at the cost of recompiling each time.
			javax.xml.transform.Transformer transformer = factory
					.newTransformer(new StreamSource(new File(_xslFilePath)));
			if(!ESBUtils.isEmpty(_encoding)){
				transformer.setOutputProperty(OutputKeys.ENCODING, _encoding);
			}
			// Setting the output method here overrides whatever output method the stylesheet
			// declares, so the result is always serialized as XML.
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");

			String oldXml = src.toString();

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Namespace awareness keeps the namespace URIs of prefixed elements, so stylesheet
			// templates that match by namespace still find them.
			dbf.setNamespaceAware(true);
			// the payload is untrusted: do not resolve external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			StringReader strReader = new StringReader(oldXml);
			InputSource input = new InputSource(strReader);
			DOMSource source = new DOMSource(docBuilder.parse(input));

			StringWriter sWriter = new StringWriter();
			StreamResult sResult = new StreamResult(sWriter);

			transformer.transform(source, sResult);

			return sWriter.getBuffer().toString();

		} catch (Exception e) {
			throw new TranformFlowException("Translate XML by xslt failed.", e);
		}

	}

	public void setEncoding(String encoding) {
		_encoding = encoding;
	}

	@Override
	public String toString() {
		return "[XsltTransformer (" + _xslFilePath + ")]";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		XsltTransformer that = (XsltTransformer) o;
		return Objects.equal(_id, that._id)
				&& Objects.equal(_name, that._name);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(_id, _name);
	}
}
