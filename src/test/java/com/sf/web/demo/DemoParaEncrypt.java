/*
 * Encodes a string as Base64 of its UTF-8 bytes, and decode turns such text back into the original
 * string.
 */
package com.sf.web.demo;

import com.caltadex.core.annotation.SmartComponent;
import com.caltadex.core.smart.SmartMethodParaEncrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A @SmartComponent: the example's parameter encoder for @SmartParaEncryptor (plain Base64).
 */
@SmartComponent
public class DemoParaEncrypt implements SmartMethodParaEncrypt {

	public String encode(String para) {
		return Base64.getEncoder().encodeToString(para.getBytes(StandardCharsets.UTF_8));
	}

	public String decode(Object obj) {
		// Any argument is read through String.valueOf, and text that is not valid Base64 makes the
		// decoder throw IllegalArgumentException.
		return new String(Base64.getDecoder().decode(String.valueOf(obj)), StandardCharsets.UTF_8);
	}
}
