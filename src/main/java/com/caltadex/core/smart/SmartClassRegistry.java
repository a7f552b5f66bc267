package com.caltadex.core.smart;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;

/**
 * A hook for the class scan: init gets the registry, handler receives each accepted class, and
 * release ends the pass.
 */
public interface SmartClassRegistry {
	public void init(BeanDefinitionRegistry registry);

	public void handler(Class<?> clazz);

	public void release(BeanDefinitionRegistry registry);
}
