package com.caltadex.core.session;

import com.caltadex.core.Const;
import com.caltadex.core.cache.UserLoginCache;
import com.caltadex.core.smart.SmartHelper;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Mapped to /* in the app's web.xml. Lets through what SessionFilter skips or UserLoginCache
 * allows; sends a visitor without a user to the first login page (401 when none is set) and
 * answers a logged-in user 403.
 */
public class SessionSecurityFilter implements Filter {

	private Logger logger = Logger.getLogger(getClass());

	/**
	 * Setting auth.ignore.localhost.check: a type-0 user on this machine is let through unchecked.
	 */
	public static boolean isIgnoreLocalHostCheck() {
		return SmartHelper.getConfigResourceBool("auth.ignore.localhost.check", false);
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		HttpServletResponse response = (HttpServletResponse) res;
		String path = request.getServletPath() + (null == request.getPathInfo() ? "" : request.getPathInfo());
		if (false == Const.SECURITY_FILTER_ENABLED || SessionFilter.getInstance().isSkipUrl(path)
				|| UserLoginCache.authCheck(path)) {
			chain.doFilter(req, res);
			return;
		}
		if (null != SessionListener.getUserObject(null)) {
			logger.info("拒绝访问:" + path);
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		String loginPage = SessionListener.loginPages()[0];
		if (loginPage.isEmpty()) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
		} else {
			response.sendRedirect(request.getContextPath() + (loginPage.startsWith("/") ? "" : "/") + loginPage);
		}
	}

	@Override
	public void destroy() {
	}
}
