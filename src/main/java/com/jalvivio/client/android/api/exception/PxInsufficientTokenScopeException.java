/*
 * Has the same shape as PxException but does not extend it, so a catch block for PxException does
 * not catch this one.
 */
package com.jalvivio.client.android.api.exception;

public class PxInsufficientTokenScopeException extends Exception {
	private static final long serialVersionUID = -3858933897016432281L;
	private String response;

	public PxInsufficientTokenScopeException(String message, String response) {
		super(message);
		this.response = response;
	}
	
	public String getResponse() {
		return response;
	}
	
}
