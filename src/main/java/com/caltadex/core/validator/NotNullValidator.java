/*
 * Fails only on null and accepts every other value.
 */
package com.caltadex.core.validator;

public class NotNullValidator implements Validator {

	
	public boolean validate(Object target) {
		if(null == target)
			return false;
		return true;
	}
	
	public String errorMessage() {
		return "对象不能为空";
	}

}
