/*
 * Checked exception built from a message alone, with a fixed serialVersionUID so its serialized
 * form stays stable.
 */
package com.caltadex.core.exception;

/**
 * 参数注入时出现的异常.一般为类型对不上
 */
public class ParameterInjectException extends Exception {
    private static final long serialVersionUID = -2882682922172866389L;

    public ParameterInjectException(String message) {
        super(message);
    }
}
