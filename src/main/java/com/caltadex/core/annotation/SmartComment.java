/*
 * Carries a required text value and can go on types, methods and parameters; it is retained at run
 * time so reflection can read it.
 */
package com.caltadex.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface SmartComment {
    String value();
}
