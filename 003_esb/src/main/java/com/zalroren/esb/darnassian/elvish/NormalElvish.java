/*
 * Holds a literal expression that is never evaluated. perform returns the text unchanged, and
 * verify reads it as a boolean literal.
 */
package com.zalroren.esb.darnassian.elvish;

import com.zalroren.esb.message.MessageContext;

/**
 * Normal expression no need to execute or parse
 */
public class NormalElvish implements Elvish {
	
	private String _expression;
	
	public NormalElvish(String expression) {
		_expression = expression;
	}

	public ElvishLanguage type() {
		return ElvishLanguage.normal;
	}


	public String speak() {
		return _expression;
	}	

	public String perform(MessageContext messageContext) {
		return _expression;
	}

	public boolean verify(MessageContext messageContext) {
		// The match ignores case, so "TRUE" or "True" gives true. Any other text, such as "yes" or
		// "1", gives false.
		if (_expression.toLowerCase().equals("true")) {
			return true;
		}
		return false;
	}

	public void complete(Object everything) {
		
	}

	@Override
	public String toString() {
		return type() + ":" + _expression;
	}

}
