/*
 * Keeps in-memory access rules for request URLs and decides whether a user's roles may reach a
 * URL. Registration methods fill five collections: skip URLs, role-to-.do-action lists,
 * role-to-other-path lists, URLs needing a second password, and unbound actions. end() adds skip
 * URLs from the "auth.skip.urls" setting and from SessionListener.loginPages(). filterRoleUrl
 * strips path parameters and lets error pages and skip URLs through. It then grants access if any
 * of the user's roles lists the slash-prefixed URL. The getters hand out the live collections, so
 * changes made through them affect later checks.
 */
package com.caltadex.core.session;

import com.caltadex.core.action.Action;
import com.caltadex.core.smart.SmartHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/***
 * 会话过滤 进行用户的权限检查
 */
public class SessionFilter {
	// Action请求后缀
	private static final String ACTION_SUFFIX = ".do";

	private Logger logger = Logger.getLogger(getClass());

	/**
	 * 不进行session验证的链接
	 */
	private Map<String, Integer> skipSecurityValidateUrls;

	/*** 角色绑定的ACTION */
	private Map<String, List<String>> roleActions;

	/*** 角色绑定的路径匹配 */
	private Map<String, List<String>> rolePaths;

	/*** 在角色列表中不存在的ACTION */
	private List<Action> actionsNoExistsInRole;

	/***
	 * 对密码二次校验的定义<br>
	 * 对一些敏感操作，通常要求用户再次输入密码进行确认
	 */
	private List<String> demandSecondPwdVerifyActions;

	/**
	 * Built eagerly and returned by getInstance; because the constructor is public, other
	 * instances would hold separate, empty rules.
	 */
	private static SessionFilter sessionFilter = new SessionFilter();

	public SessionFilter() {
		demandSecondPwdVerifyActions = new ArrayList<String>();
		// 一些不需要进行权限验证的URL
		skipSecurityValidateUrls = new HashMap<String, Integer>();
		// 一些角色绑定的URL列表
		roleActions = new HashMap<String, List<String>>();
		rolePaths = new HashMap<String, List<String>>();
		// 一些在角色绑定中不存在的URL
		actionsNoExistsInRole = new ArrayList<Action>();
	}

	public List<String> getPwdConfirmRequiredUrls() {
		return demandSecondPwdVerifyActions;
	}

	public Map<String, Integer> getSkipedUrlStateMap() {
		return skipSecurityValidateUrls;
	}

	public Map<String, List<String>> getBindRoleActionMap() {
		return roleActions;
	}

	public Map<String, List<String>> getBindRoleJspMap() {
		return rolePaths;
	}

	public List<Action> getUnRoleBindAction() {
		return actionsNoExistsInRole;
	}

	public static SessionFilter getInstance() {
		return sessionFilter;
	}

	public void start() {

	}

	public void end() {
		// Semicolon-separated, e.g. "a.jsp;;b.do" yields "a.jsp" and "b.do", with the empty piece
		// skipped; the containsKey test avoids re-adding and re-logging a URL.
		String rolesSkips = SmartHelper.getConfigResourceString("auth.skip.urls", "");
		for (String skip : rolesSkips.split(";")) {
			if (skip != null && !skip.isEmpty() && false == skipSecurityValidateUrls.containsKey(skip))
				addNoSecurityPageUrl(skip);
		}
		// 自定义的登录页面，不进行权限验证
		for (String url : SessionListener.loginPages())
			if (url != null && !url.isEmpty() && false == skipSecurityValidateUrls.containsKey(url))
				addNoSecurityPageUrl(url);

	}

	/**
	 * 某些jsp不需要权限验证
	 * 
	 * @param url
	 */
	public void addNoSecurityPageUrl(String url) {
		logger.info("增加不进行权限检查的JSP文件:" + url);
		// Only key presence matters to isSkipUrl; the stored 1 is never read there. addActionURL
		// writes to this same map.
		skipSecurityValidateUrls.put(url, 1);
	}

	/**
	 * 配置不需要权限验证的URL
	 * 
	 * @param url
	 */
	public void addActionURL(String url) {
		logger.info("增加不进行权限检查的Action:" + url);
		skipSecurityValidateUrls.put(url, 1);
	}

	/**
	 * 需要二次密码验证地址
	 * 
	 * @param url
	 */
	public void addPwdConfirmRequiredUrl(String url) {
		// Duplicates are kept; lookups only use contains.
		demandSecondPwdVerifyActions.add(url);
		logger.warn("Action:" + url + " 操作时需要二次密码验证");
	}

	/**
	 * 添加角色绑定:Action路径与其他路径分开保存
	 * 
	 * @param roleName
	 * @param url      Action路径
	 */
	public void addActionRoleBind(String roleName, String url) {
		// "/user/save.do" goes to roleActions and "/user/list.jsp" to rolePaths. Entries are
		// stored as given, but filterRoleUrl compares against a slash-prefixed URL, so an entry
		// without the leading slash never matches.
		if (url.endsWith(ACTION_SUFFIX)) {
			if (false == roleActions.containsKey(roleName)) {
				roleActions.put(roleName, new ArrayList<String>());
			}
			roleActions.get(roleName).add(url);
		} else {
			if (false == rolePaths.containsKey(roleName)) {
				rolePaths.put(roleName, new ArrayList<String>());
			}
			rolePaths.get(roleName).add(url);
		}
	}

	/**
	 * 添加查询ActionUrl绑定默认角色
	 * @param url Action路径
	 */
	public void addQueryActionToList(String url) {
		// Binds the URL to the role code "USER_BASE_ROLE".
		addActionRoleBind("USER_BASE_ROLE", url);
	}

	/**
	 * 添加角色没有绑定的操作
	 * 
	 * @param name   操作名称英文
	 * @param cName  操作名称中文
	 * @param action 操作ACTION
	 */
	public void addUnbindAction(String name, String cName, String action) {
		Action ac = new Action();
		ac.setName(name);
		ac.setComment(cName);
		ac.setUrl(action);

		actionsNoExistsInRole.add(ac);
	}

	/**
	 * 检查是否需要进行输入验证
	 * 
	 * @param url
	 * @return
	 */
	public boolean checkPwdConfirmRequired(String url) {
		// Tries the raw URL first, then the stripped one, so "/a/save.do;jsessionid=X" matches a
		// registered "/a/save.do".
		return demandSecondPwdVerifyActions.contains(url)
				|| demandSecondPwdVerifyActions.contains(stripPathParameters(url));
	}

	/**
	 * 去除路径中各段的参数部分(如 ;jsessionid=...)
	 * 
	 * @param url
	 * @return
	 */
	private static String stripPathParameters(String url) {
		// Drops each ";..." run up to the next slash, e.g. "/a;x=1/b.do;jsessionid=9" becomes
		// "/a/b.do"; null or semicolon-free input is returned unchanged.
		if (url == null || url.indexOf(';') < 0)
			return url;
		StringBuilder sb = new StringBuilder(url.length());
		boolean inParam = false;
		for (char c : url.toCharArray()) {
			if (c == ';') {
				inParam = true;
			} else if (c == '/') {
				inParam = false;
				sb.append(c);
			} else if (!inParam) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public boolean isSkipUrl(String url) {
		url = stripPathParameters(url);
		// Anything not ending in .do, .jsp or .html is skipped outright, e.g. "/css/site.css" or
		// "/api/list".
		if (!url.endsWith(ACTION_SUFFIX) && !url.endsWith(".jsp") && !url.endsWith(".html"))
			return true;

		String matchUrl = url;
		// Both forms are tried, so a request for "/login.jsp" matches an entry "login.jsp".
		if (url.startsWith("/") && url.length() > 1) {
			matchUrl = url.substring(1);
		}

		boolean skip = skipSecurityValidateUrls.containsKey(url) || skipSecurityValidateUrls.containsKey(matchUrl);
		if (true == skip)
			logger.debug("URL:" + url + "不进行权限的检查");

		return skip;
	}
	/**
	 * 权限过滤
	 * 
	 * @param userName
	 * @param roleCodes
	 * @param checkUrl
	 * @return
	 */
	public boolean filterRoleUrl(String userName, List<String> roleCodes, String checkUrl) {
		checkUrl = stripPathParameters(checkUrl);
		// Checked after stripping, with or without a leading slash.
		if (checkUrl.startsWith("/jsp/error") || checkUrl.startsWith("jsp/error")) {
			logger.debug("错误页面提示,允许访问");
			return true;
		}
		if (isSkipUrl(checkUrl))
			return true;
		// With no roles, any .do, .jsp or .html URL not in the skip list is denied.
		if (roleCodes == null || roleCodes.isEmpty()) {
			return false;
		}

		// The slash-prefixed form is matched by exact equality against the role lists.
		checkUrl = checkUrl.startsWith("/") ? checkUrl : "/" + checkUrl;
		for (String role : roleCodes) {
			// A .do URL is checked only against roleActions and anything else only against
			// rolePaths; the first role whose list contains the URL grants access.
			if (checkUrl.endsWith(ACTION_SUFFIX)) {// 检查Action权限
				List<String> urls = roleActions.get(role);
				if (urls != null) {
					if (urls.indexOf(checkUrl) > -1) {
						logger.debug("User:" + userName + " Access:" + checkUrl + " 在Annotation绑定标注中授权通过.");
						return true;
					}
					logger.debug("RoleCode:" + role + " Actions:" + StringUtils.join(urls.toArray(), ","));
				}
			} else {
				List<String> urls = rolePaths.get(role);
				if (urls != null) {
					if (urls.indexOf(checkUrl) > -1) {
						logger.debug("User:" + userName + " Access:" + checkUrl + " 在Annotation绑定标注中授权通过.");
						return true;
					}
				}
			}
		}

		// Reached only on denial; the user's roles are logged for diagnosis.
		logger.info("UserName:" + userName + " RoleCodes:" + StringUtils.join(roleCodes.toArray(), ","));
		return false;
	}

}
