/*
 * Answers login and access questions for the current web session, reading the user object held by
 * SessionListener and settings from SmartHelper. checkAllowLogin applies the global online limit
 * and then the per-user session limit before a login. authCheck and checkPwdConfirmRequired decide
 * access for a URL or function code, and both first consult isCheckAuth. The exempt URL patterns
 * are built during class initialisation and can be swapped with reloadNoSecurityFilterActions. The
 * synchronized static methods all lock on the class, so they run one at a time across threads, and
 * the current-user helpers return sentinels such as -1 or an empty string when nobody is logged
 * in.
 */
package com.caltadex.core.cache;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.caltadex.core.action.ActionUrlParttern;
import com.caltadex.core.i18n.I18n;
import com.caltadex.core.privilege.JspPrivilegeManager;
import com.caltadex.core.session.SessionFilter;
import com.caltadex.core.session.SessionListener;
import com.caltadex.core.session.SessionSecurityFilter;
import com.caltadex.core.smart.SmartHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class UserLoginCache {

	private static Logger logger=Logger.getLogger(UserLoginCache.class);
	/**
	 * volatile so that a list swapped in by reloadNoSecurityFilterActions is seen by threads
	 * reading it through getNoSecurityFilterActions without a lock.
	 */
	private static volatile List<ActionUrlParttern> noSecurityFilterActions=new ArrayList<ActionUrlParttern>();
	
	private static ObjectMapper jsonMapper=new ObjectMapper();
	static
	{
		jsonMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
		// Runs once when the class is first initialised, so the exempt patterns exist before the
		// first authCheck.
		reloadNoSecurityFilterActions();
	}
	
    /**
     * 返回不作权限检查的地址
     * @return
     */
    private static List<ActionUrlParttern> getNoSecurityFilterActions()
    {
    	return noSecurityFilterActions;
    }
    
    
    
    /**
     * 重新加载不作权限检查的地址: a new list replaces the old one, so a check looping over the old
     * list is not disturbed and removed patterns are gone.
     */
    public static void reloadNoSecurityFilterActions()
    {
    	// Each comma-separated entry of auth.exclude.check.path.prefix becomes one pattern;
    	// entries are not trimmed.
    	String[] noCheckActionPartterns=SmartHelper.getConfigResourceString("auth.exclude.check.path.prefix", "").split(",");
    	List<ActionUrlParttern> actions=new ArrayList<ActionUrlParttern>();
    	for(String action:noCheckActionPartterns)
    	{
    		actions.add(new ActionUrlParttern(action));
    	}
    	noSecurityFilterActions=actions;
    }
    
    /**
     * 是否允许登录
     */
    public synchronized static String checkAllowLogin(Integer userId)
    {
    	
    	// The result is either the literal "success" or this localized message.
    	String userSessionMaxLimitedError = I18n.message("error.sso.session.max.limit", "超过用户最大可登录数量");
    	
    	//1.检查并处理最大登录会话数量
    	//检查最大会话登陆数量
    	Integer maxUserSessionCount = SmartHelper.getConfigResourceInteger("auth.user.online.max.count", 0);
    	Integer totalLoginedSessions = SessionListener.sessionCounts();
    	// A limit of 0, the default, turns the global check off; with a limit of 100 and 100
    	// counted sessions the login is refused.
    	if(maxUserSessionCount > 0 && totalLoginedSessions >= maxUserSessionCount)
    	{
    		//已经达到最大登录数量，禁止登录
    		return userSessionMaxLimitedError;
    	}
    	//2.检查单个用户允许同时使用的登录Session数量，并处理
    	
    	//每个用户允许同时间登录终端数量
    	Integer allowSameUserCount=SmartHelper.getConfigResourceInteger("auth.user.session.limit", 0);
    	//等于0，则不启用限制
    	if(!allowSameUserCount.equals(0))
    	{
    		Integer userLoginedSessions=SessionListener.userSessions(userId).size();
    		// Example: with a limit of 2, a user holding 1 session passes because 2 > 1, while a
    		// user holding 2 falls to the else branch.
    		if(allowSameUserCount>userLoginedSessions)
    		{
    			//登录客户端仍然不欲最大允许数量
    			//允许登录
    			logger.info("用户:"+userId+" 已经登录了 "+userLoginedSessions+" 客户端,最大允许 "+allowSameUserCount+" 个异地客户端");
    		}
    		else
    		{
    			// When auth.user.session.logout.on.more is true, one existing session from
    			// SessionListener.userAnySession is logged out to make room and the login is
    			// allowed; otherwise the login is refused.
    			if(SmartHelper.getConfigResourceBool("auth.user.session.logout.on.more", false))
    			{
    				logger.info("用户:"+userId+" 已登录的客户端数量已达最大数量,即将清除最早登录的客户端");
    				HttpSession session=SessionListener.userAnySession(userId);
    				String sessionId="null";
    				if(session!=null)
    				{
    					sessionId=session.getId();
    					SessionListener.logout(session);
    				}
    				logger.info("清除最早登录的客户端成功,用户:"+userId+"  已清除 sessionId=="+sessionId);
    				// Returns "success" even when no session was found to log out.
    				return "success";
    			}
    			else
    			{
    				logger.info("用户:"+userId+" 已登录的客户端数量已达最大数量,系统已设置不自动清除。");
    				return userSessionMaxLimitedError;
    			}
    		}
    	}
    	return "success";
    }
    
    
    
    /**
     * Gives an empty list, not null, when no user is logged in; otherwise it returns the user's
     * own list from getAuthList.
     */
    public static synchronized List<String> authList()
    {
    	ISessionUser sessionUser = getSessionUser();
    	if(sessionUser==null)
    	{
    		return new ArrayList<String>();
    	}
    	else
    	{
    		return sessionUser.getAuthList();
    	}
    }
    
    private static boolean isCheckAuth()
    {
    	int authCheck=SmartHelper.getConfigResourceInteger("auth.check", 0);
    	if(authCheck>0)
    	{
    		//开发模式直接放行本地用户访问
			if(!SessionSecurityFilter.isIgnoreLocalHostCheck())
			{
	    		return true;
			}
			else
			{
				String remoteAddr=SessionListener.getHttpServletRequest().getRemoteAddr();
				boolean isServerHostAccess=("127.0.0.1".equals(remoteAddr)||"0:0:0:0:0:0:0:1".equals(remoteAddr));
				//仅仅放行超级用户
				try {
					ISessionUser u=getSessionUser();
					if(isServerHostAccess && u!=null && u.getUserType().equals(0))
					{
						return false;
					}
					else
					{
						return true;
					}
				}
				catch(Exception e)
				{
					//出异常时不处理
					logger.debug("获取登录信息时失败",e);
				}
				// Reached only after an exception while reading the user, so checks stay on.
				return true;
			}
    	}
    	else
    	{
    		return false;
    	}
    }
    
	/**
	 * Grants access in this order: checks disabled, null or empty code, exempt patterns, RBAC role
	 * rules from SessionFilter, then the user's auth list; a missing user is refused once checks
	 * are on.
	 */
	public static synchronized boolean authCheck(String urlOrFuncCode)
	{
		if(!isCheckAuth())
		{
			return true;
		}
		// Passing null reads the current session, the same lookup the no-argument getSessionUser
		// makes.
		ISessionUser user=getSessionUser(null);
		if(user==null)
		{
			return false;
		}
		if(urlOrFuncCode==null||urlOrFuncCode.isEmpty())
		{
			return true;
		}
		else
		{
			//先匹配是否在忽略检查权限的Action内
			for(ActionUrlParttern p:getNoSecurityFilterActions())
			{
				// Patterns are matched against the code as passed in, before the leading slash is
				// removed below.
				if(p.match(urlOrFuncCode))
				{
					return true;
				}
			}
			//不是带.do的修正开头的/
			if(!urlOrFuncCode.endsWith(".do")&&urlOrFuncCode.startsWith("/"))
			{
				// Example: "/user/list" becomes "user/list", while "/user/list.do" keeps its
				// slash.
				urlOrFuncCode=urlOrFuncCode.substring(1);
			}
			//RBAC配置文件角色授权
			if(SessionFilter.getInstance().filterRoleUrl(user.getUserName(),user.getRoleCodes(), urlOrFuncCode))
			{
				return true;
			}

			// Last step: the code must appear exactly in the user's auth list.
			if(user.getAuthList().contains(urlOrFuncCode))
			{
				logger.info("User:"+user.getUserName()+" Access:"+urlOrFuncCode+" 在RABC配置中访问授权通过.");
				return true;
			}			
			logger.info("User:"+user.getUserName()+" Access:"+urlOrFuncCode+" 在RABC配置中访问被拒绝.");
			return false;
		}
	}
	
	public static synchronized ISessionUser getSessionUser()
	{
		try{
			// Any exception from SessionListener, including a stored object that is not an
			// ISessionUser, yields null, which the helpers below treat as not logged in.
			return (ISessionUser)SessionListener.getUserObject(null);
		}
		catch(Exception e)
		{
			logger.warn("没找到登陆用户信息或Session里面存储的UserObject不是可用的ISessionUser实现", e);
			return null;
		}
	}
	
	public static synchronized ISessionUser getSessionUser(String sessionId)
	{
		try{
			return (ISessionUser)SessionListener.getUserObject(sessionId);
		}
		catch(Exception e)
		{
			logger.warn("没找到登陆用户信息或Session里面存储的UserObject不是可用的ISessionUser实现", e);
			return null;
		}
	}
	
	/**
	 * classOfT appears only in the debug message.
	 */
	public static synchronized <T> T getCurrentUser(Class<T> classOfT)
	{
		try{
			return (T)SessionListener.getUserObject(null);
		}
		catch(Exception e)
		{
			logger.debug("强制转换Session中的对象为"+classOfT.getName()+"异常",e);
			return null;
		}
	}
	

	public static Integer currentUserId()
	{
		ISessionUser u=getSessionUser();
		if(u==null)
		{
			// -1 marks that no user is logged in.
			return -1;
		}
		return u.getId();
	}
	
	public static String currentUserIdAsString()
	{
		return String.valueOf(currentUserId());
	}
	
	public static String currentUserName()
	{
		ISessionUser u=getSessionUser();
		if(u==null)
		{
			// An empty string marks that no user is logged in.
			return "";
		}
		return u.getUserName();
	}
	
	public static Integer currentUserType()
	{
		ISessionUser u=getSessionUser();
		if(u==null)
		{
			return -1;
		}
		return u.getUserType();
	}
	
	public static Integer currentCompanyId()
	{
		ISessionUser u=getSessionUser();
		if(u==null)
		{
			// Without a user, falls back to the request attribute companyId: an attribute of 42
			// gives 42, while a missing one becomes the text "null", fails to parse and yields
			// -100.
			String companyId=String.valueOf(SessionListener.getHttpServletRequest().getAttribute("companyId"));
			try
			{
				return Integer.parseInt(companyId);
			}
			catch(Exception e)
			{
				logger.debug("获取CompanyId异常", e);
				return -100;
			}
		}
		return u.getCompanyId();
	}
	
	/**
	 * 检查页面是否需要从输入密码进入
	 * @param requestURI
	 * @return
	 */
	public static int checkPwdConfirmRequired(String requestURI)
	{
		//未启用权限检查时不需要密码确认
		if(!isCheckAuth())
		{
			return 0;
		}
		// Confirmation also requires auth.password.confirm.enabled to equal 1.
		if(isCheckAuth() && !SmartHelper.getConfigResourceInteger("auth.password.confirm.enabled", 0).equals(1))
		{
			return 0;
		}
		// Example: "user/edit.jsp" is looked up as "/user/edit.jsp".
		if(!requestURI.startsWith("/"))
		{
			requestURI="/"+requestURI;
		}
		if(SessionFilter.getInstance().checkPwdConfirmRequired(requestURI))
		{
			return 1;
		}
		return 0;
	}
	
	public static List<Map<String,Object>> loadCurrentUserAuthMenus()
	{
		ISessionUser user=getSessionUser();
		if(user==null)
		{
			return new ArrayList<Map<String,Object>>();
		}
		List<String> roles=user.getRoleCodes();
		Map<String, List<String>> roleBindJspMap=SessionFilter.getInstance().getBindRoleJspMap();
		List<Map<String,Object>> authUrlList=new ArrayList<Map<String,Object>>();
		for(String role:roles)
		{
			// Only roles prefixed SYS_ROLE_ contribute menu entries.
			if(!role.startsWith("SYS_ROLE_"))
			{
				continue;
			}
			for(String url:roleBindJspMap.get(role))
			{
				//已加入的地址不重复加入
				if(authUrlList.stream().anyMatch(added -> url.equals(added.get("url"))))
				{
					continue;
				}
				else
				{
					Map<String,Object>	m=new HashMap<String,Object>();
					m.put("url", url);
					// name holds the page title supplied by JspPrivilegeManager for that url.
					m.put("name", JspPrivilegeManager.getJspTitle(url));
					authUrlList.add(m);
				}
			}
		}
		return authUrlList;
	}
}
