package com.caltadex.web.system.index.filter;

import com.caltadex.core.cache.UserLoginCache;
import com.caltadex.core.taglib.SecurityFilter;

/**
 * The default SecurityFilter of st:urlSecurity (setting smartSecurityFilter.class): the body is
 * shown where the current user may reach the URL.
 */
public class PermissionFilter implements SecurityFilter {

	@Override
	public boolean doFilter(String url) {
		return UserLoginCache.authCheck(url);
	}
}
