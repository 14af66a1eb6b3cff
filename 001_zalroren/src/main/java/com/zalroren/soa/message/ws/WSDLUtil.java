package com.zalroren.soa.message.ws;

import java.util.Iterator;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPHeader;

import com.zalroren.soa.message.castormodels.base.UsernameToken;

/**
 * Reads the WS-Security header of a SOAP request.
 */
public class WSDLUtil {

	/**
	 * @return the user and password of the header's Security/UsernameToken; an empty token when
	 *         there is none.
	 */
	public static UsernameToken getUserToken(SOAPHeader header) {
		UsernameToken token = new UsernameToken();
		// A null header, or one without Security/UsernameToken, leaves both fields null, because
		// find returns null for a null parent.
		OMElement usernameToken = header == null ? null : find(find(header, "Security"), "UsernameToken");
		if (usernameToken != null) {
			OMElement user = find(usernameToken, "Username");
			OMElement password = find(usernameToken, "Password");
			token.setUserName(user == null ? null : user.getText().trim());
			token.setPassword(password == null ? null : password.getText().trim());
		}
		return token;
	}

	/**
	 * Matches by local name only, so any namespace or prefix is accepted; the first matching child
	 * wins.
	 */
	private static OMElement find(OMElement parent, String localName) {
		if (parent == null) {
			return null;
		}
		Iterator children = parent.getChildElements();
		while (children.hasNext()) {
			OMElement child = (OMElement) children.next();
			if (localName.equals(child.getLocalName())) {
				return child;
			}
		}
		return null;
	}
}
