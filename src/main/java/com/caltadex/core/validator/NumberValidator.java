package com.caltadex.core.validator;

/**
 * A decimal number, optionally signed and with a fraction.
 */
public class NumberValidator extends RegexpValidator {

	public NumberValidator() {
		super("-?\\d+(\\.\\d+)?");
	}
}
