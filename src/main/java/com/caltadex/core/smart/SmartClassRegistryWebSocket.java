/*
 * Registers every concrete, non-annotation class that is a WebSocketService subtype with
 * WebSocketServiceManager as classes are scanned; init and release do nothing.
 */
package com.caltadex.core.smart;

import com.caltadex.core.websocket.WebSocketService;
import com.caltadex.core.websocket.WebSocketServiceManager;

import java.lang.reflect.Modifier;

import org.springframework.beans.factory.support.BeanDefinitionRegistry;

//
// 处理WebSocketService组件
//
public class SmartClassRegistryWebSocket implements SmartClassRegistry {
	
	@Override
	public void init(BeanDefinitionRegistry registry) {
		
	}

	@Override
	public void handler(Class<?> clazz) {
		//注解和接口不执行
		if(true == clazz.isAnnotation() || true == clazz.isInterface()) {
			return;
		}
		//如果是一个抽象类，不执行
		if(true == Modifier.isAbstract(clazz.getModifiers())) {
			return;
		}
		//如果不是WebSocketService的子类，不执行
		if(!WebSocketService.class.isAssignableFrom(clazz)) {
			return;
		}
		//添加到WebSocketServiceManager管理器
		WebSocketServiceManager.addWebSocketService(clazz);
	}
	
	@Override
	public void release(BeanDefinitionRegistry registry) {
		
	}

}
