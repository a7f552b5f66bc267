/*
 * Checks the session bookkeeping in SessionListener against logins made through the demo app as
 * guest, user id 3. Before each test, every guest session left by earlier tests is logged out, and
 * counts such as the size of userSessions rely on that. The limit test sets two config keys for
 * its duration and removes them in finally.
 */
package com.caltadex.core.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltadex.core.Const;
import com.sf.web.demo.DemoApp.Browser;

import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.Before;
import org.junit.Test;

/**
 * Sessions, login and token login through the example web app, with user guest (id 3).
 */
public class SessionListenerTest {

	private static final int GUEST = 3;

	@Before
	public void logoutGuests() {
		for (HttpSession session : SessionListener.userSessions(GUEST)) {
			SessionListener.logout(session);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> current(Browser browser) throws Exception {
		return (Map<String, Object>) browser.json("/demo/user/loadCurrent.do").get("data");
	}

	@Test
	public void loginKeepsTheUserAndLogoutForgetsIt() throws Exception {
		Browser guest = new Browser().login("guest");
		Map<String, Object> user = current(guest);
		assertEquals("guest", user.get("userName"));
		assertEquals("local", user.get("loginType"));
		// Exactly one, because the earlier guest sessions were cleared before this test.
		assertEquals(1, user.get("userSessions"));
		// The total is read after the login, so the logout must lower it by exactly one.
		int sessions = SessionListener.sessionCounts();
		guest.json("/demo/user/logout.do");
		assertEquals(sessions - 1, (int) SessionListener.sessionCounts());
		assertTrue(SessionListener.userSessions(GUEST).isEmpty());
		// The logged-out browser still sends its cookie but is redirected (302) like a visitor.
		assertEquals(302, guest.get("/demo/user/loadCurrent.do").statusCode());
	}

	@Test
	public void sessionLimitRefusesOrLogsOutTheOldest() throws Exception {
		Const.serviceConfigMap.put("auth.user.session.limit", "1");
		try {
			Browser first = new Browser().login("guest");
			// A new Browser has its own cookies, so this is a second session for the same user;
			// with a limit of 1 the login answers error JSON instead.
			Map<String, Object> refused = new Browser().json("/demo/user/login.do?userName=guest");
			assertEquals("error", refused.get("status"));
			assertEquals("超过用户最大可登录数量", refused.get("tooltip"));

			// With logout.on.more set, the newest login succeeds and the oldest session is logged
			// out instead, as the 302 for first shows.
			Const.serviceConfigMap.put("auth.user.session.logout.on.more", "true");
			Browser second = new Browser().login("guest");
			assertEquals(302, first.get("/demo/user/loadCurrent.do").statusCode());
			assertEquals("guest", current(second).get("userName"));
			assertEquals(1, SessionListener.userSessions(GUEST).size());
		} finally {
			Const.serviceConfigMap.remove("auth.user.session.limit");
			Const.serviceConfigMap.remove("auth.user.session.logout.on.more");
		}
	}

	@Test
	public void ssoTokenFromHeaderOrParameterLogsIn() throws Exception {
		// issueToken returns the token in tooltip, not in data.
		String token = (String) new Browser().json("/demo/user/issueToken.do?userName=guest").get("tooltip");
		Browser byHeader = new Browser();
		assertEquals("guest", byHeader.json("/demo/user/tokenLogin.do", "Authorization", token).get("tooltip"));
		assertEquals("sso", current(byHeader).get("loginType"));
		Browser byParameter = new Browser();
		assertEquals("guest", byParameter.json("/demo/user/tokenLogin.do?authorization_token=" + token).get("tooltip"));
		// One session comes from the header login and one from the parameter login; no others are
		// counted, because earlier guest sessions were cleared.
		assertEquals(2, SessionListener.userSessions(GUEST).size());
		// An unknown token still answers 200 with error text in tooltip; json would throw on any
		// other status.
		assertEquals("invalid token", new Browser().json("/demo/user/tokenLogin.do?authorization_token=x").get("tooltip"));
	}
}
