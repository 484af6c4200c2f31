/*
 * A checked exception naming one field, read through getField. It sets no message, so getMessage()
 * returns null.
 */
package com.jalvivio.client.android.api.exception;

public class PxUniquenessException extends Exception {
	private static final long serialVersionUID = 3405841212935112525L;
	private String field;
	
	public PxUniquenessException(String field) {
		this.field = field;
	}
	
	public String getField() {
		return field;
	}
}
