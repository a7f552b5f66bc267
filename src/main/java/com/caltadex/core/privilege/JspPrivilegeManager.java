/*
 * Static registry of JspPrivilege objects grouped by module in insertion order. addJspPrivilege
 * also fills two lookup tables at the same time, one from page id to URL and one from URL to
 * description, which the getters serve. The getters return the live maps, so callers see and can
 * change the shared state directly.
 */
package com.caltadex.core.privilege;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.springframework.util.Assert;

public class JspPrivilegeManager {

  // 权限设置类别=>JSP实例,采用LinkedList可以按照addJspPrivilege()的顺序，以便进行权限的排序
  private static Map<String, LinkedList<JspPrivilege>> jspPrivilegeMaps = new LinkedHashMap<String, LinkedList<JspPrivilege>>();
  /**
   * A later page with the same id overwrites the earlier URL.
   */
  private static Map<String, String> jspIdUrlMaps = new LinkedHashMap<String, String>();
  private static Map<String, String> jspUrlTitleMaps = new LinkedHashMap<String, String>();

  /**
   * 增加一个jsp页面权限
   *
   * @param module
   * @param jspPrivilege
   */
  public static void addJspPrivilege(String module, JspPrivilege jspPrivilege) {
    Assert.notNull(module);
    Assert.isTrue(module.length() > 0);

    LinkedList<JspPrivilege> jspPrivileges;
    // 不存在。则增加key
    if (false == jspPrivilegeMaps.containsKey(module)) {
      jspPrivileges = new LinkedList<JspPrivilege>();

      jspPrivilegeMaps.put(module, jspPrivileges);
    } else {
      // 存在对象，则直接获取
      jspPrivileges = jspPrivilegeMaps.get(module);
    }

    jspPrivileges.add(jspPrivilege);
    // getId derives the id from the URL if it is unset; a duplicate id or URL replaces the older
    // entry here, while the module list keeps both pages.
    jspIdUrlMaps.put(jspPrivilege.getId(), jspPrivilege.getURL());
    jspUrlTitleMaps.put(jspPrivilege.getURL(), jspPrivilege.getDescription());
  }

  public static Map<String, LinkedList<JspPrivilege>> getJspPrivilegeMaps() {
    return jspPrivilegeMaps;
  }

  public static Map<String, String> getJspIdUrlMaps() {
    return jspIdUrlMaps;
  }

  public static String getJspUrl(String jspId) {
    return jspIdUrlMaps.get(jspId);
  }

  /**
   * 根据URL获取页面标题
   * @param url
   * @return
   */
  public static String getJspTitle(String url) {
    // When no title is registered, including a page added with a null description, the last path
    // segment is used, e.g. "/a/b/list.jsp" gives "list.jsp".
    String title = jspUrlTitleMaps.get(url);
    if (title == null) {
      if (url.lastIndexOf("/") > -1) {
        return url.substring(url.lastIndexOf("/") + 1);
      } else {
        return url;
      }

    } else {
      return title;
    }

  }
}
