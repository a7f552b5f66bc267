package com.caltadex.core.validator;

/**
 * An e-mail address: name@domain with at least one dot in the domain.
 */
public class EmailValidator extends RegexpValidator {

	public EmailValidator() {
		super("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}
}
