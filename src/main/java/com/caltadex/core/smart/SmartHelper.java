/*
 * Gives static access to the Spring ApplicationContext and the web app path, held in protected
 * static fields, and to the shared service configuration map Const.serviceConfigMap. Every config
 * getter reads that map on each call, and the typed getters build on getConfigResourceString,
 * falling back to a default when the key is missing or cannot be parsed.
 */
package com.caltadex.core.smart;

import com.caltadex.core.Const;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.context.ApplicationContext;

//
//SmartHelper helper
//
public class SmartHelper { 
	
	private static Logger logger = Logger.getLogger(SmartHelper.class);
	
	protected static ApplicationContext beanFactory = null;
	protected static String webAppPath = null;

	public static ApplicationContext getApplicationContext() {
		return beanFactory;
	}
	
	public static BeanFactory getBeanFactory() {
		return beanFactory;
	}
	
	public static String getWebAppPath() {
		return webAppPath;
	}

	@SuppressWarnings("unchecked")
	public static <T> T getBean(Class<?> clazz) {
		return (T)beanFactory.getBean(clazz);
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T getBean(String name) {
		return (T)beanFactory.getBean(name);
	}
	// ====================================== 读配置文件=============================================
	public static Map<String, String> getConfigProperties() {
		
		if(Const.serviceConfigMap.isEmpty()) {
			logger.warn("ConfigLoaderListener 未正常执行，系统配置加载异常.");
		}
		return Const.serviceConfigMap;
	}
	
	/**
	 * Returns null when the key is absent; otherwise it splits on commas without trimming, so the
	 * value "a, b" gives "a" and " b".
	 */
	public static String[] getConfigResourceArray(String key) {
		String [] lists = null;

		logger.debug("读配置文件config.properties:" + key);
		
		if(true == getConfigProperties().containsKey(key)) {
			String _value = getConfigProperties().get(key);
			logger.debug("属性:" + key);
			// , 分隔
			lists = _value.split(",");
		}
		
		return lists;
	}
	/**
	 * 根据key读取property文件中的值
	 */
	public static List<String> getConfigResourceList(String key) {
		
		// Unlike the array form, the value is not split: the list holds at most one element, the
		// raw value, and it is empty rather than null when the key is absent.
		List<String> lists = new LinkedList<String>();
		// 
		// 读配置文件config.properties
		//
		logger.debug("读配置文件config.properties:" + key);
		
		if(true == getConfigProperties().containsKey(key)) {
			String _value = getConfigProperties().get(key);
			logger.debug("属性:" + key);
			lists.add(_value);
		}
		
		return lists;
	}

	/**
	 * Collects every entry whose key starts with the given prefix and keeps the full keys; prefix
	 * db. matches db.url and db.user, and an empty prefix copies the whole map.
	 */
	public static Map<String, String> getConfigResourceMap(String key) {
		// 
		// 读配置文件config.properties
		//
		Map<String, String> maps = new HashMap<String, String>();
		
		logger.debug("读配置文件config.properties:" + key);
		
		for(String _key:getConfigProperties().keySet()) {
			if(true == _key.startsWith(key)) {
				String _value = getConfigProperties().get(_key);
				logger.debug("属性:" + _key);
				maps.put(_key, _value);
			}
		}

		return maps;
	}

	//
	//获取指定属性
	//
	public static Integer getConfigResourceInteger(String key,Integer defaultValue) {
		String value = getConfigResourceString(key);
		if(value == null) {
			return defaultValue;
		}
		
		// isNumeric accepts digits only, so "-5" or "1.5" return the default, while a digit string
		// beyond int range makes parseInt throw NumberFormatException.
		if(StringUtils.isNumeric(value)) {
			return Integer.parseInt(value);
		}
		
		return defaultValue;
	}
	
	//
	//获取指定属性
	//
	public static String getConfigResourceString(String key,String defaultValue) {
		String value = getConfigResourceString(key);
		// An empty value counts as missing here, unlike the single-argument form, which returns it
		// as it is.
		if(value == null || value.isEmpty()) {
			return defaultValue;
		}
		
		return value;
	}
	
	//
	//获取指定属性
	//
	public static String getConfigResourceString(String key) {
		String value = null;
		// 
		// 读配置文件config.properties
		//
		logger.debug("读配置文件config.properties:" + key);
		
		if(true == getConfigProperties().containsKey(key)) {
			value = getConfigProperties().get(key);
			logger.debug("属性:" + key);
		}
		
		return value;
	}
	
	//
	//获取指定属性
	//
	public static boolean getConfigResourceBool(String key,boolean defaultValue) {
		String value = getConfigResourceString(key);
		if(null == value) {
			return defaultValue;
		}
		
		// Only three spellings per value are recognised; "yes" or " true" fall back to the
		// default.
		if(value.equals("true") || value.equals("TRUE") || value.equals("True")) {
			return true;
		} else if(value.equals("false") || value.equals("FALSE") || value.equals("False")) {
			return false;
		}
		
		return defaultValue;
	}
}
