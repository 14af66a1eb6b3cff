/*
 * Treats its expression as a property key. perform returns the message-context property stored
 * under that key, and verify reports whether that property holds a Boolean true.
 */
package com.zalroren.esb.darnassian.elvish;

import com.zalroren.esb.message.MessageContext;

/**
 * Parse MessageContext Property values.
 */
public class PropertyElvish implements Elvish{
	
	private String _expression;
	
	public PropertyElvish(String expression) {
		_expression = expression;
	}

	public ElvishLanguage type() {
		return ElvishLanguage.property;
	}


	public String speak() {
		return _expression;
	}	

	public Object perform(MessageContext messageContext) {
		return messageContext.getProperty(_expression);
	}

	public boolean verify(MessageContext messageContext) {
		Object verifyVal = messageContext.getProperty(_expression);
		// Only a Boolean true passes. A string "true", a missing property (null fails instanceof)
		// or any other value gives false.
		if (verifyVal instanceof Boolean && verifyVal.equals(true)) {
			return true;
		}
		return false;
	}

	public void complete(Object content) {
		
	}

	@Override
	public String toString() {
		return type() + ":" + _expression;
	}

}
