package com.sf.web.demo;

import com.caltadex.core.cache.ISessionUser;
import com.caltadex.core.sso.AbstractCasTokenHandler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * STAND-IN for a sign-in server: this example issues its own tokens (a random id a user name) and
 * checks them itself, in place of a real single sign-on service.
 */
public class DemoTokenHandler extends AbstractCasTokenHandler {

	private static Map<String, String> tokens = new ConcurrentHashMap<String, String>();

	public static String issue(String userName) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, userName);
		return token;
	}

	@Override
	public void validateToken(String token) throws Exception {
		if (null == token || !tokens.containsKey(token)) {
			throw new Exception("invalid token");
		}
	}

	@Override
	public ISessionUser loadUserByToken(String token) {
		return DemoUser.byName(tokens.get(token));
	}

	@Override
	public String sendRemoteLoginRequest(String username, String password) {
		return issue(username);
	}

	@Override
	public boolean handleLogoutEnabled() {
		return false;
	}

	@Override
	public void handleLogoutResponseRedirect(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
			String sLogoutUrl, String sCasLocalLogoutUrl, String sLoginUrl, String sCasServiceMap) {
	}
}
