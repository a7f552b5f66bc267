/*
 * At servlet context start-up, fills the static Const.serviceConfigMap with system settings,
 * either from the sys_setting table or from a properties file that may be decrypted by a class
 * loaded through reflection. It then overlays every entry of WEB-INF/config/jdbc.properties and
 * finally sets configLocation, so on equal keys later sources replace earlier ones. It also
 * records the application root path, container name and, in file mode, the config file location in
 * Const. A failure in any stage is logged as a warning and start-up continues with whatever was
 * loaded.
 */
package com.caltadex.core.listener;

import com.caltadex.core.Const;
import com.caltadex.core.dao.JdbcConnectionFactory;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;

public class ConfigLoaderListener implements ServletContextListener {
  Logger logger = Logger.getLogger(ConfigLoaderListener.class);

  @Override
  public void contextDestroyed(ServletContextEvent sec) {
  }

  @Override
  public void contextInitialized(ServletContextEvent sce) {
    //解析web参数
    ServletContext ctx = sce.getServletContext();
    // The webAppRootKey init parameter names a system property, and that property's value is the
    // root path.
    String appRootPath = System.getProperty(ctx.getInitParameter("webAppRootKey"));
    Const.APP_BASE_LOCATION = appRootPath;
    logger.info("当前web应用的根路径是:" + appRootPath);
    // String.valueOf turns a missing parameter into the string "null", so the equals checks below
    // never see null.
    String smartConfigFileLocation = String.valueOf(ctx.getInitParameter("smartConfigFileLocation"));//获取配置文件的地址参数，以及是否加密标识

    String useEncryptedConfigFile = String.valueOf(ctx.getInitParameter("useEncryptedConfigFile"));
    logger.info("当前使用config的模式是:" + ("database".equals(smartConfigFileLocation) ? "数据库" : "文件:" + smartConfigFileLocation));

    // Cleared first so a repeated initialization does not keep keys from a previous run.
    Const.serviceConfigMap.clear();

    Const.CONTAINER_NAME = String.valueOf(ctx.getInitParameter("container.name"));
    if ("database".equals(smartConfigFileLocation)) { //若采用数据库的形式加载注意区别.
      try {
        Properties prop = new Properties();
        try (FileInputStream in = new FileInputStream(appRootPath + "/WEB-INF/config/jdbc.properties")) {
          prop.load(in);
        }
        // 先取得jdbc连接，反过来查数据库
        JdbcConnectionFactory scf = JdbcConnectionFactory.create(prop.getProperty("jdbc.url"),
            prop.getProperty("jdbc.username"), prop.getProperty("jdbc.password"), prop.getProperty("jdbc.driver"));

        if (scf == null) {
          logger.warn("创建数据库连接" + prop.getProperty("jdbc.url") + ",username==" + prop.getProperty("jdbc.username") + "时失败,无法读取系统配置,请手工执行.");
        } else { //执行查询任务
          List<Map<String, Object>> settings = scf.queryForList("select id,value from sys_setting", "id,value");
          if (!settings.isEmpty()) {
            logger.info("成功读取系统配置表sys_setting数据，正在写入缓存Constants.serviceConfigMap.");
            for (Map<String, Object> m : settings) {
              // Both id and value are trimmed, and a null value is stored as an empty string.
              Const.serviceConfigMap.put(String.valueOf(m.get("id")).trim(), String.valueOf(m.get("value") == null ? "" : m.get("value")).trim());
              logger.debug("配置项:" + m.get("id") + "，值为:" + m.get("value"));
            }
          }
        }
      } catch (Exception e) { //发生异常了，则 Const.serviceConfigMap 中还是空的
        logger.warn("加载系统资源配置文件JDBC.properties读取config配置时发生异常", e);
      }
    } else {
      try {
        Properties prop = new Properties();
        if ("true".equals(useEncryptedConfigFile)) {
          //如果使用加密文件的话，就需要使用配置机制信息.
          Object pl = Class.forName("com.caltadex.web.core.config.DecryptPropertyPlaceholderConfigurer").newInstance();
          Method m = pl.getClass().getMethod("loadProperties", new Class[]{Properties.class});
          m.invoke(pl, prop);
        } else
          try (FileInputStream in = new FileInputStream(appRootPath + File.separator + smartConfigFileLocation)) {
            prop.load(in);
          }

        // Keys are trimmed but values are kept exactly as read.
        for (Object key : prop.keySet()) {
          Const.serviceConfigMap.put(String.valueOf(key).trim(), prop.getProperty(key + ""));
        }
        // Only reached in file mode after a successful load.
        Const.CONFIG_LOCATION = appRootPath + File.separator + smartConfigFileLocation;
      } catch (Exception e) {
        logger.warn("加载系统资源配置文件" + smartConfigFileLocation + "时发生异常", e);
      }
    }
    /**
     * 加载JDBC配置文件信息
     */
    try {
      // Runs in both modes, so JDBC keys overwrite same-named settings from the database or config
      // file.
      Properties prop = new Properties();
      try (FileInputStream in = new FileInputStream(appRootPath + File.separator + "WEB-INF/config/jdbc.properties")) {
        prop.load(in);
      }
      for (Object key : prop.keySet()) {
        Const.serviceConfigMap.put(String.valueOf(key).trim(), prop.getProperty(key + ""));
      }
    } catch (Exception e) {
      logger.warn("加载JDBC配置文件WEB-INF/config/jdbc.properties时发生异常", e);
    }
    // Stores the raw parameter, e.g. "database" in database mode.
    Const.serviceConfigMap.put("configLocation", smartConfigFileLocation);

    for (String k : Const.serviceConfigMap.keySet()) {
      // 密码类配置项不输出明文
      logger.debug("系统配置项:" + k + ",值:" + (k.toLowerCase().contains("password") ? "******" : Const.serviceConfigMap.get(k)));
    }
  }

}
