package com.sf.web.demo.index.control;

import com.caltadex.core.smart.SmartView;

/**
 * /demo/notice/*.do: bound to no role, so only a user whose auth list holds the URL reaches it.
 */
public class NoticeControl {

	public SmartView publish(String text) {
		return SmartView.SUCCESS(text);
	}
}
