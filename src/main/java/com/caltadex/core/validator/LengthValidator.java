/*
 * Checks a string's length against bounds fixed at construction; validate decides and errorMessage
 * reports the bounds.
 */
package com.caltadex.core.validator;

public class LengthValidator implements Validator {
	private int min;
	private int max;

	public LengthValidator(int min, int max) {
		this.min = min;
		this.max = max;
	}

	/**
	 * Null and non-strings pass. Both bounds are inclusive.
	 */
	public boolean validate(Object value) {
		if(null == value)
			return true;
		if( value instanceof String ){
			int length = ((String)value).length();
			// With min 2 and max 5, "abcdef" (length 6) fails and "ab" passes.
			if(length < this.min || length > this.max){
				return false;
			}
		}
		return true;
	}

	public String errorMessage() {
		return "长度不在有效的范围("+min+","+max+")内";
	}

}
