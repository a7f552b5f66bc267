/*
 * Logs into the example app as different users and checks, through the admin loadPages action and
 * through rendered page text, how JSP pages are scanned for privileges and how the security tags
 * hide links. Pages are grouped by module folder, with "global" holding pages outside any module
 * folder. Role codes and action privileges are compared as ordered lists.
 */
package com.caltadex.core.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sf.web.demo.DemoApp.Browser;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * JSP page privileges and tags through the example web app's pages.
 */
public class JspPrivilegeTest {

	@Test
	public void pagesAreReadForTheirPrivilegesAtRefresh() throws Exception {
		@SuppressWarnings("unchecked")
		Map<String, List<Map<String, Object>>> modules = (Map<String, List<Map<String, Object>>>) new Browser().login("admin")
				.json("/demo/admin/loadPages.do").get("data");
		// Finds the page by its URL; get() fails the test when the page is missing.
		Map<String, Object> users = modules.get("demo").stream().filter(p -> "/jsp/demo/user.jsp".equals(p.get("url"))).findFirst().get();
		assertEquals("demoUsers", users.get("id"));
		assertEquals("Users", users.get("description"));
		assertEquals(List.of("SYS_ROLE_ADMIN", "SYS_ROLE_OPERATOR"), users.get("roleCodes"));
		assertEquals(List.of(Map.of("url", "/demo/user/saveUser.do", "description", "save"),
				Map.of("url", "/demo/user/deleteUser.do", "description", "delete")), users.get("actionPrivileges"));
		// st:skipUrlSecurity keeps the login page out
		assertFalse(modules.toString().contains("login.jsp"));
		assertEquals("/jsp/demo/user.jsp", JspPrivilegeManager.getJspUrl("demoUsers"));
		// a page with no module folder
		assertEquals("/jsp/top.jsp", modules.get("global").get(0).get("url"));
	}

	@Test
	public void tagsShowWhatTheUserMayReach() throws Exception {
		String admin = new Browser().login("admin").get("/demo/view/jsp.do?who=Ann").body();
		// Admin sees both action links, while operator sees only delete, so each link follows the
		// user's right to its URL.
		assertTrue(admin, admin.contains("<a id=\"save\" href=\"/demo/user/saveUser.do\">saveUser</a>")
				&& admin.contains("<a id=\"delete\" href=\"/demo/user/deleteUser.do\">deleteUser</a>"));
		assertTrue(admin.contains("<p id=\"hello\">Hello Ann!</p>"));
		// No "st:" text left in the output means every tag was processed.
		assertFalse(admin.contains("st:"));

		String operator = new Browser().login("operator").get("/demo/view/jsp.do").body();
		assertTrue(operator.contains("id=\"delete\"") && !operator.contains("id=\"save\""));

		// Not logged in, the visitor gets the Chinese greeting and none of the action links.
		String visitor = new Browser().get("/demo/view/jsp.do?who=Ann", "Accept-Language", "zh-CN").body();
		assertTrue(visitor.contains("你好 Ann!") && !visitor.contains("<a id="));

		String open = new Browser().get("/jsp/demo/open.jsp").body();
		// open.jsp is served without login, yet the skipFilter body's text is not rendered.
		assertTrue(open.contains("open to everyone") && !open.contains("skipFilter body"));
	}
}
