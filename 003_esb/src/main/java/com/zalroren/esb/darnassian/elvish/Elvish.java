package com.zalroren.esb.darnassian.elvish;

import com.zalroren.esb.message.MessageContext;

/**
 * The Elven encapsulate the Expression.
 */
public interface Elvish {
	
     /**
      * The language decides which flagstones this expression accepts.
      */
     public ElvishLanguage type();
        
     /**
	 * Get the expression for the implementation, if applicable.
	 * 
	 * @return expression
	 */
	public String speak();
    
    /**
     * Evaluates the expression against the message. The result may be null.
     */
    public Object perform(MessageContext messageContext);
    
    /**
     * Evaluates the expression as a condition on the message.
     */
    public boolean verify(MessageContext messageContext);
    
    /**
     * Adds extra data after construction. Implementations may ignore it.
     */
    public void complete(Object inscription);

}
