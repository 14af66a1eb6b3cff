package com.zalroren.esb.darnassian.elvish;

import com.google.common.collect.ImmutableList;

/**
 * Elvish Languages, robotic languages machine can read.
 */
public enum ElvishLanguage {
	// is a human being
	normal {
		// Plain text is kept whole because it has no marks to strip.
		public String speak(String originalExpression) {
			return originalExpression;
		}
	},
	
	
	xpath,
	
	property;

	/**
	 * These are the lead characters of the two marked forms, "@{...}" and "${...}".
	 */
	public static final ImmutableList<Character> ELVISHMARKS = ImmutableList.of('@','$');
	/**
	 * @param originalExpression
	 * @return the expression without its leading mark and brace and its closing brace
	 */
	public String speak(String originalExpression) {
		// Strips two leading and one trailing character, so "${name}" gives "name" and "@{/a/b}"
		// gives "/a/b". This needs a length of at least 3.
		return originalExpression.substring(2, originalExpression.length() -1);
	}

	public static ElvishLanguage tell(String originalExpression) {
		// Both the opening "@{" and the closing "}" must be present. Anything else falls through
		// to normal.
		if (originalExpression.startsWith("@{") && originalExpression.endsWith("}") ) {
			return ElvishLanguage.xpath;
		} else if (originalExpression.startsWith("${") && originalExpression.endsWith("}") ) {
			return ElvishLanguage.property;
		}
		return ElvishLanguage.normal;
	}

}
