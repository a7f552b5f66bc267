/*
 * Runtime-retained annotation for method parameters only; its validator element is optional and
 * defaults to an empty string.
 */
package com.caltadex.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface SmartParaEncryptor {
    String validator() default "";
}
