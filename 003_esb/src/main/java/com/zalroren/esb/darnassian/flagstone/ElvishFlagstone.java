package com.zalroren.esb.darnassian.flagstone;

import com.zalroren.esb.darnassian.elvish.ElvishLanguage;

/***
 * Flagstone Plate that summon Expression for some Elvish.
 */
public interface ElvishFlagstone {
	// magic power of Flagstone to summon
	public ElvishLanguage language();
	// message created by Flagstone holds the power
	public Object inscription();
}
