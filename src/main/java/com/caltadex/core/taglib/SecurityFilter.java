package com.caltadex.core.taglib;

/**
 * Passed to JspSecurityTag.setFilter as a class, so implementations need an accessible no-argument
 * constructor.
 */
public interface SecurityFilter {
	/**
	 * 过滤器，判断JspSecurityTag中的url
	 * @param url
	 * @return 返回true时JspSecurityTag输出其BODY内容，否则跳过
	 */
	public boolean doFilter(String url)	;
}
