/*
 * Declares encode from a String and decode from any Object, both yielding a String.
 */
package com.caltadex.core.smart;

public interface SmartMethodParaEncrypt {

    String encode(String para);
    String decode(Object obj);
}
