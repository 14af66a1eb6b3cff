package com.zalroren.soa.message.security;

import com.zalroren.soa.message.castormodels.base.SoaHeader;
import com.zalroren.soa.message.castormodels.base.UsernameToken;

/**
 * Allows a requester whose user and password, and whose address, are in the lists ACLFactory
 * loads: "0" allowed, "1" unknown user or wrong password, "2" address not allowed.
 */
public class ACLAuthenticationPolicy implements AuthenticationPolicy {

	/**
	 * The level is not read by this policy.
	 */
	public String authenticate(SoaHeader header, String ip, String level) {
		UsernameToken token = header.getSecurity().getUsernameToken();
		// The user is checked before the address, so a wrong password from a disallowed address
		// yields "1", not "2".
		if (!ACLFactory.getInstance().isAllowedUser(token.getUserName(), token.getPassword())) {
			return "1";
		}
		if (!ACLFactory.getInstance().isAllowedAddress(ip)) {
			return "2";
		}
		return "0";
	}
}
