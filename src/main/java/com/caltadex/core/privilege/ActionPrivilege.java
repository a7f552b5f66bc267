/*
 * Holds an Ajax request URL and the description of the permission it stands for, set in the
 * constructor and read through getters only.
 */
package com.caltadex.core.privilege;

/**
 * 操作权限
 */
public class ActionPrivilege {
  String url;//所属的Ajax请求权限
  String description;//该url的权限，如修改 新增之类的

  public String getUrl() {
    return url;
  }

  public String getDescription() {
    return description;
  }

  public ActionPrivilege(String url, String description) {
    this.url = url;
    this.description = description;
  }
}
