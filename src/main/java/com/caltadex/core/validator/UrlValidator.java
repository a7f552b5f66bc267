package com.caltadex.core.validator;

/**
 * An http, https or ftp URL with a host.
 */
public class UrlValidator extends RegexpValidator {

	public UrlValidator() {
		super("(https?|ftp)://[^\\s/?#]+[^\\s]*");
	}
}
