/*
 * Base type for handlers that serve a request directly and may return a View to render.
 */
package com.caltadex.core.smart;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.View;

public abstract class SmartHandler {

	public abstract View execute(HttpServletRequest request, HttpServletResponse response) throws Exception;
	
}
