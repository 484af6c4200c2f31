package com.jalvivio.client.android.api.exception;

/**
 * The server refused the access token (HTTP 401, error="invalid_token"). Not a PxException: the
 * callers catch it on its own to refresh the token and send the request once more.
 */
public class PxInvalidTokenException extends Exception {
	private static final long serialVersionUID = -2207358913764201854L;

	public PxInvalidTokenException(String message) {
		super(message);
	}

}
