package com.zalroren.esb.darnassian;

import com.zalroren.esb.darnassian.elvish.Elvish;
import com.zalroren.esb.darnassian.elvish.ElvishLanguage;
import com.zalroren.esb.darnassian.elvish.NormalElvish;
import com.zalroren.esb.darnassian.elvish.PropertyElvish;
import com.zalroren.esb.darnassian.elvish.XPathElvish;

/**
 * An Elven refugee summon a new elven from the OriginExpression
 */
public class Eluen {

	// originExpression -> elven
	static Elvish speak(String originalExpression) {
		// The kind must be read from the raw text before its marks are stripped.
		ElvishLanguage type = ElvishLanguage.tell(originalExpression);
		String expr = type.speak(originalExpression);
		Elvish elvish = null;
		// summon an elvish and feed him
		switch (type) {
		case xpath:
			// XPath expressions stay uncompiled until complete is called with their namespaces.
			elvish = new XPathElvish(expr);
			break;
		case property:
			elvish = new PropertyElvish(expr);
			break;
		case normal:
			elvish = new NormalElvish(expr);
			break;
		}
		// Every language value has a case, so the result is never null.
		return elvish;
	}

}
