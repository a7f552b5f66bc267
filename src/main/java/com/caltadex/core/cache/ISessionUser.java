package com.caltadex.core.cache;

import java.io.Serializable;
import java.util.List;

public interface ISessionUser extends Serializable {
    public static final String LOCAL_LOGIN="local";
    public static final String SSO_LOGIN="sso";
	/**
	 * 获取用户ID
	 * @return
	 */
	public Integer getId();
	
	/**
	 * 获取用户真实姓名
	 * @return
	 */
	public String getRealName();
	
	/**
	 * 获取用户用户名
	 * @return
	 */
	public String getUserName();
	
	/**
	 * 获取用户类型
	 * @return
	 */
	public Integer getUserType();
	
	/**
	 * 获取用户的角色编码
	 * @return
	 */
	public List<String> getRoleCodes();
	
	/**
	 * 获取用户的机构编号
	 * @return
	 */
	public Integer getOrgId();
	
	/**
	 * 获取用户的机构层次
	 * @return
	 */
	public Integer getLevel();
	
	/**
	 * 获取用户所属机构编号
	 * @return
	 */
	public String getOrgCode();
	
	/**
	 * 获取用户的链式机构ID
	 * @return
	 */
	public List<Integer> getOrdIds();
	
	/**
	 * 获取用户的直属一级机构列表
	 * @return
	 */
	public List<Integer> getSubOrgIdList();
	
	/**
	 * 获取用户所属上级和下级机构编号
	 * @return
	 */
	public List<Integer> getAllOrgIds();
	
	/**
	 * 获取用户可访问的授权列表
	 * @return
	 */
	public List<String> getAuthList();
	
	/**
	 * 设置用户可访问的授权列表
	 * @param funcs
	 */
	public void setAuthList(List<String> funcs);
	
	/**
	 * 获取用户所属公司ID
	 * @return
	 */
	public Integer getCompanyId();
	
	/**
	 * 检查权限
	 * @param type
	 * @throws Exception
	 */
	public void checkRule(Object type) throws Exception;

	/**
	 * 设置用户为本地登录用户
	 */
	public void localLogin();

	/**
	 * 设置用户为单点登录用户
	 */
	public void ssoLogin();

	/**
	 * 获取用户的登录方式
	 * @return
	 */
	public String loginType();
}
