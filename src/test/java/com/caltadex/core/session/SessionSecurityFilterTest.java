/*
 * Exercises the request security filter by calling demo app URLs as different users and reading
 * the HTTP status. Visitors get a 302 to the login page, or 401 when none is configured. Users
 * whose roles do not reach an action get 403, and all others get 200. Several tests change keys in
 * Const.serviceConfigMap and put back the expected values in finally, because every test in the
 * JVM shares one app. Changes to the exclude patterns are followed by
 * UserLoginCache.reloadNoSecurityFilterActions so that the filter sees them.
 */
package com.caltadex.core.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltadex.core.Const;
import com.caltadex.core.cache.UserLoginCache;
import com.sf.web.demo.DemoApp.Browser;

import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Request security through the example web app, whose users are admin (SYS_ROLE_ADMIN, type 0),
 * operator (SYS_ROLE_OPERATOR), guest (USER_BASE_ROLE) and clerk (an auth list).
 */
public class SessionSecurityFilterTest {

	/**
	 * Only the status is read, because the json helper throws on anything but 200.
	 */
	private static int status(Browser browser, String path) throws Exception {
		return browser.get(path).statusCode();
	}

	@Test
	public void visitorWithoutUserGoesToLoginPageOrIsRefused() throws Exception {
		HttpResponse<String> response = new Browser().get("/demo/user/listUsers.do");
		assertEquals(302, response.statusCode());
		assertTrue(response.headers().firstValue("Location").get().endsWith("/login.jsp"));
		// With no login page configured, the filter answers 401 instead of redirecting.
		Const.serviceConfigMap.put("auth.login.pages", "");
		try {
			assertEquals(401, status(new Browser(), "/demo/user/listUsers.do"));
		} finally {
			// The key is put back rather than removed, because the redirect checked above depends
			// on this value.
			Const.serviceConfigMap.put("auth.login.pages", "/login.jsp");
		}
	}

	@Test
	public void skipUrlsAreOpenToEveryone() throws Exception {
		Browser visitor = new Browser();
		// The path is passed as the assertion message, so a failure names the page.
		for (String path : new String[] {"/demo/view/pure.do", "/login.jsp", "/index.html", "/jsp/demo/open.jsp"}) {
			assertEquals(path, 200, status(visitor, path));
		}
	}

	@Test
	public void roleBindsDecideWhoReachesAnAction() throws Exception {
		Browser admin = new Browser().login("admin");
		Browser guest = new Browser().login("guest");
		Browser operator = new Browser().login("operator");
		String save = "/demo/user/saveUser.do?userName=carol&age=30";
		// Only admin reaches saveUser; guest and operator both get 403.
		assertEquals(200, status(admin, save));
		assertEquals(403, status(guest, save));
		assertEquals(403, status(operator, save));
		// query method: bound to USER_BASE_ROLE too
		assertEquals(200, status(guest, "/demo/user/listUsers.do?pageIndex=1&pageSize=5"));
		// operator is refused the query method, even though guest is allowed to call it.
		assertEquals(403, status(operator, "/demo/user/listUsers.do?pageIndex=1&pageSize=5"));
		// method role beside the class role
		assertEquals(200, status(operator, "/demo/user/deleteUser.do?userId=99"));
		// st:roleCodes page
		assertEquals(200, status(admin, "/jsp/demo/user.jsp"));
		assertEquals(200, status(operator, "/jsp/demo/user.jsp"));
		assertEquals(403, status(guest, "/jsp/demo/user.jsp"));
	}

	@Test
	public void excludedPatternsAndTheAuthListOpenUnboundActions() throws Exception {
		Browser guest = new Browser().login("guest");
		// guest reaches these two through the exclude patterns that the finally block below
		// restores.
		assertEquals(200, status(guest, "/demo/user/openNotice.do"));
		assertEquals(200, status(guest, "/pageView-3.do"));
		assertEquals(403, status(guest, "/demo/notice/publish.do?text=x"));
		// clerk reaches publish through its auth list, while guest is refused the same action.
		assertEquals(200, status(new Browser().login("clerk"), "/demo/notice/publish.do?text=x"));
		// the documented wildcard form, and a reload that drops the patterns
		try {
			// The wildcard form covers the same two actions as the restored value.
			Const.serviceConfigMap.put("auth.exclude.check.path.prefix", "pageView-*.do,demo/user/open*.do");
			UserLoginCache.reloadNoSecurityFilterActions();
			assertEquals(200, status(guest, "/demo/user/openNotice.do"));
			assertEquals(200, status(guest, "/pageView-3.do"));
			// An empty value drops every pattern after the reload, so openNotice falls back to the
			// role check and guest gets 403.
			Const.serviceConfigMap.put("auth.exclude.check.path.prefix", "");
			UserLoginCache.reloadNoSecurityFilterActions();
			assertEquals(403, status(guest, "/demo/user/openNotice.do"));
		} finally {
			Const.serviceConfigMap.put("auth.exclude.check.path.prefix", "pageView-*,demo/user/open");
			UserLoginCache.reloadNoSecurityFilterActions();
		}
	}

	@Test
	public void localSuperUserPassesOnlyWhenTheLocalhostCheckIsIgnored() throws Exception {
		Browser admin = new Browser().login("admin");
		Browser operator = new Browser().login("operator");
		// admin is refused publish by default; with auth.ignore.localhost.check set, the same
		// request passes while operator stays refused.
		assertEquals(403, status(admin, "/demo/notice/publish.do?text=x"));
		Const.serviceConfigMap.put("auth.ignore.localhost.check", "true");
		try {
			assertEquals(200, status(admin, "/demo/notice/publish.do?text=x"));
			assertEquals(403, status(operator, "/demo/notice/publish.do?text=x"));
		} finally {
			Const.serviceConfigMap.remove("auth.ignore.localhost.check");
		}
	}

	@Test
	public void passwordConfirmAndMenusFollowTheBinds() throws Exception {
		// deleteUser gives 1 and saveUser gives 0; the two calls also pass paths without and with
		// a leading slash.
		assertEquals(1, UserLoginCache.checkPwdConfirmRequired("demo/user/deleteUser.do"));
		assertEquals(0, UserLoginCache.checkPwdConfirmRequired("/demo/user/saveUser.do"));
		@SuppressWarnings("unchecked")
		Map<String, Object> current = (Map<String, Object>) new Browser().login("admin").json("/demo/user/loadCurrent.do").get("data");
		// admin's menu list holds a single url and name pair, for the user page.
		assertEquals(List.of(Map.of("url", "/jsp/demo/user.jsp", "name", "Users")), current.get("menus"));
	}
}
