/*
 * Describes one JSP page for permission handling: its non-empty URL, a description, a list of role
 * codes and the Ajax action privileges registered under it. The id comes from the URL on first
 * request unless it was set explicitly, and the role codes are parsed from a comma-separated
 * string.
 */
package com.caltadex.core.privilege;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.springframework.util.Assert;

public class JspPrivilege {
  private String id;
  private String url;//地址
  private String description;//该JSP页面的描述信息
  private List<String> roleCodes;

  private List<ActionPrivilege> actionPrivileges = new LinkedList<ActionPrivilege>(); //足以管理该页面下的操作权限

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getURL() {
    return this.url;
  }

  public List<ActionPrivilege> getActionPrivileges() {
    return this.actionPrivileges;
  }

  public String getId() {
    if (this.id != null)
      return this.id;

    // e.g. "/pages/sys/user.jsp" gives "user.jsp" and then "user"; with no slash, lastIndexOf
    // gives -1, so the whole URL is kept. The result is cached in id.
    this.id = url.substring(url.lastIndexOf("/") + 1); //去掉前面的斜杠xx.jsp
    if (this.id.endsWith(".jsp"))
      this.id = this.id.substring(0, this.id.length() - 4); //去掉后缀.jsp
    return this.id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public JspPrivilege(String url) {
    Assert.notNull(url);
    Assert.isTrue(url.length() > 0);
    this.url = url;
  }

  /**
   *
   * 在该页面下加入权限信息
   *
   * @param url 该jsp绑定的ajax对外服务路径
   * @param description 该权限描述
   */
  public void addAction(String url, String description) {
    actionPrivileges.add(new ActionPrivilege(url, description));
  }

  /**
   * 逗号分隔的roleCode
   *
   * @param value
   */
  public void setRoleCodes(String value) {
    // Each call replaces the previous list. Blank entries are skipped but the others are not
    // trimmed, so "a, ,b" gives ["a","b"] while "a, b" keeps " b".
    roleCodes = new ArrayList<String>();
    if (value == null || value.isEmpty())
      return;
    for (String s : value.split(",")) {
      if (s == null || s.trim().isEmpty()) {
        continue;
      }
      roleCodes.add(s);
    }
  }

  public List<String> getRoleCodes() {
    // Never returns null; before setRoleCodes, a new empty list is returned that is not stored, so
    // adding to it has no effect.
    return roleCodes == null ? new ArrayList<String>() : roleCodes;
  }

}
