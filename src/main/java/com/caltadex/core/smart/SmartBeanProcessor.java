/*
 * Bootstraps the framework during Spring startup. As an aware bean, setApplicationContext runs
 * first: it stores the context in SmartHelper and builds a URLClassLoader over the module classes
 * found under the web app root. postProcessBeanDefinitionRegistry then registers the framework's
 * own beans and runs a class scan, which uses that stored context, through the four
 * SmartClassRegistry handlers. postProcessBeanFactory finally installs the module class loader as
 * the bean class loader.
 */
package com.caltadex.core.smart;

import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.event.ContextRefreshedEventListener;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.taglib.JspSecurityTag;
import com.caltadex.core.taglib.SecurityFilter;

import java.io.File;
import java.net.URLClassLoader;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.RuntimeBeanReference;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.beans.factory.support.BeanDefinitionRegistryPostProcessor;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.event.SimpleApplicationEventMulticaster;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

public class SmartBeanProcessor implements BeanDefinitionRegistryPostProcessor, ApplicationContextAware {
	private Logger logger = Logger.getLogger(this.getClass());
	private String webAppPath = null;
	private SmartModuleManager moduleManager = null;
	private ClassLoader beanClassLoader = null;

	/**
	 * Computed once and cached in the field: the servlet root's real path, always ending in a
	 * separator, is also published to SmartHelper.webAppPath for later use.
	 */
	private String getWebAppPath(WebApplicationContext applicationContext) {
		if (null == webAppPath) {
			webAppPath = applicationContext.getServletContext().getRealPath("/");
			if (false == webAppPath.endsWith(File.separator)) {
				// 避免少/
				webAppPath += File.separator;
			}
			SmartHelper.webAppPath = webAppPath;
		}
		return webAppPath;
	}

	/**
	 * beanClassLoader is null here if setApplicationContext saw a context that was not an
	 * XmlWebApplicationContext.
	 */
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		logger.debug("postProcessBeanFactory");
		// 设置模块加载用的类加载器
		beanFactory.setBeanClassLoader(beanClassLoader);
	}

	private void initJspSecurityTag() {
		// 初始化jsp的安全标签
		Map<String, String> props = SmartHelper.getConfigResourceMap("smartSecurityFilter.");
		// Reads the keys prefixed "smartSecurityFilter." from the config resources; a missing or
		// empty class name falls back to the built-in PermissionFilter.
		String securityFilterClass = props.get("smartSecurityFilter.class");
		if (null == securityFilterClass || true == securityFilterClass.isEmpty()) {
			logger.warn("smartSecurityFilter.class没有定义，使用默认值:com.caltadex.web.system.index.filter.PermissionFilter.");
			securityFilterClass = "com.caltadex.web.system.index.filter.PermissionFilter";
		}
		try {
			@SuppressWarnings("unchecked")
			Class<SecurityFilter> filter = (Class<SecurityFilter>) Class.forName(securityFilterClass);
			JspSecurityTag.setFilter(filter);
		} catch (ClassNotFoundException e) {
			// If the class cannot be loaded, the error is only logged and setFilter is not called.
			logger.error("创建smartSecurityFilter.class异常:", e);
		}
	}

	private void initI18nResource() {
		I18n.initResourceBundle();
	}

	public void postProcessBeanDefinitionRegistry(BeanDefinitionRegistry registry) throws BeansException {
		logger.debug("postProcessBeanDefinitionRegistry");

		GenericBeanDefinition beanDefinition = new GenericBeanDefinition();
		beanDefinition.setBeanClass(SmartActionHandlerMapping.class);
		MutablePropertyValues properties = new MutablePropertyValues();
		// The mapping is registered under its class name with order 0, so it is consulted ahead of
		// handler mappings with higher order values.
		properties.add("order", "0");
		beanDefinition.setPropertyValues(properties);
		registry.registerBeanDefinition(SmartActionHandlerMapping.class.getName(), beanDefinition);

		// 注册handleradapter。
		beanDefinition = new GenericBeanDefinition();
		beanDefinition.setBeanClass(SmartHandlerMappingAdapter.class);
		registry.registerBeanDefinition("handlerAdapter", beanDefinition);

		beanDefinition = new GenericBeanDefinition();
		beanDefinition.setBeanClass(JdbcDao.class);
		// Prototype scope gives each lookup a new JdbcDao, wired to the bean named "dataSource",
		// which must exist in the context.
		beanDefinition.setScope("prototype");
		// Apps' daos extend JdbcDao too, so this one is the bean that getBean(JdbcDao.class) means.
		beanDefinition.setPrimary(true);
		beanDefinition.getPropertyValues().add("dataSource", new RuntimeBeanReference("dataSource"));
		registry.registerBeanDefinition("jdbcDao", beanDefinition);

		// 注册applicationEventMulticaster
		beanDefinition = new GenericBeanDefinition();
		beanDefinition.setBeanClass(SimpleApplicationEventMulticaster.class);
		beanDefinition.setScope("singleton");
		// Spring looks for a bean with exactly the name "applicationEventMulticaster" when setting
		// up event publishing, so the name must not change.
		registry.registerBeanDefinition("applicationEventMulticaster", beanDefinition);

		// 注册刷新事件的回调
		beanDefinition = new GenericBeanDefinition();
		beanDefinition.setBeanClass(ContextRefreshedEventListener.class);
		beanDefinition.setScope("singleton");
		registry.registerBeanDefinition(ContextRefreshedEventListener.class.getName(), beanDefinition);

		// 注册类处理
		SmartClassRegistryProcessor smartClassProcessor = new SmartClassRegistryProcessor();
		// The handlers are called in the order they are added here, for every scanned class.
		smartClassProcessor.addHandler(new SmartClassRegistryWeb()).addHandler(new SmartClassRegistryComponent())
				.addHandler(new SmartClassRegistryWebSocket()).addHandler(new SmartClassRegistryTask());

		// Each handler receives the registry before scanning and is released after it;
		// SmartResource reads SmartHelper.beanFactory, which setApplicationContext must already
		// have set.
		smartClassProcessor.init(registry);
		SmartResource smartResource = new SmartResource(SmartHelper.beanFactory);
		smartResource.scan(smartClassProcessor);
		smartClassProcessor.release(registry);

		// 初始化jsp安全标签
		initJspSecurityTag();
		// 初始化国际化资源
		initI18nResource();
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// 作为静态变量加载进SmartHelper.beanFactory，便于后续使用
		logger.debug("参数化ApplicationContext");
		SmartHelper.beanFactory = applicationContext;
		// Any other context type keeps the default loader, so module classes are not added.
		if (applicationContext instanceof XmlWebApplicationContext) {

			XmlWebApplicationContext xmlWebApplicationContext = (XmlWebApplicationContext) applicationContext;
			ClassLoader parentClassLoader = xmlWebApplicationContext.getClassLoader();
			moduleManager = SmartModuleManager.getInstance();
			// URLClassLoader asks its parent first, so a class visible to the context's own loader
			// takes precedence over a copy among the module URLs.
			beanClassLoader = new URLClassLoader(moduleManager.scanClasses(getWebAppPath(xmlWebApplicationContext)),
					parentClassLoader);
			xmlWebApplicationContext.setClassLoader(beanClassLoader);
		} else {
			logger.error("ApplicationContext不是WEB应用，不能进行初始化");
		}
	}
}
