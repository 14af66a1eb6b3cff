/*
 * Marshals any object to formatted XML and reads XML back into a named class with JAXB, building a
 * new JAXBContext on each call. Classes without @XmlRootElement are wrapped in a JAXBElement, so
 * they need no root annotation.
 */
package com.zalroren.common.xml;

import com.zalroren.common.system.ESBUtils;

import java.beans.Introspector;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

/**
 * JAXB helpers that also take classes without @XmlRootElement.
 */
public class JAXBUtils {

	public static String jaxbMarshallerPlus(Object object) throws JAXBException {
		Class type = object.getClass();
		Marshaller marshaller = JAXBContext.newInstance(type).createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		StringWriter xml = new StringWriter();
		if (type.isAnnotationPresent(XmlRootElement.class)) {
			marshaller.marshal(object, xml);
		} else {
			// The root name is the simple class name decapitalized: OrderInfo gives orderInfo,
			// while URLInfo stays URLInfo because its first two letters are capitals.
			QName root = new QName(Introspector.decapitalize(type.getSimpleName()));
			marshaller.marshal(new JAXBElement(root, type, object), xml);
		}
		return xml.toString();
	}

	public static Object jaxbUnmarshallerPlus(String xml, String className) throws JAXBException,
			ClassNotFoundException, UnsupportedEncodingException {
		Class type = ESBUtils.loadClass(className);
		StreamSource source = new StreamSource(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		// Unmarshalling with an explicit declared type accepts any root element name, and getValue
		// unwraps the resulting JAXBElement.
		return JAXBContext.newInstance(type).createUnmarshaller().unmarshal(source, type).getValue();
	}
}
