/*
 * Builds operation-log records and hands them to a pluggable logger bean, which writes them and
 * serves paged reads. The bean's class name is read from configuration once, when the class loads.
 * createLogContent assembles a map from the current user and request, writeLog adds the category
 * and time and passes the map to the bean, and readLog forwards query filters to it. Host name and
 * IP are resolved at load time and used as the IP when no request is available.
 */
package com.caltadex.core.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.caltadex.core.cache.ISessionUser;
import com.caltadex.core.cache.UserLoginCache;
import com.caltadex.core.dao.page.PagingBean;
import com.caltadex.core.session.SessionListener;
import com.caltadex.core.smart.ISmartLogger;
import com.caltadex.core.smart.SmartHelper;

import java.net.InetAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class LoggerUtil {
    static Logger logger = Logger.getLogger(LoggerUtil.class);
    
    /**
     * 系统类型:系统日志 
     * */
    public final static String SYS_TYPE="1";
    
    /**
     * 系统类型:业务日志
     * */
    public final static String BUS_TYPE="2";
    
    /**
     * 系统登录日志类型。登录、登出
     * */
    public final static String SYS_LOGIN_TYPE = "101";

    /**
     * 系统用户管理日志类型。用户管理
     * */
    public final static String SYS_USER_TYPE = "102";
    
    /**
     * 系统权限管理日志类型。Action管理
     * */
    public final static String SYS_PRIV_TYPE = "103";
    
    /**
     * 系统角色管理日志类型。角色管理
     * */
    public final static String SYS_ROLE_TYPE = "104";
    
    /**
     * 系统菜单管理日志类型。菜单管理
     * */
    public final static String SYS_MENU_TYPE = "105";
    
    /**
     * 系统日志管理日志类型。日志管理
     * */
    public final static String SYS_LOG_TYPE = "106";
    
    /**
     * 系统基础信息日志类型
     * */
    public final static String SYS_BASE_TYPE = "107";
    
    /**
     * 成功日志
     * */
    public final static String LOG_SUCCESS="成功";
    
    /**
     * 失败日志
     * */
    public final static String LOG_FAIL="失败";
    
    /**
     * 警告日志
     * */
    public final static String LOG_ALARM="警告";
    
	private static LoggerUtil loggerUtil=null;
	ObjectMapper    wrapper= new ObjectMapper();
	/**
	 * Stays null if the configured class cannot be loaded, and writeLog then writes nothing.
	 */
	static Class<?> loggerOperationClass=null;
	
	/**
	 * 系统所在的主机名
	 * */
	static String hostName;
	
	/**
	 * 系统所在的IP地址
	 * */
	static String ip;
	static{
		 try {
			 //写日志的类
			 loggerOperationClass = Class.forName(SmartHelper.getConfigResourceString("system.logger.operator","com.caltadex.web.system.logger.service.LogMsgService" ));
		} catch (Exception e) {
		}
		 
		 try {
			// If this fails, hostName and ip stay null, so any fallback IP entry is null too.
			InetAddress netAddress = InetAddress.getLocalHost();
	        hostName = netAddress.getHostName();
	        ip = netAddress.getHostAddress();
		} catch (Exception e) {
			System.out.println("unknown host!");			
		}
	}
    /**
     * Created on the first call and reused on every later call.
     */
    public static LoggerUtil getInstance(){
    	if(loggerUtil==null){
    		loggerUtil=new LoggerUtil();
    	}
    	return loggerUtil;
    }
    
    /**
     * 创建日志内容
     * 
     * @param logMessage
     *            日志信息。
     * @param logResult
     *            结果（成功或失败）
     * @param logType
     *            日志类型
     * @param category
     *            日志逻辑分类
     * */
	public static Map<String, Object> createLogContent(String logMessage, String logResult, String logType,
			String logSubType, String category) {
		// Falls back to the name "System" when the login cache holds no user.
		ISessionUser user = UserLoginCache.getSessionUser();
		String logUsername = "System";
		if (user != null) {
			logUsername = user.getUserName();
		}
		Map<String, Object> m = new HashMap<>();
		// Any failure while reading the current request, such as no request being bound, makes the
		// entry use the host IP instead.
		try {
			HttpServletRequest request = SessionListener.getHttpServletRequest();
			m.put("ip", request.getRemoteAddr());
		} catch (Exception e) {
			m.put("ip", ip);
		}
		m.put("logUsername", logUsername);
		m.put("logMsg", logMessage);
		m.put("logResult", logResult);
		// Priority follows the result text: success gives "1", failure "2", alarm "3", and
		// anything else, including null, gives "0".
		if (LoggerUtil.LOG_SUCCESS.equals(logResult)) {
			m.put("logPriority", "1");
		} else if (LoggerUtil.LOG_FAIL.equals(logResult)) {
			m.put("logPriority", "2");
		} else if (LoggerUtil.LOG_ALARM.equals(logResult)) {
			m.put("logPriority", "3");
		} else {
			m.put("logPriority", "0");
		}
		m.put("logType", logType);
		m.put("logSubType", logSubType);
		// The category argument is stored as logClass, and writeLog adds it again under category.
		m.put("logClass", category);
		return m;
	}
	
    /**
     * 得到写日志的class
     * */
     private ISmartLogger getLogger(){
    	 if(loggerOperationClass==null){
		   return null;	
	     }
		 // The bean is looked up by the class's fully qualified name.
		 return SmartHelper.getBean(loggerOperationClass.getName());
    }

	public void writeLog(String category, Map<String, Object> content) {
		// Modifies the caller's map in place.
		content.put("category", category);
		content.put("logTime", new Date());

		try {
			ISmartLogger log = getLogger();
			if (log == null)
				return;
			log.write(content);
		} catch (Exception e) {
			logger.warn("写入日志内容时异常", e);
		}
	}
	public PagingBean readLog(String priority,
	    		String logUser,
	    		String logMsg,
	    		String logType,
	    		List<String> subLogType,
	    		Date startTime,
			    Date endTime,
			    Integer pageIndex,
			    Integer pageSize,
			    String sortField,
			    String sortOrder){
		try {
			// Any exception, including one caused by a missing logger bean, is logged as a warning
			// and null is returned.
			return getLogger().loadLogs(priority, logUser, logMsg, logType, subLogType, startTime, endTime, pageIndex, pageSize, sortField, sortOrder);
		} catch (Exception e) {
			logger.warn("读取日志内容时异常", e);
			return null;
		}		
	}
}
