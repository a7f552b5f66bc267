package com.caltadex.core.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * st:jspId and st:roleCodes: their value only marks the page for SmartJspResource's scan, so the
 * tag renders nothing.
 */
public class JspMarkTag extends TagSupport {
	private static final long serialVersionUID = 4316092873529473116L;

	public void setValue(String value) {
	}

	public int doStartTag() throws JspException {
		return SKIP_BODY;
	}
}
