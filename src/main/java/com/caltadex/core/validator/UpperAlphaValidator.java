package com.caltadex.core.validator;

/**
 * Upper-case Latin letters only.
 */
public class UpperAlphaValidator extends RegexpValidator {

	public UpperAlphaValidator() {
		super("[A-Z]+");
	}
}
