/*
 * Represents one example session user under the framework's ISessionUser contract. The id, name,
 * type and role codes come from the constructor, while the organisation, level and company values
 * are fixed constants. Only the auth list and the login type change after construction, through
 * setAuthList and the localLogin and ssoLogin pair. byName is the factory that UserControl.login
 * and DemoTokenHandler.loadUserByToken use to build users.
 */
package com.sf.web.demo;

import com.caltadex.core.cache.ISessionUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The example's session user: a name, a type (0 is the super user), role codes and an auth list.
 */
public class DemoUser implements ISessionUser {
	private static final long serialVersionUID = 1L;

	private Integer id;
	private String userName;
	private Integer userType;
	private List<String> roleCodes;
	/**
	 * Starts empty rather than null, so every user except clerk reports no extra authorised URLs.
	 */
	private List<String> authList = new ArrayList<String>();
	private String loginType = LOCAL_LOGIN;

	public DemoUser(Integer id, String userName, Integer userType, String... roleCodes) {
		this.id = id;
		this.userName = userName;
		this.userType = userType;
		// Arrays.asList keeps the varargs array's fixed size, so role codes cannot be added or
		// removed. With no codes, as for clerk, the list is empty.
		this.roleCodes = Arrays.asList(roleCodes);
	}

	public Integer getId() { return id; }
	/**
	 * The real name is the same value as the user name.
	 */
	public String getRealName() { return userName; }
	public String getUserName() { return userName; }
	public Integer getUserType() { return userType; }
	public List<String> getRoleCodes() { return roleCodes; }
	public Integer getOrgId() { return 1; }
	public Integer getLevel() { return 1; }
	public String getOrgCode() { return "demo"; }
	public List<Integer> getOrdIds() { return Collections.singletonList(1); }
	public List<Integer> getSubOrgIdList() { return Collections.emptyList(); }
	public List<Integer> getAllOrgIds() { return Collections.singletonList(1); }
	public List<String> getAuthList() { return authList; }
	public void setAuthList(List<String> funcs) { this.authList = funcs; }
	public Integer getCompanyId() { return 1; }
	public void checkRule(Object type) throws Exception { }
	public void localLogin() { loginType = LOCAL_LOGIN; }
	public void ssoLogin() { loginType = SSO_LOGIN; }
	public String loginType() { return loginType; }

	/**
	 * The example's users: admin (type 0), operator, guest, and clerk, whose auth list holds one
	 * unbound action.
	 */
	public static DemoUser byName(String userName) {
		// A null name makes this switch on a String throw NullPointerException. Any other unknown
		// name falls to default and returns null.
		switch (userName) {
		case "admin": return new DemoUser(1, userName, 0, "SYS_ROLE_ADMIN");
		case "operator": return new DemoUser(2, userName, 1, "SYS_ROLE_OPERATOR");
		case "guest": return new DemoUser(3, userName, 1, "USER_BASE_ROLE");
		case "clerk":
			DemoUser clerk = new DemoUser(4, userName, 1);
			// Clerk has no role codes, so this single URL is the only access it gains.
			clerk.setAuthList(Collections.singletonList("/demo/notice/publish.do"));
			return clerk;
		default: return null;
		}
	}
}
