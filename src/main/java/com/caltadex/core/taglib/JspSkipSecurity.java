/*
 * JSP tag whose doStartTag always returns SKIP_BODY, so the enclosed content is never rendered.
 */
package com.caltadex.core.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class JspSkipSecurity extends BodyTagSupport {
	private static final long serialVersionUID = 7053201731574863643L;
	
	/**
	 * 跳过TAG的BODY内容
	 */
	public int doStartTag() throws JspException {
		return SKIP_BODY;
	}
}
