package com.caltadex.core.validator;

/**
 * Latin letters and digits only.
 */
public class AlphaNumValidator extends RegexpValidator {

	public AlphaNumValidator() {
		super("[A-Za-z0-9]+");
	}
}
