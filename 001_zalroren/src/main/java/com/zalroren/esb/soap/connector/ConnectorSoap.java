package com.zalroren.esb.soap.connector;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axiom.om.OMElement;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;

/**
 * Connector SOAP...
 */
public class ConnectorSoap {

	/**
	 * AXIS2 Stub send
	 * 
	 */
	public static void axis2StubSend(String endpoint,
			String stubClassName,
			String operation,
			Class[] operationSignatures,
			Object[] arrOpParams) throws InstantiationException, IllegalAccessException, SecurityException, NoSuchMethodException, IllegalArgumentException, InvocationTargetException, ClassNotFoundException {
		// get the AXIS2 stub...
		Class stubClass = Class.forName(stubClassName);
		// The stub class must have a public constructor that takes the endpoint string.
		Class[] constructorSignatures = {String.class};
		Object[] arrCtrParam = {endpoint};
		
		Object obj = stubClass.getConstructor(constructorSignatures).newInstance(arrCtrParam);

		// this is the stub "send" method signature...
		Method method = stubClass.getDeclaredMethod(operation, operationSignatures);

		// this is a typical "void" send...
		method.invoke(obj, arrOpParams);
	}
	
	/**
	 * AXIS2 Stub sendReceive
	 * 
	 */
	public static Object axis2StubSendRecieve(String endpoint,
			String stubClassName,
			String operation,
			Class[] operationSignatures,
			Object[] arrOpParams) throws InstantiationException, IllegalAccessException, SecurityException, NoSuchMethodException, IllegalArgumentException, InvocationTargetException, ClassNotFoundException {
		// get the AXIS2 stub...
		Class stubClass = Class.forName(stubClassName);
		Class[] constructorSignatures = {String.class};
		Object[] arrCtrParam = {endpoint};
		
		Object obj = stubClass.getConstructor(constructorSignatures).newInstance(arrCtrParam);

		// this is the stub operation's method signature...
		Method method = stubClass.getDeclaredMethod(operation, operationSignatures);

		// returns the result of the stub operation
		return method.invoke(obj, arrOpParams);

	}
	
	/**
	 * AXIOM send...
	 * 
	 * @param endpoint
	 * @param message
	 */
	public static void axiOMSend(String endpoint,
								 OMElement message) throws AxisFault {
		EndpointReference epr = new EndpointReference(endpoint);
		Options options = new Options();
		options.setTo(epr);
		// The request is still sent with sendReceive, so this call waits for the reply and then
		// drops it.
		options.setTransportInProtocol("http");

		// Initiate service client and send
		ServiceClient sender = new ServiceClient();
		sender.setOptions(options);
		// A fresh ServiceClient is created on every call and cleaned up after it.
		try {
			sender.sendReceive(message);
		} finally {
			sender.cleanupTransport();
			sender.cleanup();
		}
	}

	/**
	 * axiOM send and receive...
	 * 
	 * @param endpoint
	 * @param message
	 */
	public static OMElement axiOMSendRecieve(String endpoint,
								 OMElement message) throws AxisFault {
		EndpointReference  epr = new EndpointReference(endpoint);
		Options options = new Options();
		options.setTo(epr);
		options.setTransportInProtocol("http");

		// Initiate service client and send
		ServiceClient sender = new ServiceClient();
		sender.setOptions(options);
		try {
			OMElement response = sender.sendReceive(message);
			// Read whole before the transport is released.
			response.build();
			return response;
		} finally {
			sender.cleanupTransport();
			sender.cleanup();
		}
	}

	/**
	 * 
	 * @param endpoint
	 * @param operation
	 * @param mapArray
	 * @param operationParams
	 */
	public static void axisSend(String endpoint,
							    QName operation,
							    AXISRegistryType[] mapArray, // list of JavaBean objects to register
							    Object[] operationParams) throws ServiceException, RemoteException {
		Service service = new Service();
		Call call = (Call) service.createCall();
		call.setTargetEndpointAddress(endpoint);
		
		// A null mapArray skips type registration. A null element throws NullPointerException.
		if (mapArray != (AXISRegistryType[]) null) {
			for (int i = 0; i < mapArray.length; i++) {
				Class serializeClass = mapArray[i].getObjectClass();
				QName qName = mapArray[i].getQName();
				
				// Every bean type that appears in the parameters or the result must be registered
				// before invoke, or Axis cannot serialise it.
				call.registerTypeMapping(serializeClass, qName,
						new org.apache.axis.encoding.ser.BeanSerializerFactory(serializeClass, qName),
						new org.apache.axis.encoding.ser.BeanDeserializerFactory(serializeClass, qName));
			}
		}
		
		// call it
		call.setOperationName(operation);

		call.invoke(operationParams);
	}	

	/**
	 * 
	 * @param endpoint
	 * @param operation
	 * @param mapArray
	 * @param operationParams
	 */
	public static Object axisSendRecieve(String endpoint,
			   							 QName operation,
			   							 AXISRegistryType[] mapArray, // list of JavaBean objects to register
			   							 Object[] operationParams) throws ServiceException, RemoteException {
		Service service = new Service();
		Call call = (Call) service.createCall();
		call.setTargetEndpointAddress(endpoint);
		
		if (mapArray != (AXISRegistryType[]) null) {
			for (int i = 0; i < mapArray.length; i++) {
				Class serializeClass = mapArray[i].getObjectClass();
				QName qName = mapArray[i].getQName();
				
				call.registerTypeMapping(serializeClass, qName,
						new org.apache.axis.encoding.ser.BeanSerializerFactory(serializeClass, qName),
						new org.apache.axis.encoding.ser.BeanDeserializerFactory(serializeClass, qName));
			}
		}
		
		// call it
		call.setOperationName(operation);

		return call.invoke(operationParams);
	}
}
