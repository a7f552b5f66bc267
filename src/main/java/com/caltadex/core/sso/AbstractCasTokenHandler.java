/*
 * Validates the single sign-on token sent with a request and, when it is valid, logs the matching
 * user into the local session cache. Subclasses supply token validation, user lookup, remote login
 * and logout handling. checkTokenValidAndLoginWhenValid drives the flow: it reads the token from a
 * header or a request parameter, calls validateToken, then loadUserByToken. Only after both
 * succeed does it mark the user as signed in and register the user with SessionListener.
 */
package com.caltadex.core.sso;

import com.caltadex.core.cache.ISessionUser;
import com.caltadex.core.session.SessionListener;
import com.caltadex.core.smart.SmartHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

public abstract class AbstractCasTokenHandler {
	public static Logger logger = Logger
			.getLogger(AbstractCasTokenHandler.class);

	public abstract ISessionUser loadUserByToken(String token);

	public abstract String sendRemoteLoginRequest(String username,
			String password);

	public abstract void validateToken(String token) throws Exception;

	/**
	 * 从Request中提取Token值
	 * 1.从Header中提取, 判断key=auth.cas.token.key的配置值
	 * 2.从Path参数中提取
	 * @param request
	 * @return
	 */
	private String loadLocalSavedToken(HttpServletRequest request) {
		// 从SMART系统配置文件中提取Token的KEY值，如果配置文件中没有，则缺省为Authorization
		String tokenKey = SmartHelper.getConfigResourceString(
				"auth.cas.token.key", "Authorization");
		// The header name comes from configuration, so with the default key the token is read from
		// the Authorization header.
		String headerTokenValue = request.getHeader(tokenKey);

		if (!StringUtils.isEmpty(headerTokenValue)) {
			logger.info("从Header中取到token");
			return headerTokenValue;
		} else {
			// The fallback parameter name is the key lowercased plus "_token", so the default key
			// gives "authorization_token". If both the header and the parameter are empty, null is
			// returned.
			String pathToken = request
					.getParameter(String.format("%s_token", tokenKey.toLowerCase()));
			if (!StringUtils.isEmpty(pathToken)) {
				logger.info("从Path中取到token");
				return pathToken;
			}
		}
		return null;
	}
	/**
	 * 检查请求中请求的Token有效性
	 * 
	 * @param request
	 * @return
	 */
	public boolean checkTokenValidAndLoginWhenValid(HttpServletRequest request) {
		String localToken = loadLocalSavedToken(request);
		boolean tokenValid = false;
		// 校验本地存储的Token是否有效
		try {
			// localToken may be null here. validateToken reports an invalid token only by
			// throwing, and any exception counts as invalid.
			validateToken(localToken);
			tokenValid = true;
		} catch (Exception e) {
			tokenValid = false;
		}
		// 本地Token无效就直接退出
		if (!tokenValid)
			return false;
		
		ISessionUser sessionUser = loadUserByToken(localToken);
		if(sessionUser==null){
			logger.info("根据Token 没有找到相应的登录用户信息");
			return false;
		}
		// Reached only with a valid token and a found user, and the user is then cached under its
		// id.
		sessionUser.ssoLogin();
		// 将登陆用户的信息放到缓存中
		SessionListener.login(sessionUser.getId(), sessionUser);
		return true;
	}

	public abstract boolean handleLogoutEnabled();
	
	public abstract void handleLogoutResponseRedirect(HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse, String sLogoutUrl, String sCasLocalLogoutUrl, String sLoginUrl, String sCasServiceMap);
}
