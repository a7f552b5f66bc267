package com.caltadex.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLEncoderUtil {

	/**
	 * Encodes text as UTF-8 for a URL or a Content-Disposition file name; a space becomes %20,
	 * not +.
	 */
	public static String encodeToUTF8(String text) throws UnsupportedEncodingException {
		return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
	}
}
