/*
 * Turns an XML payload into a Java object of a configured class and puts that object in place of
 * the message payload. process reads the payload as text and picks one of two unmarshalling routes
 * by the _useJAXB flag, which setIncludeNamespace sets; only the non-JAXB route also passes the
 * message encoding. Any exception, or a null result, becomes a TranformFlowException naming the
 * class, so the payload is replaced only on success.
 */
package com.zalroren.esb.processor.transformer;

import com.google.common.base.Objects;
import com.zalroren.common.xml.JAXBUtils;
import com.zalroren.common.xml.XMLUtils;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.exceptions.runtime.TranformFlowException;
import com.zalroren.esb.message.MessageContext;

/**
 * XML to Java Object Transformer<br>
 */
public class XML2ObjectTransformer extends Transformer {

	private String _className;
	private boolean _useJAXB;

	/**
	 * Set the class name the XML is converted to
	 * 
	 * @param className
	 */
	public void setClassName(String className) {
		_className = className;
	}

	public void setIncludeNamespace(boolean useNS){
		_useJAXB = useNS;
	}
	
	public MessageContext process(MessageContext messageContext)
			throws ResFlowException, ResFlowHandler {

		String xml = messageContext.getPayload().toString();
		Object resultPayload = null;
		try {
			if(_useJAXB){
				resultPayload = JAXBUtils.jaxbUnmarshallerPlus(xml,_className);
			}else{
				String charset = messageContext.getEncoding();
				resultPayload = XMLUtils.fromXML(_className,xml,charset);
			}
		} catch (Exception e) {
			throw new TranformFlowException("The XML can't translate to Class "
					+ _className, e);
		}

		// A null result from either route also counts as a failure, so this method never sets a
		// null payload.
		if (null == resultPayload) {
			throw new TranformFlowException("The XML can't translate to Class "
					+ _className);
		}
		messageContext.setPayload(resultPayload);

		return messageContext;
	}

	/**
	 * Returns null; this class does its work in process instead.
	 */
	public Object transform(Object payload) throws ResFlowException {
		return null;
	}

	@Override
	public String toString() {
		return "[XML2ObjectTransformer (" + _className + ")]";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		XML2ObjectTransformer that = (XML2ObjectTransformer) o;
		return Objects.equal(_name, that._name)
				&& Objects.equal(_id, that._id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(_name, _id);
	}
}
