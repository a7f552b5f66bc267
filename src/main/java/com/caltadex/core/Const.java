/*
 * Holds the shared names and settings the framework reads: package roots, class-name suffixes and
 * directory names for the control, service, dao and entity layers, default module names, and two
 * audit enums. Most fields are final constants. CONFIG_LOCATION, SECURITY_FILTER_ENABLED,
 * serviceConfigMap, APP_BASE_LOCATION and CONTAINER_NAME are public, static and writable, so one
 * assignment changes the value for all code that reads this class.
 */
package com.caltadex.core;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class Const {

    public static String CONFIG_LOCATION = "database";
    public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");
    public static final String CALTADEX_PACKAGE = "com.caltadex";
    public static final String CALTADEX_WEB_PACKAGE = "com.caltadex.web";
    public static final String CALTADEX_TEST_PACKAGE = "com.caltadex.test";
    public static final String SF_APP_PACKAGE = "com.sf";
    public static final String SF_APP_WEB_PACKAGE = "com.sf.web";
    public static final String SF_APP_TEST_PACKAGE = "com.sf.test";
    public static final String DEFAULT_RESOURCE_PATTERN = "**/*.class";
    public static final String DEFAULT_WEB_NAME = ".web.";
    /**
     * Computed from DEFAULT_WEB_NAME when the class loads: ".web." has five characters, so this is
     * 5, and it follows any edit of that string.
     */
    public static final int DEFAULT_WEB_NAME_LENGTH = DEFAULT_WEB_NAME.length();
    public static final String MODULE_BASE_NAME = "module";
    public static final String JSP_BASE_NAME = "jsp";
    /**
     * ActionUrlParttern uses INDEX_MODULE_NAME and INDEX_NAME to fill in missing leading URL
     * segments, so "hello/a.do" is read as "system/index/hello/a.do".
     */
    public static final String INDEX_MODULE_NAME = "system";
    // 全局模块配置
    public static final String GLOABAL_MODULE_NAME = "global";
    public static final String INDEX_NAME = "index";

    public static final String CONTROL_POSTFIX_NAME = "Control";
    public static final String CONTROL_ACTION_POSTFIX_NAME = ".do";
    public static final String SERVICE_POSTFIX_NAME = "Service";
    public static final String SERVICE_IMPL_POSTFIX_NAME = "ServiceImpl";
    public static final String DAO_POSTFIX_NAME = "Dao";
    public static final String DAO_IMPL_POSTFIX_NAME = "DaoImpl";
    public static final String ENTITY_NAME = "entity";
    public static final String CONTROL_DIR_NAME = "control";
    public static final String SERVICE_DIR_NAME = "service";
    public static final String DAO_DIR_NAME = "dao";
    public static final String ENTIRY_DIR_NAME = "entity";
    public static final String IMPL_DIR_NAME = "impl";
    public static final String SUCCESS = "success";
    public static final String PAGEVIEW_PARAMETER_NAME = "menuId";
    public static boolean SECURITY_FILTER_ENABLED = true;
    public static Map<String, String> serviceConfigMap = new HashMap<String, String>();


    public static String APP_BASE_LOCATION = "";
    public static String CONTAINER_NAME = "unknow";

    /**
     * SmartAudit defaults its level to INFO and its appenderType to JDBC.
     */
    public enum AuditLevel {
        INFO, WARN, ALARM, FORBIDDEN;
    }

    public enum AuditAppenderType {
        JDBC, HTTP, APPENDER_FILE;
    }

}
