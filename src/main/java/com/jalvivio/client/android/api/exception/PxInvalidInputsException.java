/*
 * A checked exception that maps each field name to its list of error messages. No message is
 * passed to Exception, so getMessage() is null.
 */
package com.jalvivio.client.android.api.exception;

import java.util.List;
import java.util.Map;

public class PxInvalidInputsException extends Exception {
	private static final long serialVersionUID = -3547257963754064115L;
	private Map<String, List<String>> errorsByField;
	
	/**
	 * The map is kept as given, not copied; a null map is stored as null.
	 */
	public PxInvalidInputsException(Map<String, List<String>> errorsByField) {
		this.errorsByField = errorsByField;
	}
	
	public Map<String, List<String>> getErrorsByField() {
		return errorsByField;
	}
}
