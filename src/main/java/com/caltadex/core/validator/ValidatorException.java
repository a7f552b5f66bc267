/*
 * Unchecked exception whose validation error text is held in error. getMessage stays null because
 * super() receives no message.
 */
package com.caltadex.core.validator;

public class ValidatorException extends RuntimeException{
	private String error;

	public String getError() {
		return error;
	}

	public ValidatorException(String error) {
		super();
		this.error = error;
	}
	
	
}
