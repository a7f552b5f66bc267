/*
 * Scans classes under the web package tree and sorts them by their third package segment into
 * control, service, dao and entity components. The maps are cleared by init, filled by one handler
 * call per scanned class, and turned into Spring bean definitions by release. A control class
 * yields one URL per public action method, and each URL is registered with
 * ActionBeanManagerInternal for comments and with SessionFilter for whitelisting, role binding,
 * the unbound list and password confirmation. Services, Jdbc Daos and control URLs share the beans
 * map, while interface-only Jpa Daos go to jpaDaos and are handed to
 * SmartPersistenceUnitPostProcessor.
 */
package com.caltadex.core.smart;

import com.caltadex.core.Const;
import com.caltadex.core.action.ActionBeanHelper;
import com.caltadex.core.action.ActionBeanManagerInternal;
import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.annotation.SmartIgnorePwdConfirm;
import com.caltadex.core.annotation.SmartNoSecurityFilter;
import com.caltadex.core.annotation.SmartPwdConfirmRequired;
import com.caltadex.core.annotation.SmartRoleAccessBind;
import com.caltadex.core.dao.JdbcDao;
import com.caltadex.core.dao.OrmDao;
import com.caltadex.core.session.SessionFilter;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Entity;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.BeanDefinitionRegistry;
import org.springframework.util.StringUtils;

//
// 处理web模块的Control、Service、Dao和Entity组件
//
public class SmartClassRegistryWeb implements SmartClassRegistry {

	private Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Bean name to class for Spring registration in release; keys are action URLs for controls and
	 * full class names for services and Jdbc Daos.
	 */
	private Map<String, Class<?>> beans = new ConcurrentHashMap<String, Class<?>>();
	private Map<String, Class<?>> entityBeans = new ConcurrentHashMap<String, Class<?>>();
	/**
	 * Interface Daos recognised as Jpa, keyed by full class name and passed as a whole to
	 * SmartPersistenceUnitPostProcessor in release.
	 */
	private Map<String, Class<?>> jpaDaos = new ConcurrentHashMap<String, Class<?>>();
	
	/**
	 * Accepts only a concrete class whose name ends in Control and that has no impl segment, so
	 * bean is the full class name here; each public method that is not named set* or get* becomes
	 * one action URL.
	 */
	private void processControlClass(String module,String subModule,String bean,String beanImpl,Class<?> clazz) {
		logger.debug("分析Control类:" + clazz);
		
		if(false == bean.endsWith("Control")) {
			logger.debug("Control组件:" + clazz.getName()+ "无效，Control组件的类名必须以" + "Control" + "结尾");
			return;
		} else if(true == clazz.isInterface()) {
			logger.debug("Control组件:" + clazz.getName()+ "无效，" + "Control" + "组件不能是接口类");
			return;
		} else if(null != beanImpl) {
			logger.debug("Control组件无效:" + clazz.getName()+ "无效，" + "Control" + "组件没有实现类");
			return;
		}
		
		// 计算最后一个.的位置，最后一个.的位置是否已经在模块所在的目录中
		// 最后一个.+1就是类的简单名称
		// 类的简单名称去掉Control，就是url地址需要使用的名称
		int pos = bean.lastIndexOf(".");
		// Rejects a name with no package part: no dot at all (-1) or a dot at index 0 both fail.
		if(pos <= 0 || pos >= bean.length()) {
			logger.debug("Control组件无效:" + clazz.getName()+ "无效，" + "Control" + "组件名称不符合项目要求");
			return;
		}

		// Keeps the simple class name minus a trailing postfix the length of
		// Const.CONTROL_POSTFIX_NAME, then lower-cases its first letter to form the URL segment.
		bean = bean.substring(pos + 1, bean.length() - Const.CONTROL_POSTFIX_NAME.length());
		bean = StringUtils.uncapitalize(bean);
		
		// 计算弹出页面url的基类部分
		String urlBase = "";
		// Segments equal to system, index and index are left out of the base URL; module crm,
		// subModule order and bean item give /crm/order/item, while system, index, index gives an
		// empty base.
		if(0 != module.compareTo("system")) {
			urlBase += ("/" + module);
		}
		if(0 != subModule.compareTo("index")) {
			urlBase += ("/" + subModule);
		}
		if(0 != bean.compareTo("index")) {
			urlBase += ("/" + bean);
		}

		ActionBeanManagerInternal actionBeanManager = ActionBeanManagerInternal.getInstance();
		// The action bean is looked up by module, subModule and the shortened bean name, so class
		// and method comments accumulate on the same object.
		ActionBeanHelper actionBean = actionBeanManager.getActionBean(module, subModule, bean);

		//解析弹出页面模块注解
		String strComment = "";
		SmartComment comment = clazz.getAnnotation(SmartComment.class);
		if(null != comment) {
			strComment = comment.value();
			actionBean.setComment(strComment);
		}
		// 类级别的密码二次确认注解
		SmartPwdConfirmRequired clazzPwdConfirmRequiredAnnotation = clazz.getAnnotation(SmartPwdConfirmRequired.class);
		
		// 类级别的角色绑定注解
		SmartRoleAccessBind clazzRoleBindAnnotation = clazz.getAnnotation(SmartRoleAccessBind.class);
		
		Method[] methods = clazz.getDeclaredMethods();
		for (Method method : methods) {
			if (!Modifier.isPublic(method.getModifiers())) {
				continue; // 只处理public方法
			}

			// 不需要注入的方法,set和get方法无效
			String methodName = method.getName();
			// Any public method whose name begins with set or get is skipped, including names like
			// getReport that are not accessors.
			if (methodName.startsWith("set") || methodName.startsWith("get")) {
				continue;
			}
			
			// 解析方法注解，注释以及参数说明
			comment = method.getAnnotation(SmartComment.class);
			// strComment is reset for every method, falling back to the method name, so the class
			// comment never carries over into actions.
			if(null != comment) {
				strComment = comment.value();
			} else {
				strComment = methodName;
			}
			
			int index = 0;
			Parameter[] parameters = method.getParameters();

			String[] strParameters = new String[parameters.length];
			String[] strParameterComments = new String[parameters.length];

			// Fills two parallel arrays indexed by parameter position: the generic type text, and
			// the parameter's SmartComment or an empty string when it has none.
			for (Parameter parameter : parameters) {
				
				Type parameterType = parameter.getParameterizedType();
				strParameters[index] = parameterType.toString();
				
				SmartComment parameterComment = parameter.getAnnotation(SmartComment.class);
				if(null != parameterComment) {
					strParameterComments[index] = parameterComment.value();
				} else {
					strParameterComments[index] = "";
				}
				index++;
			}
	
			actionBean.addAction(methodName,strComment,strParameters,strParameterComments);
			
			// 
			// 生成action的url地址，index方法使用基础地址
			// 
			String actionUrl;
			// For base /crm/order/item, method index maps to /crm/order/item and save maps to
			// /crm/order/item/save.do.
			if ( 0 == methodName.compareTo("index") ) {
				actionUrl = urlBase;
			} else {
				actionUrl = urlBase + "/" + methodName + ".do";
			}
			// 
			// 建立bean name 和 class对应关系
			// 
			beans.put(actionUrl, clazz);
			actionBeanManager.addActionComment(actionUrl, strComment);
			
			// 
			// 以list/find/load/reload/query开头的方法视为查询方法
			// 
			boolean isQueryMethod = false;
			// Prefix match only, so listAll and queryX both count as queries; the flag controls
			// the query list and exempts the method from password confirmation.
			if(method.getName().startsWith("list") || method.getName().startsWith("find") || method.getName().startsWith("load") 
					|| method.getName().startsWith("reload") || method.getName().startsWith("query")) {
				isQueryMethod = true;
			}
			
			// 全员开发白名单，无限制访问
			if(null != method.getAnnotation(SmartNoSecurityFilter.class)) {
				SessionFilter.getInstance().addActionURL(actionUrl);
			} 
			// 如果存在 Class级别 SmartRoleAccessBind
			else if(null != clazzRoleBindAnnotation) {
				SessionFilter.getInstance().addActionRoleBind(clazzRoleBindAnnotation.assignRoleCode(), actionUrl);
				logger.debug("角色:" + clazzRoleBindAnnotation.assignRoleCode() + " 拥有:" + actionUrl );
				
				// 方法级别 SmartRoleAccessBind
				SmartRoleAccessBind methodRoleBindAnnotation = method.getAnnotation(SmartRoleAccessBind.class);
				if(methodRoleBindAnnotation != null) {
					SessionFilter.getInstance().addActionRoleBind(methodRoleBindAnnotation.assignRoleCode(), actionUrl);
					logger.debug("角色:" + methodRoleBindAnnotation.assignRoleCode() + " 拥有:" + actionUrl );
				}

				if(clazzRoleBindAnnotation.allowQueryMethodIgnore() && isQueryMethod)
				{
					logger.debug("角色:" + "USER_BASE_ROLE" + "  拥有:" + actionUrl );
					SessionFilter.getInstance().addQueryActionToList(actionUrl);
				}
			} else {
				// 添加到未授权列表
				SessionFilter.getInstance().addUnbindAction(methodName, strComment,actionUrl);
				logger.info("Class 未添加:" + "SmartRoleAccessBind 标注,需要人工授权:" + actionUrl);
			}

			// A non-query method needs password confirmation when it is annotated itself, or when
			// the class is annotated and the method lacks SmartIgnorePwdConfirm.
			if(false == isQueryMethod) {
				if(null != method.getAnnotation(SmartPwdConfirmRequired.class) || (clazzPwdConfirmRequiredAnnotation != null && null == method.getAnnotation(SmartIgnorePwdConfirm.class))) {
					SessionFilter.getInstance().addPwdConfirmRequiredUrl(actionUrl);
				}
			}
		}
	}
	
	/**
	 * An interface without an impl segment is stored under its full name only if no entry exists
	 * yet. An implementation under impl is stored under the derived interface name and always
	 * overwrites, so the implementation wins whichever is scanned first.
	 */
	private void processServiceClass(String bean,String beanImpl,String className,Class<?> clazz) {
		logger.debug("分析Service类:" + clazz);
		if(null == beanImpl) {
			
			if(false == clazz.isInterface() ) {
				logger.debug("Service组件:" + className+ "无效，" + "Service" + "组件必须是接口类");
				return;
			}

			if(bean.endsWith("Service")) {
				if(!beans.containsKey(bean)) {
					beans.put(bean, clazz);
				}
			} else {
				logger.debug("Service组件:" + className+ "无效，" + "Service" + "组件的类名必须以" + "Service" + "结尾");
			}
		} 
		else
		{
			if(true == clazz.isInterface()) {
				logger.debug("ServiceImpl组件:" + className + "无效，" + "ServiceImpl" + "组件必须是实现类");
				return;
			} 
			
			if(beanImpl.endsWith("ServiceImpl")) {
				beans.put(bean, clazz);
			} else {
				logger.debug("ServiceImpl组件:" + className+ "无效，" + "ServiceImpl" + "组件的类名必须以" + "ServiceImpl" + "结尾");
			}
		}
	}
	
	/**
	 * Accepts only names ending in Dao with no impl segment; an interface goes to jpaDaos and a
	 * concrete class goes to beans, keeping the first entry per name in both.
	 */
	private void processDaoClass(String bean,String beanImpl,String className,Class<?> clazz) {
		logger.debug("分析Dao类:" + clazz);

		if(null != beanImpl) { //Dao组件不能有实现类
			logger.error("Dao组件:" + className + "无效，" + "Dao" + "组件不能有实现类");
			return; 
		} 
		
		if(false == bean.endsWith("Dao")) {
			logger.error("Dao组件:" + className + "无效，" + "Dao" + "组件的类名必须以Dao结尾");
			return; //Dao组件的类名必须以Dao结尾
		}

		//
		//如果是接口模式，增加到对应的schema扫描列表
		//
		if(true == clazz.isInterface()) {
			// Jpa的Dao是只继承OrmDao的接口类
			Class<?>[] superInterface = clazz.getInterfaces();
			// Requires exactly one direct super-interface, and that OrmDao be assignable to it.
			if(null != superInterface && 1 == superInterface.length && true == superInterface[0].isAssignableFrom(OrmDao.class)) {
				logger.debug("Dao组件:" + className + "是Jpa的" + "Dao");
				if(!jpaDaos.containsKey(bean)) {
					jpaDaos.put(bean, clazz);
				}
			} else {
				logger.debug("Dao组件:" + className + "无效");
			}
		} 
		//
		// Jdbc Dao must be impl
		//
		else {
			//从当前类的父类查找是否是"com.caltadex.core.dao.JdbcDao"
			Class<?> superClass = clazz.getSuperclass();
			// A concrete Dao is accepted when JdbcDao is assignable to its direct superclass; only
			// the immediate superclass is checked.
			if(null != superClass && superClass.isAssignableFrom(JdbcDao.class)) {
				logger.debug("Dao组件:" + className + "是Jdbc的" + "Dao");
				if(!beans.containsKey(bean)) {
					beans.put(bean, clazz);
				}
			} else {
				logger.debug("Dao组件:" + className + "无效");
			}
		}
	}
	
	/**
	 * Only a concrete class in the four-segment form that carries javax.persistence.Entity is
	 * recorded.
	 */
	private void processEntityClass(String bean,String beanImpl,String className,Class<?> clazz) {
		
		logger.debug("分析Entity类:" + clazz);
		
		if(true == clazz.isInterface()) {
			logger.debug("entity组件:" + className + "不能是接口类");
			return; // 组件类不能是接口
		}
		if(null != beanImpl) {
			logger.debug("entity组件无效:" + className+ "无效，" + "entity" + "组件没有实现类");
			return;
		}
		
		//增加到对应的schema扫描列表
		if(null != clazz.getAnnotation(Entity.class)) {
			if(!entityBeans.containsKey(bean)) {
				entityBeans.put(bean, clazz);
			}
		} else {
			logger.debug("entity组件无效:" + className+ "无效，" + "entity" + "组件无Entity注解");
			return;
		}
	}
	
	// 清空注册列表
	@Override
	public void init(BeanDefinitionRegistry registry) {
		// Runs before the handler calls, so a repeated scan starts from empty maps; the registry
		// argument is not used here.
		beans.clear();
		entityBeans.clear();
		jpaDaos.clear();
	}
	
	@Override
	public void handler(Class<?> clazz) {
		// Called once per scanned class; classes outside the two package roots, or with nothing
		// after Const.DEFAULT_WEB_NAME, are ignored without logging.
		String className = clazz.getName();
		// com.caltadex.web or com.sf.web
		if(!className.startsWith("com.caltadex.web") && !className.startsWith("com.sf.web")) {
			return;
		}
		//检查位置,必须是com.caltadex.web.  com.sf.web. 之后必须有内容
		int index = className.indexOf(Const.DEFAULT_WEB_NAME);
		// not this module
		if(index < 0 ) {
			return;
		}

		if(index + Const.DEFAULT_WEB_NAME_LENGTH >= className.length()) {
			return;
		}
		
		String componentName = className.substring(index + Const.DEFAULT_WEB_NAME_LENGTH);
		
		String[] names = componentName.split("\\.");
		// The remainder must split into module.subModule.type.Class (4 parts) or
		// module.subModule.type.impl.Class (5 parts); any other depth is skipped.
		if(4 != names.length && 5 != names.length) {
			return;
		}

		// 模块:web的第1级目录
		String module = names[0];
		// 子模块:web的第2级目录
		String subModule = names[1];
		// 组件所在的文件夹:web的第3级目录,分为control|service|dao|entity
		String type = names[2];
		// 第4级目录:impl目录或者类名
		String impl = names[3];

		String bean = null,beanImpl = null;
		
		if(5 == names.length) {
			if(0 != impl.compareTo("impl")) {
				logger.debug("不是有效的实现类，实现类定义在impl目录下:" + className);
				return;
			}
			
			// 第5级目录为类名
			beanImpl = names[4];
			
			// Drops the last four characters and the .impl. segment to derive the interface name,
			// so a.b.service.impl.UserServiceImpl becomes a.b.service.UserService.
			bean = className.substring(0, className.length() -4);
			bean = StringUtils.replace(bean, ".impl.", ".");
		} else { // 4 == names.length
			bean = className;
		}

		
		// The third segment picks the processor; anything other than control, service, dao or
		// entity is logged as an error.
		if(0 == type.compareTo("control")) {
			processControlClass(module,subModule,bean,beanImpl,clazz);
		} 
		else if(0 == type.compareTo("service")) { // user\service\impl\UserService.java
			processServiceClass(bean,beanImpl,className,clazz);
		} 
		else if(0 == type.compareTo("dao")) { // user\dao\impl\UserDao.java
			processDaoClass(bean,beanImpl,className,clazz);
		} 
		else if(0 == type.compareTo("entity")) { // user\entity\impl\UserEntity.java
			processEntityClass(bean,beanImpl,className,clazz);
		}
		else {
			logger.error("不是有效的应用组件:" + componentName);
		}
	}

	@Override
	public void release(BeanDefinitionRegistry registry) {
		// Each collected entry becomes a prototype bean autowired by type under its key, so
		// controls are registered once per action URL. The Jpa Dao map is passed on only after all
		// the beans are registered.
		for (Map.Entry<String, Class<?>> bean : beans.entrySet()) {
			String beanName = bean.getKey();
			Class<?> beanClazz = bean.getValue();
			// 注册到spring的bean管理器中
			BeanDefinitionBuilder beanDefinitionBuilder = BeanDefinitionBuilder.genericBeanDefinition(beanClazz);
			AbstractBeanDefinition abstractBeanDefinition = beanDefinitionBuilder.getRawBeanDefinition();
			// 每次注入不相同,prototype方式
			abstractBeanDefinition.setScope(BeanDefinition.SCOPE_PROTOTYPE);
			abstractBeanDefinition.setAutowireMode(AutowireCapableBeanFactory.AUTOWIRE_BY_TYPE);
			registry.registerBeanDefinition(beanName, abstractBeanDefinition);
		}
		
		//
		// Jpa Repository 
		//
		SmartPersistenceUnitPostProcessor.initJpaDaos(jpaDaos);
	}
	
}
