package com.caltadex.core.validator;

/**
 * Lower-case Latin letters only.
 */
public class LowerAlphaValidator extends RegexpValidator {

	public LowerAlphaValidator() {
		super("[a-z]+");
	}
}
