/*
 * Pattern of one or more ASCII letters, A to Z in either case.
 */
package com.caltadex.core.validator;

/**
 * Latin letters only.
 */
public class AlphaValidator extends RegexpValidator {

	public AlphaValidator() {
		super("[A-Za-z]+");
	}
}
