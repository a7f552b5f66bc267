/*
 * Lets Spring's DispatcherServlet run SmartHandler objects and plain View objects: supports
 * accepts exactly these two kinds, and handle either executes the handler or wraps the View in a
 * ModelAndView.
 */
package com.caltadex.core.smart;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerAdapter;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.View;

public class SmartHandlerMappingAdapter implements HandlerAdapter {

	@Override
	public ModelAndView handle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
		if(handler instanceof SmartHandler) {
			View result = ((SmartHandler)handler).execute(request, response);
			
			// A null View from execute yields a null ModelAndView, which tells Spring the response
			// is already handled.
			if(null == result) {
				return null;
			}
			
			return new ModelAndView(result);
		} else if(handler instanceof View) {
			return new ModelAndView((View)handler);
		}
		
		return null;
	}

	@Override
	public long getLastModified(HttpServletRequest request, Object handler) {
		// -1 reports no last-modified support for any handler.
		return -1;
	}

	@Override
	public boolean supports(Object handler) {
		if(handler instanceof SmartHandler) {
			return true;
		} else if(handler instanceof View) {
			return true;
		}
		return false;
	}

}
