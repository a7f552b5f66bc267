package com.sf.web.system.index.control;

import com.caltadex.core.smart.SmartView;

import javax.servlet.http.HttpServletRequest;

/**
 * /pageView.do, which /pageView-N.do reaches with menuId N.
 */
public class IndexControl {

	public SmartView pageView(HttpServletRequest request) {
		return SmartView.SUCCESS(request.getAttribute("menuId"));
	}
}
