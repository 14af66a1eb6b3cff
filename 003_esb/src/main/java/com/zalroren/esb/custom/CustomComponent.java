package com.zalroren.esb.custom;

import com.zalroren.esb.message.MessageContext;

/**
 * Base class of customer component.
 */
public abstract class CustomComponent {
	
	/**
	 * Set by processMessage, so the property accessors only work once a message is being
	 * processed.
	 */
	protected MessageContext _messageContext;
	
	/**
	 * Get a property within the current ESB message context.
	 * 
	 * @param key The property key
	 * @return The property value
	 */
	public final Object getMessageProperty(String key) {
		// Before processMessage has run there is no context, so this call fails with a null
		// reference.
		return _messageContext.getProperty(key);
	}
	
	/**
	 * You can set a Property to the current ESB Message context.  It can then
	 * be used later in the configuration.
	 * 
	 * @param key The property key.
	 * @param property The property object
	 */
	public final void setMessageProperty(String key, Object property) {
		_messageContext.setProperty(key, property);
	}
	
	
	
	
    /**
     * user's initialize logic
     * @param objects
     * @return success or not
     */
    public abstract Object initialize(Object...objects);
    
    
    
    
    /**
     * apply message payload to customer's logic
     * @param messageContext
     * @return result
     */
    public final Object processMessage(MessageContext messageContext) throws Exception {
    	// The context is kept before the business logic runs so that invokeBusinessLogic can read
    	// and write message properties.
    	_messageContext = messageContext;
    	// Only the payload goes to the business logic, and its return value is passed back
    	// unchanged.
    	return invokeBusinessLogic(messageContext.getPayload());
    }
    
    
    /**
     * use pPayload
     * customer's business logic, include normal logical functionality.
     * @return pPayload
     */
    public abstract Object invokeBusinessLogic(Object payload) throws Exception;
    
    
    
    
    /**
     * 
     * @return response pPayload
     */
    public abstract Object finishProcess();

}
