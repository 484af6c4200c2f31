/*
 * A checked exception carrying a list of AuthenticationMethod values. It passes no message to
 * Exception, so getMessage() returns null.
 */
package com.jalvivio.client.android.api.exception;

import com.jalvivio.client.android.api.AuthenticationMethod;

import java.util.List;

public class PxInsufficientAuthInfoException extends Exception {
	private static final long serialVersionUID = -2842917713469894057L;
	private List<AuthenticationMethod> authenticationMethods; 
	
	/**
	 * The list is kept by reference, so later changes to the caller's list show through
	 * getAuthenticationMethods.
	 */
	public PxInsufficientAuthInfoException(List<AuthenticationMethod> authenticationMethods) {
		this.authenticationMethods = authenticationMethods;
	}
	
	public List<AuthenticationMethod> getAuthenticationMethods() {
		return authenticationMethods;
	}
}
