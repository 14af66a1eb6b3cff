package com.zalroren.soa.message.security;

import com.zalroren.soa.message.SOAException;
import com.zalroren.soa.message.castormodels.base.SoaHeader;

/**
 * Decides whether the requester of a message may call its service. [Access Control Options]
 * AuthenticationPolicy names the class.
 */
public interface AuthenticationPolicy {

	/**
	 * @param level [Access Control Options] AccessControlLevel
	 * @return "0" when the requester is allowed, another code when it is refused.
	 */
	String authenticate(SoaHeader header, String ip, String level) throws SOAException;
}
