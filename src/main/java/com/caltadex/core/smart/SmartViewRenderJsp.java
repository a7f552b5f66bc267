/*
 * Resolves a view name through the Spring bean "viewResolver", which it fetches when constructed.
 * If the resulting view is an InternalResourceView, it copies the attribute map onto it.
 * Resolution errors are logged and give a null view.
 */
package com.caltadex.core.smart;

import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.View;
import org.springframework.web.servlet.ViewResolver;
import org.springframework.web.servlet.view.InternalResourceView;

public class SmartViewRenderJsp extends SmartViewRender {
	private Logger logger = LoggerFactory.getLogger(getClass());

	private String jsp;
	private Map<String,?> attrib;
	private ViewResolver viewResolver;

	public SmartViewRenderJsp(String jsp, Map<String,?> attrib) {
		super();
		this.jsp = jsp;
		this.attrib = attrib;
		this.viewResolver = SmartHelper.getBean("viewResolver");

	}

	@Override
	public View render(String modulePath,HttpServletResponse response) {
		View view = null;
		try {
			// No locale is passed to the resolver.
			view = viewResolver.resolveViewName(jsp, null);
			// Attributes reach only InternalResourceView instances; for any other view type the
			// map is not applied.
			if(null!=attrib && view instanceof InternalResourceView){
				((InternalResourceView)view).setAttributesMap(attrib);
			}
		} catch (Exception e) {
			logger.error("render jsp:"+jsp+".jsp错误:",e);
		}
		return view;
	}

}
