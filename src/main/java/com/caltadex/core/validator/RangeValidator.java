/*
 * Checks that a number lies in the inclusive range [min, max], and lets null and non-numbers pass.
 */
package com.caltadex.core.validator;

public class RangeValidator implements Validator {
	private int min = Integer.MIN_VALUE;
	private int max = Integer.MAX_VALUE;

	public RangeValidator(int min, int max) {
		this.min = min;
		this.max = max;
	}

	
	public boolean validate(Object value) {
		if(null == value)
			return true;
		if( value instanceof Number ){
			Number n=(Number)value;
			
			// The comparison uses intValue, which truncates fractions, so with a max of 10 the
			// value 10.7 becomes 10 and passes.
			if(n.intValue()<this.min ||n.intValue()>this.max){
				return false;
			}
		}
		return true;
	}

	
	public String errorMessage() {
		return "数值不在有效的范围("+min+","+max+")内";
	}

}
