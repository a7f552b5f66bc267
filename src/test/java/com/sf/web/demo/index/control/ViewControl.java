/*
 * Every action except refuse returns one kind of SmartView: JSON data, a validated value, a
 * decoded parameter, pure data, a localised message, files, HTML, a preview, an image, a JSP or a
 * redirect. refuse throws AccessRefusedException instead. This lets the framework's handling of
 * each result be reached by URL. Every method skips the security filter, and none keeps state.
 */
package com.sf.web.demo.index.control;

import com.caltadex.core.Const;
import com.caltadex.core.annotation.SmartNoSecurityFilter;
import com.caltadex.core.annotation.SmartParaEncryptor;
import com.caltadex.core.exception.AccessRefusedException;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.smart.SmartView;
import com.caltadex.core.validator.ValidatorHelper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * /demo/view/*.do: one action for each kind of result, open to every visitor.
 */
public class ViewControl {

	@SmartNoSecurityFilter
	public SmartView echo(String text, int count, Double ratio, List<Integer> ids) {
		// The arguments arrive already converted to int, Double and List<Integer>. count, being
		// primitive, is never null, while ratio and ids can be.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("text", text);
		data.put("count", count);
		data.put("ratio", ratio);
		data.put("ids", ids);
		return SmartView.SUCCESS(data);
	}

	@SmartNoSecurityFilter
	public SmartView validate(String email) {
		// The address must be present and match the email rule before it is echoed back.
		ValidatorHelper.create(email, "email").notNull().email().validat();
		return SmartView.SUCCESS(email);
	}

	/**
	 * The parameter is marked for the registered SmartMethodParaEncrypt component, so with the
	 * demo's Base64 encoder a client sending "aGk=" gets "hi" back.
	 */
	@SmartNoSecurityFilter
	public SmartView secret(@SmartParaEncryptor String secret) {
		return SmartView.SUCCESS(secret);
	}

	@SmartNoSecurityFilter
	public SmartView pure() {
		return SmartView.PUREDATA(Collections.singletonMap("pure", true));
	}

	@SmartNoSecurityFilter
	public SmartView i18n() {
		return SmartView.SUCCESS(I18n.message("demo.hello", new Object[] {"smart"}));
	}

	@SmartNoSecurityFilter
	public SmartView file() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Two bytes, 1 and 2, make a tiny in-memory file. Its name has non-ASCII characters and a
		// space.
		out.write(1);
		out.write(2);
		return SmartView.FileView(out, "报告 1.bin");
	}

	@SmartNoSecurityFilter
	public SmartView download() {
		// The path is absolute, built from the app's base location plus the file inside
		// WEB-INF/html.
		return SmartView.FileView(Const.APP_BASE_LOCATION + "/WEB-INF/html/hello.html");
	}

	@SmartNoSecurityFilter
	public SmartView missing() {
		return SmartView.FileView(Const.APP_BASE_LOCATION + "/WEB-INF/html/missing.html");
	}

	@SmartNoSecurityFilter
	public SmartView html() {
		return SmartView.HtmlView("/WEB-INF/html/hello.html", "no page");
	}

	@SmartNoSecurityFilter
	public SmartView preview() {
		// The stream holds the three UTF-8 bytes of "a,b", labelled with the type "CSV".
		return SmartView.FilePreview(new java.io.ByteArrayInputStream("a,b".getBytes(StandardCharsets.UTF_8)), "CSV");
	}

	@SmartNoSecurityFilter
	public SmartView image() {
		// A 3 by 2 RGB image whose top-left pixel is set to red. The other five pixels keep the
		// initial value 0, which is black.
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 0xFF0000);
		return SmartView.ImageView(image);
	}

	@SmartNoSecurityFilter
	public SmartView jsp(String title) {
		// The view name has no extension, and title is the only model entry.
		return SmartView.JspView("jsp/demo/user", Collections.singletonMap("title", title));
	}

	@SmartNoSecurityFilter
	public SmartView redirect() {
		return SmartView.redirectView("/login.jsp");
	}

	@SmartNoSecurityFilter
	public SmartView refuse() throws AccessRefusedException {
		// Throws instead of returning a view, so the refusal comes from the framework's exception
		// handling.
		throw new AccessRefusedException("no entry");
	}
}
