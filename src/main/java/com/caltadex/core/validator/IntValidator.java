/*
 * Accepts null, Integer, Short and Long, and rejects Byte, BigInteger and all non-numbers.
 */
package com.caltadex.core.validator;

public class IntValidator implements Validator {

	
	public boolean validate(Object value) {
		if(null == value)
			return true;
		if( !(value instanceof Number) ){
			return false;
		}
		if( !(value instanceof Integer) && !(value instanceof Short) && !(value instanceof Long) )
			return false;
		return true;
	}
	public String errorMessage() {
		return "不是一个有效的整数";
	}

}
