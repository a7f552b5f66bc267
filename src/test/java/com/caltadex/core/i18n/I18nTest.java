/*
 * Requests the example's i18n action with different Accept-Language headers and checks the tooltip
 * text. A locale without its own text, here fr, gets the English one, and an unknown key yields
 * the given default.
 */
package com.caltadex.core.i18n;

import static org.junit.Assert.assertEquals;

import com.sf.web.demo.DemoApp.Browser;

import org.junit.Test;

/**
 * I18n: classpath:i18n/messages*.properties of the example, in the request's locale.
 */
public class I18nTest {

	@Test
	public void messagesFollowTheRequestLocaleAndFallBack() throws Exception {
		Browser visitor = new Browser();
		assertEquals("你好 smart!", visitor.json("/demo/view/i18n.do", "Accept-Language", "zh-CN").get("tooltip"));
		assertEquals("Hello smart!", visitor.json("/demo/view/i18n.do", "Accept-Language", "en").get("tooltip"));
		assertEquals("Hello smart!", visitor.json("/demo/view/i18n.do", "Accept-Language", "fr").get("tooltip"));
		assertEquals("fallback", I18n.message("no.such.key", "fallback"));
	}
}
