/*
 * Fluent builder that gathers validators for one named value and runs them together. create stores
 * the value and its name, and each chaining method appends a validator. validat runs the
 * validators in the order they were added, joins every failure message, and throws
 * ValidatorException if any check failed. The range, regexp and object checks let null through, so
 * notNull is needed to reject a missing value.
 */
package com.caltadex.core.validator;

import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.util.Assert;

public class ValidatorHelper {
	private static Logger logger = Logger.getLogger(ValidatorHelper.class);
	private Object object;
	private String name;
	
	private List<Validator> validators=new LinkedList<Validator>();
	
	/**
	 * 创建
	 * @param object
	 * @param objectName
	 * @return
	 */
	public static ValidatorHelper create(Object object,String objectName){
		// The name must be non-empty because it prefixes every error message.
		Assert.isTrue(null != objectName && objectName.length() > 0);
		return new ValidatorHelper(object, objectName);
	}
	
	private ValidatorHelper(Object object,String name){
		this.object=object;
		this.name =name;
		logger.debug("Validator 对象:"+this.object+" 对象名:"+this.name);
	}
	
	
	public ValidatorHelper addValidator(Validator validator){
		logger.debug("增加Validator:"+validator);
		this.validators.add(validator);
		return this;
	}
	public ValidatorHelper length(int min,int max){
		logger.debug("length Validator min:"+min+" max:"+max);
		this.validators.add(new LengthValidator(min,max));
		return this;
	}
	public ValidatorHelper notNull(){
		logger.debug("notNull Validator");
		this.validators.add(new NotNullValidator());
		return this;
	}
	public ValidatorHelper range(int min,int max){
		logger.debug("range Validator min:"+min+" max:"+max);
		this.validators.add(new RangeValidator(min, max));
		return this;
	}
	
	public ValidatorHelper minRange(int min){
		logger.debug("minRange Validator min:"+min);
		// minRange and maxRange fill the open end with the opposite int limit.
		this.validators.add(new RangeValidator(min,Integer.MAX_VALUE));
		return this;
	}
	public ValidatorHelper maxRange(int max){
		logger.debug("maxRange Validator max:"+max);
		this.validators.add(new RangeValidator(Integer.MIN_VALUE,max));
		return this;
	}
	public ValidatorHelper regexp(String regexp){
		logger.debug("regexp Validator regexp:"+regexp);
		this.validators.add(new RegexpValidator(regexp));
		return this;
	}
	public ValidatorHelper object(){
		logger.debug("object Validator:"+this.object);
		this.validators.add(new ObjectValidator());
		return this;
	}
	public ValidatorHelper email() {
		logger.debug("email Validator");
		this.validators.add(new EmailValidator());
		return this;
	}
	public ValidatorHelper url() {
		logger.debug("url Validator");
		this.validators.add(new UrlValidator());
		return this;
	}
	public ValidatorHelper alpha() {
		logger.debug("alpha Validator");
		this.validators.add(new AlphaValidator());
		return this;
	}
	public ValidatorHelper alphaAndNumber() {
		logger.debug("alphaAndNumber Validator");
		this.validators.add(new AlphaNumValidator());
		return this;
	}
	public ValidatorHelper upperAlpha() {
		logger.debug("upperAlpha Validator");
		this.validators.add(new UpperAlphaValidator());
		return this;
	}
	public ValidatorHelper lowerAlpha() {
		logger.debug("lowerAlpha Validator");
		this.validators.add(new LowerAlphaValidator());
		return this;
	}
	public ValidatorHelper number() {
		logger.debug("number Validator");
		this.validators.add(new NumberValidator());
		return this;
	}
	/**
	 * Every validator runs, even after an earlier one fails. With the name "age" and two failures,
	 * the message is "age校验失败:" followed by the first message, ";" and the second.
	 */
	public void validat(){
		logger.debug("开始Validator");
		StringBuilder errorMessage =new StringBuilder();
		for(Validator validator:this.validators){
			if(false==validator.validate(this.object)){
				if(0==errorMessage.length()){
					errorMessage.append(name+"校验失败:");
					errorMessage.append(validator.errorMessage());
				}else{
					errorMessage.append(";");
					errorMessage.append(validator.errorMessage());
				}
			}
		}
		if(errorMessage.length()>0){
			logger.debug("Validator出现错误:"+errorMessage.toString());
			// The combined text is available through getError on the thrown exception.
			throw new ValidatorException(errorMessage.toString());
		}
	}
}
