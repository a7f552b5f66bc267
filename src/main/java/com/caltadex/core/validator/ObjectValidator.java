/*
 * Runs Bean Validation constraints on a single object, on each element of a collection, or on each
 * key and value of a map. Violation messages collect in one builder, which errorMessage returns.
 * validate dispatches on the value's shape and combines the results with a logical AND.
 * validateObject skips classes outside the com.caltadex and com.sf packages and recurses back into
 * validate for nested collections or maps.
 */
package com.caltadex.core.validator;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.ValidatorFactory;

public class ObjectValidator implements Validator {
	/**
	 * One factory is built at class load and shared by all instances.
	 */
	private static ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
	private StringBuilder sb = new StringBuilder(); 
	
	private boolean validateObject(Object object){
		if( null == object || object.getClass().isPrimitive() )
			return true;
		if( object instanceof java.util.Collection || object instanceof java.util.Map){
			return validate(object);
		}else{
			// Classes outside the com.caltadex and com.sf packages are not checked and
			// always pass.
			if(!object.getClass().getName().startsWith("com.caltadex")
					&& !object.getClass().getName().startsWith("com.sf")){
				return true;
			}
			javax.validation.Validator validator = factory.getValidator();
			@SuppressWarnings("unchecked")
			Set<ConstraintViolation<Object>> constraintViolations = validator.validate(object);
			
			// A failing object is recorded as its toString followed by its messages in
			// parentheses, for example obj(msgA;msgB), with ";" between successive objects.
			if(constraintViolations.size() > 0){
				if( sb.length() > 0 )
					sb.append(";");
				sb.append(object.toString());
				sb.append("(");
				int index = 0;
				for(@SuppressWarnings("rawtypes") ConstraintViolation violation : constraintViolations){
					if(index > 0)
						sb.append(";");
					++index;
					sb.append(violation.getMessage());
				}
				sb.append(")");
			}
			if(sb.length() > 0){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * A null value passes.
	 */
	public boolean validate(Object value) {
		if(null == value){
			return true;
		}
		boolean result = true;
		
		if(value instanceof java.util.Collection){
			@SuppressWarnings("rawtypes")
			Collection cols = (Collection)value;
			@SuppressWarnings("unchecked")
			Iterator<Object> it=cols.iterator();
			while(it.hasNext()){
				Object object = it.next();
				// Using &= rather than && keeps the loop running after a failure, so messages from
				// every element are collected.
				result &= validateObject(object);
			}
		}else if(value instanceof java.util.Map){
			@SuppressWarnings("rawtypes")
			Map maps = (Map)value;
			@SuppressWarnings("unchecked")
			Set<Object> entries = maps.entrySet();
			Iterator<Object> it = entries.iterator();
			while(it.hasNext()){
				@SuppressWarnings("unchecked")
				java.util.Map.Entry<Object,Object> entry = (java.util.Map.Entry<Object, Object>) it.next();
				// Both the key and the value of each entry are checked.
				result &= validateObject(entry.getKey());
				result &= validateObject(entry.getValue());
			}
		}else{
			result = validateObject(value);
		}
		return result;
	}
	
	public String errorMessage() {
		return sb.toString();
	}

}
