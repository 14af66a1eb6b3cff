/*
 * Pairs an XML qualified name with a Java class; ConnectorSoap's Axis calls register a bean
 * serializer and deserializer for each pair.
 */
package com.zalroren.esb.soap.connector;

import javax.xml.namespace.QName;

public class AXISRegistryType {
	QName          qName = null;
	Class          objectClass = null;

	public QName getQName() {
		return qName;
	}
	
	public void setQName(QName qName) {
		this.qName = qName;
	}
	
	public Class getObjectClass() {
		return objectClass;
	}
	
	public void setObjectClass(Class objectClass) {
		this.objectClass = objectClass;
	}
}
