/*
 * Redirects by calling sendRedirect on the response itself, then returns null because there is no
 * View for Spring to render.
 */
package com.caltadex.core.smart;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.View;

public class SmartViewRedirectUri extends SmartViewRender {

	private Logger logger = LoggerFactory.getLogger(getClass());
	private String url;

	public SmartViewRedirectUri(String url) {
		super();
		this.url = url;
	}

	@Override
	public View render(String modulePath,HttpServletResponse response) throws IOException {
		response.sendRedirect(url);
		return null;
	}

}
