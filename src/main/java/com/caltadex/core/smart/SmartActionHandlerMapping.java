/*
 * Maps request paths to handlers. At startup, every bean whose name or alias starts with "/" is
 * registered under those paths. At request time, a path ending in ".do" is matched against the
 * registered paths, and the matched bean is wrapped in a SmartActionHandler together with a method
 * name taken from the last path segment. Before the match, a path of the form "/pageView-X.do" is
 * rewritten to "/pageView.do", and X is kept as a request attribute.
 */
package com.caltadex.core.smart;

import com.caltadex.core.Const;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeansException;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.HandlerExecutionChain;
import org.springframework.web.servlet.handler.SimpleUrlHandlerMapping;

public class SmartActionHandlerMapping extends SimpleUrlHandlerMapping {
	/**
	 * Collects the bean name itself, and then each of its aliases, that begins with "/"; a bean
	 * with none of these gets an empty array.
	 */
	protected String[] determineUrlsForHandler(String beanName) {
		List<String> urls = new ArrayList<String>();
		if (beanName.startsWith("/")) {
			// URL paths found in bean name.
			urls.add(beanName);
		}
		String[] aliases = getApplicationContext().getAliases(beanName);
		for (String alias : aliases) {
			if (alias.startsWith("/")) {
				// URL path found in alias.
				urls.add(alias);
			}
		}
		return StringUtils.toStringArray(urls);
	}

	public void initApplicationContext() throws BeansException {
		super.initApplicationContext();
		String[] beanNames = getApplicationContext().getBeanNamesForType(Object.class);
		for (String beanName : beanNames) {
			String[] urls = determineUrlsForHandler(beanName);
			// Beans whose names and aliases yield no path are only logged at debug level, so
			// ordinary beans never become URL handlers.
			if (!ObjectUtils.isEmpty(urls)) {
				registerHandler(urls, beanName);
			} else {
				logger.debug("Rejected bean name '" + beanName + "': no URL paths identified");
			}
		}
	}

	@Override
	protected Object lookupHandler(String urlPath, HttpServletRequest request) throws Exception {
		Object handler = null;
		// Any path that does not both start with "/" and end with ".do" falls through and returns
		// null.
		if (urlPath.startsWith("/") && true == urlPath.endsWith(".do")) {
			// 路径必须以/开头并且以.do结尾，否则不能找到actionBean
			if(urlPath.startsWith("/pageView-")) {
				//处理pageView的跳转
				request.setAttribute(Const.PAGEVIEW_PARAMETER_NAME, urlPath.substring("/pageView-".length(), urlPath.length() - 3));
				// For "/pageView-home.do" the attribute gets "home", the text between the prefix
				// and the last three characters, and the lookup continues under "/pageView.do".
				urlPath = "/pageView.do";
			}
			Object bean = super.lookupHandler(urlPath, request);
			if (null != bean) {
				// 需要对路径进行分解，取出类名，并找出相关的方法进行执行调用
				if (bean instanceof HandlerExecutionChain) {
					// The method name comes from the last segment: "/user/save.do" gives
					// "save.do", trimmed to "save". A segment that is only ".do" is three
					// characters long and yields no handler.
					int pos = urlPath.lastIndexOf("/");
					if (pos >= 0) {
						String method = urlPath.substring(pos + 1);
						if (method.length() > 3) {
							// method长度需要超过3，去掉.do后缀得到方法名
							method = method.substring(0, method.length() - 3);
							HandlerExecutionChain hec = (HandlerExecutionChain) bean;
							// The raw bean is unwrapped from the execution chain, so the
							// SmartActionHandler holds the target object itself.
							bean = hec.getHandler();
							handler = new SmartActionHandler(bean, method);
						}
					}
				}
			}
		}
		return handler;
	}
}
