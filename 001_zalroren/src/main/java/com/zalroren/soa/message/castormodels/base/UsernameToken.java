/*
 * Serializable bean carrying a requester's user name and password; both stay null until set, and
 * ACLFactory.isAllowedUser refuses either one when null.
 */
package com.zalroren.soa.message.castormodels.base;

import java.io.Serializable;

/**
 * A user's name and password.
 */
public class UsernameToken implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userName;

	private String password;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
