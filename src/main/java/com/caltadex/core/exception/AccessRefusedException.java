/*
 * Checked exception that carries only an error message, with no cause attached.
 */
package com.caltadex.core.exception;

public class AccessRefusedException extends Exception {
    public AccessRefusedException(String errMsg) {
        super(errMsg);
    }
}
