/*
 * Calls actions of the demo app over HTTP and checks two things: how request parameters are bound
 * and converted, and how each kind of result is written. The results covered are JSON status
 * objects, page data, file downloads, inline views, PNG images, JSP pages, redirects and refusals.
 * Most requests go through one Browser held in a field, without a login. The tests that need a
 * user log in a fresh Browser as admin. Error cases are read as JSON with status error and a
 * tooltip, and the rest by status code, headers and body.
 */
package com.caltadex.core.smart;

import static com.sf.web.demo.DemoApp.encode;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sf.web.demo.DemoApp.Browser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Action dispatch and results through the example web app: /{module}/{sub}/{bean}/{method}.do
 * and each kind of result.
 */
public class ActionDispatchTest {

	private final Browser visitor = new Browser();

	@Test
	public void parametersAreBoundConvertedAndRenderedAsJson() throws Exception {
		// ids is sent as a JSON array string, so it is URL-encoded; the echoed data shows count
		// converted to 3 and ratio to 1.5 rather than left as strings.
		Map<String, Object> result = visitor.json("/demo/view/echo.do?text=hi&count=3&ratio=1.5&ids=" + encode("[1,2]"));
		assertEquals("success", result.get("status"));
		assertEquals(Map.of("text", "hi", "count", 3, "ratio", 1.5, "ids", List.of(1, 2)), result.get("data"));
		// pure.do returns its map as the whole body, without the status wrapper.
		assertEquals(Map.of("pure", true), visitor.json("/demo/view/pure.do"));
		// secret is sent Base64-encoded and comes back as plain text in tooltip, so the action
		// receives the decoded value.
		assertEquals("top secret", visitor.json("/demo/view/secret.do?secret="
				+ encode(Base64.getEncoder().encodeToString("top secret".getBytes()))).get("tooltip"));
	}

	@Test
	public void badParametersAndValidatorFailuresGiveErrorJson() throws Exception {
		// Each tooltip names the parameter: a non-numeric count, a missing count, a malformed ids
		// array, and an email rejected by its validator.
		assertError("参数count格式错误", "/demo/view/echo.do?count=x");
		assertError("参数count为空", "/demo/view/echo.do?text=hi");
		assertError("参数ids格式错误", "/demo/view/echo.do?count=1&ids=" + encode("[x"));
		assertError("email校验失败:表达式(bad)不符合数据格式", "/demo/view/validate.do?email=bad");
	}

	/**
	 * Both checks go through json, so these errors still arrive with HTTP 200.
	 */
	private void assertError(String tooltip, String path) throws Exception {
		Map<String, Object> result = visitor.json(path);
		assertEquals("error", result.get("status"));
		assertEquals(tooltip, result.get("tooltip"));
	}

	@Test
	public void pageDataCarriesTheTotalAndPageViewTheMenuId() throws Exception {
		Browser admin = new Browser().login("admin");
		Map<String, Object> page = admin.json("/demo/user/listUsers.do?pageIndex=1&pageSize=2");
		assertEquals(2, ((List<?>) page.get("data")).size());
		// total counts all users, not just the two on this page, so it is at least 3.
		assertTrue((Integer) page.get("total") >= 3);
		// The number in pageView-12.do comes back as the string 12.
		assertEquals("12", admin.json("/pageView-12.do").get("data"));
	}

	@Test
	public void filesAreSentAsAttachmentOrInline() throws Exception {
		HttpResponse<byte[]> file = visitor.bytes("/demo/view/file.do");
		// By default the UTF-8 file name is percent-encoded in the plain filename form; a Firefox
		// User-Agent gets the filename*=UTF-8'' form instead.
		assertEquals("attachment; filename=%E6%8A%A5%E5%91%8A%201.bin", file.headers().firstValue("Content-Disposition").get());
		assertArrayEquals(new byte[] {1, 2}, file.body());
		assertEquals("attachment; filename*=UTF-8''%E6%8A%A5%E5%91%8A%201.bin", visitor.get("/demo/view/file.do",
				"User-Agent", "Mozilla/5.0 Firefox/120.0").headers().firstValue("Content-Disposition").get());

		// download.do sends an HTML file as an attachment, while missing.do answers 404.
		HttpResponse<String> download = visitor.get("/demo/view/download.do");
		assertEquals("attachment; filename=hello.html", download.headers().firstValue("Content-Disposition").get());
		assertTrue(download.body().contains("Hello from HtmlView"));
		assertEquals(404, visitor.get("/demo/view/missing.do").statusCode());

		// An inline disposition with a text/html type lets a browser show the page instead of
		// saving it.
		HttpResponse<String> html = visitor.get("/demo/view/html.do");
		assertEquals("inline; filename=file.html", html.headers().firstValue("Content-Disposition").get());
		assertTrue(html.headers().firstValue("Content-Type").get().startsWith("text/html"));
		assertTrue(html.body().contains("Hello from HtmlView"));

		HttpResponse<String> preview = visitor.get("/demo/view/preview.do");
		assertEquals("inline; filename=file.csv", preview.headers().firstValue("Content-Disposition").get());
		assertEquals("a,b", preview.body());
	}

	@Test
	public void imageIsWrittenAsPng() throws Exception {
		HttpResponse<byte[]> response = visitor.bytes("/demo/view/image.do");
		assertEquals("image/png", response.headers().firstValue("Content-Type").get());
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(response.body()));
		// The image is read back as 3 by 2 pixels with a red first pixel; the mask drops the alpha
		// byte that getRGB returns.
		assertEquals(Arrays.asList(3, 2, 0xFF0000), Arrays.asList(image.getWidth(), image.getHeight(), image.getRGB(0, 0) & 0xFFFFFF));
	}

	@Test
	public void jspRedirectExceptionAndPasswordConfirm() throws Exception {
		String page = visitor.get("/demo/view/jsp.do?title=T1&who=Bob").body();
		// The rendered JSP holds both the title value, shown as a request attribute, and the who
		// parameter.
		assertTrue(page, page.contains("<p id=\"attr\">T1</p>") && page.contains("Hello Bob!"));

		HttpResponse<String> redirect = visitor.get("/demo/view/redirect.do");
		assertEquals(302, redirect.statusCode());
		assertTrue(redirect.headers().firstValue("Location").get().endsWith("/login.jsp"));

		// refuse.do answers 403 even for a visitor, rather than redirecting to the login page.
		assertEquals(403, visitor.get("/demo/view/refuse.do").statusCode());

		// As admin, deleteUser does not run but answers status pwd_confirm with the user id as
		// uniqueActionId, matching the 1 that checkPwdConfirmRequired gives for this path.
		Map<String, Object> confirm = new Browser().login("admin").json("/demo/user/deleteUser.do?userId=99");
		assertEquals("pwd_confirm", confirm.get("status"));
		assertEquals(Map.of("uniqueActionId", 99), confirm.get("data"));
	}
}
