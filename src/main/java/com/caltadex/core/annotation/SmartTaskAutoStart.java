/*
 * Marker annotation with no elements, allowed only on types and retained at run time for
 * reflection.
 */
package com.caltadex.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SmartTaskAutoStart {

}
