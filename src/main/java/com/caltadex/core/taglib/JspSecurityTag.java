/*
 * JSP tag that shows its body only when a SecurityFilter accepts the tag's url. The filter class
 * is registered once through setFilter and instantiated for each tag in the constructor. While the
 * body runs, the page attributes NAME (the action's description) and URL are available, and
 * doEndTag removes them again.
 */
package com.caltadex.core.taglib;

import com.caltadex.core.action.ActionBeanManagerInternal;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.log4j.Logger;

public class JspSecurityTag extends BodyTagSupport {
	private Logger logger =  Logger.getLogger(this.getClass());
	private String url;
	/**
	 * Shared by all tag instances. Instances built before setFilter is called keep a null filter
	 * and always skip their body.
	 */
	private static Class<SecurityFilter> filterClass;
    private SecurityFilter securityFilter;
    
    public static void setFilter(Class<SecurityFilter> filter){
		filterClass = filter;
	}
    
    public JspSecurityTag(){
    	try {
    		if(null != filterClass)
    			securityFilter = filterClass.newInstance();
		} catch (InstantiationException | IllegalAccessException e) {
			logger.error("创建SecurityFilter类失败:",e);
		}
    }

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Accepts the description attribute and discards it.
	 */
	public void setDescription(String description) {
	}

	/**
	 * SecurityFilter对URL返回true时，从ActionBeanManagerInternal取得该URL的说明，
	 * 放入NAME和URL属性并输出TAG的BODY内容；否则跳过TAG的BODY内容
	 */
	public int doStartTag() throws JspException {
		try {
			if (null != securityFilter && true == securityFilter.doFilter(url)) {
				ActionBeanManagerInternal actionBeans = ActionBeanManagerInternal.getInstance();
				String comment = actionBeans.getActionComment(url);
				pageContext.setAttribute("NAME", comment);
				pageContext.setAttribute("URL", url);
				return EVAL_BODY_INCLUDE;
			} else {
				return SKIP_BODY;
			}
		} catch (Exception e) {
			logger.error("doStartTag异常", e);
			// Only the message of the caught exception is carried into the JspException.
			throw new JspException(e.getMessage());
		}
	}

	/**
	 * 移除NAME和URL属性，继续处理页面其余部分
	 */
	public int doEndTag() throws JspException {
		try {
			pageContext.removeAttribute("NAME");
			pageContext.removeAttribute("URL");
			return EVAL_PAGE;
		} catch (Exception e) {
			logger.error("doEndTag异常", e);
			throw new JspException(e.getMessage());
		}
	}
}
