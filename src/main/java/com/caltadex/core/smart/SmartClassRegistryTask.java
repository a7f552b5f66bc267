/*
 * Picks out concrete classes that implement SmartTask. Classes without SmartTaskAutoStart are
 * passed to SmartSchedule as job classes. Classes with it are instantiated, initialized, and added
 * as jobs marked as auto-started. init and release do nothing.
 */
package com.caltadex.core.smart;

import com.caltadex.core.annotation.SmartTaskAutoStart;
import com.caltadex.core.schedule.SmartSchedule;
import com.caltadex.core.schedule.SmartTask;

import java.lang.reflect.Modifier;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;

public class SmartClassRegistryTask implements SmartClassRegistry {
	private Logger logger = Logger.getLogger(this.getClass());

	@Override
	public void init(BeanDefinitionRegistry registry) {// NOSONAR

	}

	@Override
	public void	handler(Class<?> clazz) {
		if (true == clazz.isAnnotation() || true == clazz.isInterface()) {
			// 如果是注解或接口，需要直接退出，不作处理
			return;
		}
		if (true == Modifier.isAbstract(clazz.getModifiers())) {
			// 如果是抽象类，不进行进行加载
			return;
		}
		// 判断是否实现了SmartTask接口
		if (false == SmartTask.class.isAssignableFrom(clazz)) {
			return;
		}
		// 继承了SmartTask，需要进一步进行判断是否需要自动启动
		logger.debug("对象:" + clazz + "是SmartTask子类");
		if (null == clazz.getAnnotation(SmartTaskAutoStart.class)) {
			// 没有SmartTaskAutoStart注解，表示这个类不需要自动启动,加入待配置列表
			SmartSchedule.addJobClass(clazz);
			logger.debug("对象:" + clazz + "没有SmartTaskAutoStart注解，不需要自动启动，已加入待配置列表");
			return;
		}
		logger.debug("对象:" + clazz + "有SmartTaskAutoStart注解");
		try {
			// This needs an accessible no-argument constructor; any exception from creation, init
			// or addJob is logged, and only this class is skipped.
			SmartTask task = (SmartTask) clazz.newInstance();
			// A task whose init returns false is not scheduled at all.
			if (true == task.init()) {
				SmartSchedule.addJob(task.setAnnotatedAutoStart(true));
			} else {
				logger.debug("任务:" + task + "初始化无效，不需要进行调度.");
			}
		} catch (Exception e) {
			logger.error("创建对象:" + clazz + "失败.", e);
		}
	}

	@Override
	public void release(BeanDefinitionRegistry registry) {// NOSONAR

	}

}
