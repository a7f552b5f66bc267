/*
 * Accepts null, Float and Double, and rejects every other value, even an Integer.
 */
package com.caltadex.core.validator;

public class FloatValidator implements Validator {

	
	public boolean validate(Object value) {
		if(null == value)
			return true;
		if( !(value instanceof Float) && !(value instanceof Double) ){
			return false;
		}
		return true;
	}
	public String errorMessage() {
		return "不是一个有效的浮点数";
	}

}
