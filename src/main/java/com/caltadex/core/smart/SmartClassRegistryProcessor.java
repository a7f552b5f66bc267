/*
 * Keeps an ordered list of SmartClassRegistry handlers and passes each phase to all of them: init
 * before the scan, process for each scanned class, and release afterwards. addHandler returns the
 * processor, so calls can be chained.
 */
package com.caltadex.core.smart;

import java.util.LinkedList;
import java.util.List;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;

/**
 * 对类进行注册处理器
 * 
 */
public class SmartClassRegistryProcessor {
	private List<SmartClassRegistry> smartClassHandlers = new LinkedList<SmartClassRegistry>();

	public SmartClassRegistryProcessor addHandler(SmartClassRegistry handler) {
		smartClassHandlers.add(handler);
		return this;
	}

	public void init(BeanDefinitionRegistry registry) {
		for (SmartClassRegistry smartClassHandler : smartClassHandlers) {
			smartClassHandler.init(registry);
		}
	}

	public void release(BeanDefinitionRegistry registry) {
		for (SmartClassRegistry smartClassHandler : smartClassHandlers) {
			smartClassHandler.release(registry);
		}
	}

	/**
	 * The check is a plain string prefix, so a name such as "com.sfx.Foo" also passes because it
	 * starts with "com.sf".
	 */
	public void process(Class<?> clazz) {
		if(!clazz.getName().startsWith("com.caltadex")
				&& !clazz.getName().startsWith("com.sf")){
			// 系统加载的类只有com.caltadex和com.sf启头
			return;
		}
		for (SmartClassRegistry smartClassHandler : smartClassHandlers) {
			smartClassHandler.handler(clazz);
		}
	}
}
