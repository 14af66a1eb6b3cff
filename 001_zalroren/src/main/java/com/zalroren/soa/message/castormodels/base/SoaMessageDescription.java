/*
 * Describes, for one URI, whether its message is synchronous, its Security and its Transport. The
 * nested Transport names the transport in use as a string and holds one optional description per
 * transport kind: file names, MQ pool, socket address and SOAP call. All fields are plain bean
 * properties, null or false until set, and nothing here checks that the named transport has its
 * description filled.
 */
package com.zalroren.soa.message.castormodels.base;

import java.io.Serializable;

/**
 * How the SOA factory makes the message of one URI: its security and the transport that carries
 * it (MQ, FILE, SOCKET or SOAP) with that transport's description.
 */
public class SoaMessageDescription implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Nothing here keeps URIs unique; the list in SoaMessageFactoryConfiguration can hold two
	 * descriptions for one URI.
	 */
	private String URI;

	private boolean isSynchronous;

	/**
	 * The same Security type as SoaHeader's, so the zip and encryption settings of a URI have the
	 * same shape as those of a header.
	 */
	private Security security;

	private Transport transport;

	public String getURI() {
		return URI;
	}

	public void setURI(String uri) {
		URI = uri;
	}

	public boolean getIsSynchronous() {
		return isSynchronous;
	}

	public void setIsSynchronous(boolean isSynchronous) {
		this.isSynchronous = isSynchronous;
	}

	public Security getSecurity() {
		return security;
	}

	public void setSecurity(Security security) {
		this.security = security;
	}

	public Transport getTransport() {
		return transport;
	}

	public void setTransport(Transport transport) {
		this.transport = transport;
	}

	/**
	 * All four descriptions may be set at once; transportInUse, a free string, is the only thing
	 * that says which one counts.
	 */
	public static class Transport implements Serializable {

		private static final long serialVersionUID = 1L;

		private String transportInUse;

		private FileDescription fileDescription;

		/**
		 * The field shares the name MQDescription with its nested type; inside Transport, where a
		 * value is expected, the name means the field.
		 */
		private MQDescription MQDescription;

		private SocketDescription socketDescription;

		private SoapDescription soapDescription;

		public String getTransportInUse() {
			return transportInUse;
		}

		public void setTransportInUse(String transportInUse) {
			this.transportInUse = transportInUse;
		}

		public FileDescription getFileDescription() {
			return fileDescription;
		}

		public void setFileDescription(FileDescription fileDescription) {
			this.fileDescription = fileDescription;
		}

		public MQDescription getMQDescription() {
			return MQDescription;
		}

		public void setMQDescription(MQDescription description) {
			MQDescription = description;
		}

		public SocketDescription getSocketDescription() {
			return socketDescription;
		}

		public void setSocketDescription(SocketDescription socketDescription) {
			this.socketDescription = socketDescription;
		}

		public SoapDescription getSoapDescription() {
			return soapDescription;
		}

		public void setSoapDescription(SoapDescription soapDescription) {
			this.soapDescription = soapDescription;
		}
	}

	public static class FileDescription implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Both names are kept as given; no path is resolved or checked here.
		 */
		private String requestFileName;

		private String responseFileName;

		public String getRequestFileName() {
			return requestFileName;
		}

		public void setRequestFileName(String requestFileName) {
			this.requestFileName = requestFileName;
		}

		public String getResponseFileName() {
			return responseFileName;
		}

		public void setResponseFileName(String responseFileName) {
			this.responseFileName = responseFileName;
		}
	}

	public static class MQDescription implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * An MQ transport is described by this pool name alone.
		 */
		private String connectorPoolName;

		public String getConnectorPoolName() {
			return connectorPoolName;
		}

		public void setConnectorPoolName(String connectorPoolName) {
			this.connectorPoolName = connectorPoolName;
		}
	}

	public static class SocketDescription implements Serializable {

		private static final long serialVersionUID = 1L;

		private String IPAddress;

		/**
		 * The port is kept as text and nothing here checks that it is a number, whereas
		 * SectionClient parses its IPPort with Integer.parseInt.
		 */
		private String IPPort;

		public String getIPAddress() {
			return IPAddress;
		}

		public void setIPAddress(String address) {
			IPAddress = address;
		}

		public String getIPPort() {
			return IPPort;
		}

		public void setIPPort(String port) {
			IPPort = port;
		}
	}

	public static class SoapDescription implements Serializable {

		private static final long serialVersionUID = 1L;

		private String accessPoint;

		private String approach;

		/**
		 * A class name held as a string; nothing here loads it.
		 */
		private String stubClass;

		/**
		 * A SOAP description carries its own connector pool name, held apart from MQDescription's.
		 */
		private String connectorPoolName;

		/**
		 * Holds an Operation, a method and namespace pair, which getQName and setQName read and
		 * replace.
		 */
		private Operation QName;

		public String getAccessPoint() {
			return accessPoint;
		}

		public void setAccessPoint(String accessPoint) {
			this.accessPoint = accessPoint;
		}

		public String getApproach() {
			return approach;
		}

		public void setApproach(String approach) {
			this.approach = approach;
		}

		public String getStubClass() {
			return stubClass;
		}

		public void setStubClass(String stubClass) {
			this.stubClass = stubClass;
		}

		public String getConnectorPoolName() {
			return connectorPoolName;
		}

		public void setConnectorPoolName(String connectorPoolName) {
			this.connectorPoolName = connectorPoolName;
		}

		public Operation getQName() {
			return QName;
		}

		public void setQName(Operation name) {
			QName = name;
		}
	}

	/**
	 * The method and namespace of a SOAP operation.
	 */
	public static class Operation implements Serializable {

		private static final long serialVersionUID = 1L;

		private String method;

		private String NS;

		public String getMethod() {
			return method;
		}

		public void setMethod(String method) {
			this.method = method;
		}

		public String getNS() {
			return NS;
		}

		public void setNS(String ns) {
			NS = ns;
		}
	}
}
