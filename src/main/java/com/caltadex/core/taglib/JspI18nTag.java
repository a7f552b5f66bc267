/*
 * JSP tag that prints the localized message for key, filling it with parameters from a
 * comma-separated attribute, and never renders its body.
 */
package com.caltadex.core.taglib;

import com.caltadex.core.i18n.I18n;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class JspI18nTag extends BodyTagSupport {
	private static final long serialVersionUID = -6319733836945880516L;
	private String key;	
	private String paraList;
	
	/**
	 * 标签开始时的事件，输出i18n的信息
	 * 
	 * @return
	 * @throws JspException
	 */
	public int doStartTag() throws JspException {			
		JspWriter out;
		try {
			out = pageContext.getOut();
			// With no paraList the split yields one empty string, while "a,b" yields {"a","b"}.
			if(null == paraList) paraList = "";
			out.print(I18n.message(key,paraList.split(",")));			
		} catch (IOException e) {
			throw new JspException(e);
		}
		return SKIP_BODY;
	}
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	public String getParaList() {
		return paraList;
	}
	public void setParaList(String paraList) {
		this.paraList = paraList;
	}
}
