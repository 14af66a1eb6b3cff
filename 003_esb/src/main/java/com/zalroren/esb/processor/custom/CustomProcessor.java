/*
 * Base for processors that run user-supplied business code. process calls the subclass's
 * invokeCustomBusiness and then returns the same context, so any changes are made in place.
 * createCustomInstance loads a class by name through ESBUtils and builds it with its no-argument
 * constructor. The new object is cast to CustomComponent.
 */
package com.zalroren.esb.processor.custom;

import com.zalroren.common.system.ESBUtils;
import com.zalroren.esb.custom.CustomComponent;
import com.zalroren.esb.exceptions.ResFlowException;
import com.zalroren.esb.exceptions.ResFlowHandler;
import com.zalroren.esb.exceptions.runtime.CustomJavaFlowException;
import com.zalroren.esb.message.MessageContext;
import com.zalroren.esb.processor.MessageProcessor;

public abstract class CustomProcessor extends MessageProcessor
{
	protected String _className;
	
	public void setClassName(String className)
	{
		_className = className;
	}
	
	public MessageContext process(MessageContext messageContext) throws ResFlowException,ResFlowHandler
	{
		invokeCustomBusiness(messageContext);
		return messageContext;
	}
	
	public abstract void invokeCustomBusiness(MessageContext messageContext) throws ResFlowException,ResFlowHandler;
	
	public CustomComponent createCustomInstance(String className) throws ResFlowException
	{
		try {
			Class javaClass = ESBUtils.loadClass(className);
			// newInstance needs an accessible no-argument constructor; otherwise one of the
			// exceptions below is raised.
			Object myProcessor = javaClass.newInstance();
			// A loaded class that is not a CustomComponent fails here with ClassCastException,
			// which none of the catches below handles.
			return (CustomComponent)myProcessor;
        } catch (ClassNotFoundException e) {
        	// Each reflection failure is wrapped in CustomJavaFlowException with the original
        	// exception kept as the cause.
        	throw new CustomJavaFlowException("Can't find class "+_className,e);
        } catch (InstantiationException e) {
        	throw new CustomJavaFlowException("Can't instance class "+_className,e);
        } catch (IllegalAccessException e) {
        	throw new CustomJavaFlowException("Can't access class "+_className,e);
        }
	}
}
