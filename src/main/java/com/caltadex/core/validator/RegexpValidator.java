/*
 * Checks that a string matches the whole pattern, and lets null and non-string values pass.
 */
package com.caltadex.core.validator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.util.Assert;

public class RegexpValidator implements Validator {
	
	private String regexp;
	private String object;
	
	public RegexpValidator(String regexp){
		Assert.notNull(regexp);
		this.regexp=regexp;
	}
	
	
	public boolean validate(Object value) {
		if(null == value)
			return true;
		if( value instanceof String ){
			String s=(String)value;
			// Stored so errorMessage can quote the last string checked. Until a string has been
			// checked, the message is empty.
			this.object=s;
			Pattern pattern=Pattern.compile(this.regexp);
			Matcher m=pattern.matcher(s);
			
			// matches requires the entire string to fit the pattern, so "[0-9]+" rejects "12a".
			return m.matches();
		}else{
			return true;
		}
		
	}

	
	public String errorMessage() {
		if(null == this.object)
			return "";
		return "表达式("+object+")不符合数据格式";
	}

}
