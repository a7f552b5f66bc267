/*
 * Registers each class annotated with SmartComponent as a prototype bean autowired by type. The
 * bean name is the simple class name with its first letter lowercased, so a class OrderService
 * becomes "orderService". The registry kept by init is the one used in handler, so init must run
 * first.
 */
package com.caltadex.core.smart;

import com.caltadex.core.annotation.SmartComponent;

import java.lang.annotation.Annotation;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.util.StringUtils;

public class SmartClassRegistryComponent implements SmartClassRegistry {
	private Logger logger = Logger.getLogger(this.getClass());
	private BeanDefinitionRegistry registry;

	@Override
	public void init(BeanDefinitionRegistry registry) {
		this.registry = registry;
	}

	@Override
	public void handler(Class<?> clazz) {
		// Annotation types themselves are skipped, even if they carry SmartComponent.
		if (true == clazz.isAnnotation()) {
			// 如果是注解，需要直接退出，不作处理
			return;
		}
		Annotation annotation = clazz.getAnnotation(SmartComponent.class);
		if (null == annotation) {
			// 没有注解，也不需要任何处理
			return;
		}
		logger.debug("对象:" + clazz + "具有SmartComponent注解，需要进行注入");
		// 需要为Component进行注入，首先是通过名称空间获取类名，然后对类名的第一个字母变成小写,然后进行注册bean
		String[] names = clazz.getName().split("\\.");
		if (null == names || names.length <= 0) {
			logger.error("对象:" + clazz + "的类名无效" + clazz.getName());
			return;
		}
		String name = names[names.length - 1];
		if (null == name) {
			logger.error("对象:" + clazz + "的类名无效" + clazz.getName());
			return;
		}
		// 只进行开头字母小写
		name = StringUtils.uncapitalize(name);

		// 这里需要注册ComponentDefinition，由于需要根据类进行原型对象创建，所以这里使用bean的建立机制进行创建
		BeanDefinitionBuilder beanDefinitionBuilder = BeanDefinitionBuilder.genericBeanDefinition(clazz);
		AbstractBeanDefinition abstractBeanDefinition = beanDefinitionBuilder.getRawBeanDefinition();
		// Prototype scope makes every getBean call create a fresh instance, and by-type autowiring
		// fills its setters from matching beans.
		abstractBeanDefinition.setScope(BeanDefinition.SCOPE_PROTOTYPE);
		// 设置自动注入
		abstractBeanDefinition.setAutowireMode(AbstractBeanDefinition.AUTOWIRE_BY_TYPE);
		// 注册对象
		registry.registerBeanDefinition(name, abstractBeanDefinition);
	}

	@Override
	public void release(BeanDefinitionRegistry registry) {

	}
}
