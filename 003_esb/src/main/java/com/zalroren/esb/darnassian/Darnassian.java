package com.zalroren.esb.darnassian;

import com.zalroren.esb.darnassian.elvish.Elvish;
import com.zalroren.esb.darnassian.flagstone.ElvishFlagstone;
import com.zalroren.esb.message.MessageContext;

/**
 * A Darnassian (a Night Elven Sage) to judge an elvish is true or false.
 */
public class Darnassian {
	// elvish expression
	private Elvish elvish;

	/**
	 * The expression kind is fixed here from the expression's leading mark and braces.
	 */
	public Darnassian(String originExpression) {
		// summon elvish
		this.elvish = Eluen.speak(originExpression);
	}

	// read some leave
	public void read(ElvishFlagstone flagstone) {
		// A flagstone is applied only when its language matches this expression's kind. For an
		// xpath expression, this is what compiles the XPath, so perform and verify need it first.
		if (elvish.type().equals(flagstone.language())) {
			// if its correct
			elvish.complete(flagstone.inscription());
		}
	}

	// perform Elvish when invoke a flow or action
	public String perform(MessageContext messageContext) {
		// A null result becomes the empty string, so callers never receive null.
		Object result = elvish.perform(messageContext);
		if (result != null) {
			return result.toString();
		}
		return "";
	}

	// verify 
	public boolean verify(MessageContext messageContext) {
		return elvish.verify(messageContext);
	}

}
