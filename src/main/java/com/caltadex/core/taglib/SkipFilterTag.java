/*
 * JSP tag that always returns SKIP_BODY from doStartTag, so its body content is never evaluated or
 * output.
 */
package com.caltadex.core.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class SkipFilterTag extends BodyTagSupport {
	private static final long serialVersionUID = -1106258777310502089L;

	/**
	 * 跳过TAG的BODY内容
	 */
	public int doStartTag() throws JspException {
		return SKIP_BODY;
	}
}
