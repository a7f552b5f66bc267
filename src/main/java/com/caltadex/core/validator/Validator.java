/*
 * Contract for a check that reports its failure text through errorMessage after validate returns
 * false.
 */
package com.caltadex.core.validator;

public interface Validator {
    //有效性验证
    boolean validate(Object target);
   
    //获取校验错误信息
    String errorMessage();
}
