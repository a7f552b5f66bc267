/*
 * Builds a Spring ResourceBundleMessageSource from the .properties files in the classpath i18n
 * folder and resolves message keys through it in the locale of the current session.
 * initResourceBundle must run before lookups can find translations, because the static source
 * starts with no basenames. Every message overload funnels into the three-argument form, which
 * passes the key, arguments and default text to Spring and returns the key itself if anything
 * throws.
 */
package com.caltadex.core.i18n;

import com.caltadex.core.session.SessionListener;
import com.caltadex.core.smart.SmartHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.core.io.Resource;

/**
 * 系统global国际化支持
 *
 */
public class I18n {
  private static Logger logger = Logger.getLogger(I18n.class);
  private static final ResourceBundleMessageSource resourceBundleMessageSource = new ResourceBundleMessageSource();

  /**
   * 初始化国际化资源
   *
   * @return
   */
  public static boolean initResourceBundle() {
    Resource resource = SmartHelper.getApplicationContext().getResource("classpath:i18n");

    try {
      // getFile needs classpath:i18n to be a plain directory on disk; otherwise the IOException
      // goes to the catch below and false is returned.
      File file = resource.getFile();
      final String suffix = ".properties";
      String[] names = file.list(new FilenameFilter() {
        @Override
        public boolean accept(File f, String name) {
          return name.endsWith(suffix);
        }
      });

      List<String> basenameList = new LinkedList<String>();
      for (String name : names) {
        // Reduces each file name to its bundle basename, e.g. "messages_zh_CN.properties" gives
        // "messages" and "errors.properties" gives "errors"; a name starting with '_' takes the
        // suffix-stripping branch.
        int pos = name.indexOf('_');
        if (pos > 0)
          name = name.substring(0, pos);
        else
          name = name.substring(0, name.length() - suffix.length());
        // Locale variants share one basename, so it is added only once, e.g. "i18n.messages".
        if (basenameList.indexOf("i18n." + name) < 0)
          basenameList.add("i18n." + name);
      }
      String[] basenames = basenameList.toArray(new String[]{});
      resourceBundleMessageSource.setBasenames(basenames);
      return true;
    } catch (IOException e) {
      logger.error("读取国际化文件失败", e);
      return false;
    }
  }

  /**
   * 返回参数为空的信息显示
   *
   * @param paraName
   * @return
   */
  public static String paraEmptyMsg(String paraName) {
    // The fallback text's {0} placeholder is filled with paraName when no translation exists.
    return message("error.parameter.empty", "参数{0}为空", new Object[]{paraName});
  }

  public static String message(String key) {
    return message(key, "");
  }

  public static String message(String key, String defaultMessage) {
    return message(key, defaultMessage, new Object[0]);
  }

  public static String message(String key, Object[] args) {
    return message(key, "", args);
  }

  public static String message(String key, String defaultMessage, Object[] args) {
    try {
      Locale locale = SessionListener.getLocale();
      return resourceBundleMessageSource
          .getMessage(key, args, defaultMessage, locale);
    } catch (Exception e) {
      logger.debug("找国际化[" + key + "]定义信息,失败:", e);
      return key;
    }
  }

}
