package com.zalroren.esb.protocol.common;

import org.apache.commons.codec.binary.Base64;
import com.zalroren.base.core.ResSystem;
import com.zalroren.base.util.ResLoader;
import com.zalroren.base.util.StringFunctions;
import com.zalroren.esb.base.AccessControlTrace;
import com.zalroren.soa.deployment.RepositoryDeployer;
import com.zalroren.soa.message.SOAException;
import com.zalroren.soa.message.castormodels.base.Security;
import com.zalroren.soa.message.castormodels.base.SoaHeader;
import com.zalroren.soa.message.castormodels.base.UsernameToken;
import com.zalroren.soa.message.security.ACLFactory;
import com.zalroren.soa.message.security.AuthenticationPolicy;
import com.zalroren.soa.message.ws.WSDLUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.axiom.soap.SOAPEnvelope;

/**
 * Authenticates requests against a pluggable AuthenticationPolicy and records each attempt in the
 * access control trace. The three authenticate methods differ only in where the credentials come
 * from: a ready SoaHeader, a SOAP envelope header, or an HTTP Proxy-Authorization header. The last
 * two build a SoaHeader and pass it to the first. The policy class is named in configuration,
 * created lazily once through the repository class loader, and shared by all callers.
 */
public class FlowAuthenticationFactory {
	private static AuthenticationPolicy authenticationPolicy = null;

	/**
	 * Double-checked locking makes concurrent first calls create a single policy, and the ACL
	 * configuration is loaded just before it. A failure is reported to the system log instead of
	 * being thrown.
	 */
	private static void initAuthenticationPolicy() {
		if (authenticationPolicy == null) {
			synchronized (FlowAuthenticationFactory.class) {
				if (authenticationPolicy == null) {
					try {
						ACLFactory.getInstance().loadACLConfiuration(false);
						String className = ResSystem.getConfig().getProperty(
								"Access Control Options",
								"AuthenticationPolicy");
						authenticationPolicy = (AuthenticationPolicy) ResLoader
								.getClassForName(className,
										RepositoryDeployer.getInstance()
												.getClassLoader()).newInstance();
					} catch (Exception e) {
						ResSystem.getLog().reportException(e,
								e.getLocalizedMessage());
					}
				}
			}
		}
	}

	public static String authenticate(SoaHeader header, String ip)
			throws SOAException {
		initAuthenticationPolicy();
		// The access control level defaults to "0" when the configuration has no
		// AccessControlLevel entry.
		String level = ResSystem.getConfig().getProperty(
				"Access Control Options", "AccessControlLevel", "0");
		String authResult = authenticationPolicy
				.authenticate(header, ip, level);
		// The trace is written after the policy decides, and it records whatever result string the
		// policy returned.
		String userName = header.getSecurity().getUsernameToken().getUserName();
		String requestURI = header.getURI();
		authenticateTrcs(requestURI,userName, ip, level,  authResult);
		return authResult;
	}

	public static void authenticateTrcs(String requestURI,String userName, String requestIP,
			String accessControlLevel, String authResult) {
		AccessControlTrace.getInstance().trace(requestURI,userName, requestIP, accessControlLevel, authResult);
	}

	public static String authenticate(SOAPEnvelope envelope, String requestURI,
			String ip) throws SOAException {
		UsernameToken token = WSDLUtil
				.getUserToken(envelope.getHeader());
		SoaHeader header = new SoaHeader();
		Security sercurity = new Security();
		sercurity.setUsernameToken(token);
		header.setSecurity(sercurity);
		header.setURI(requestURI);
		return authenticate(header, ip);
	}

	public static String authenticate(HttpServletRequest request,
			String requestURI) throws SOAException {
		// The header is expected as a scheme word, a space, then the Base64 of user:password; a
		// second part that decodes to u:p gives user name u and password p.
		String authorization = request.getHeader("Proxy-Authorization");
		UsernameToken token = new UsernameToken();
		if (!StringFunctions.isNullOrEmpty(authorization)) {
			String[] values = StringFunctions.asArrayOfStrings(authorization,
					" ", false);
			// A header without its credentials, or without "user:password", leaves the token empty.
			String value = values.length > 1 ? new String(Base64.decodeBase64(values[1])) : "";
			String[] tokens = StringFunctions.asArrayOfStrings(value, ":", false);
			if (tokens.length > 1) {
				token.setUserName(tokens[0]);
				token.setPassword(tokens[1]);
			}
		}
		// If the header is missing or empty, the token has no name or password, and the policy
		// still decides.
		SoaHeader header = new SoaHeader();
		Security sercurity = new Security();
		sercurity.setUsernameToken(token);
		header.setSecurity(sercurity);
		header.setURI(requestURI);
		String ip = request.getRemoteAddr();
		return authenticate(header, ip);
	}

}
