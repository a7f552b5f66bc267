/*
 * Handles the demo's session lifecycle and user records. login builds a DemoUser by name, checks
 * the login cache's allow rule, marks the user as logged in locally and registers it with
 * SessionListener. tokenLogin instead relies on DemoTokenHandler's check-and-login over the
 * request. The query and edit actions read the current user from UserLoginCache or go through the
 * injected DemoService, which must be set through setDemoService before listUsers, saveUser or
 * deleteUser run.
 */
package com.sf.web.demo.index.control;

import com.caltadex.core.Const;
import com.caltadex.core.annotation.SmartComment;
import com.caltadex.core.annotation.SmartNoSecurityFilter;
import com.caltadex.core.annotation.SmartPwdConfirmRequired;
import com.caltadex.core.annotation.SmartRoleAccessBind;
import com.caltadex.core.cache.ISessionUser;
import com.caltadex.core.cache.UserLoginCache;
import com.caltadex.core.session.SessionListener;
import com.caltadex.core.smart.SmartView;
import com.caltadex.core.validator.ValidatorHelper;
import com.sf.web.demo.DemoTokenHandler;
import com.sf.web.demo.DemoUser;
import com.sf.web.demo.index.service.DemoService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * /demo/user/*.do: every action is bound to SYS_ROLE_ADMIN, the query ones (list, load...) to
 * USER_BASE_ROLE too.
 */
@SmartComment("用户管理")
@SmartRoleAccessBind(assignRoleCode = "SYS_ROLE_ADMIN")
public class UserControl {

	private DemoService demoService;

	public void setDemoService(DemoService demoService) {
		this.demoService = demoService;
	}

	@SmartNoSecurityFilter
	@SmartComment("登录")
	public SmartView login(@SmartComment("用户名") String userName) {
		DemoUser user = DemoUser.byName(userName);
		if (null == user) {
			return SmartView.ERROR("unknown user");
		}
		// Any result other than Const.SUCCESS is itself the refusal text, sent back unchanged as
		// the error message.
		String allowed = UserLoginCache.checkAllowLogin(user.getId());
		if (!Const.SUCCESS.equals(allowed)) {
			return SmartView.ERROR(allowed);
		}
		// Setting the login type before SessionListener.login means the user object it receives
		// already reports a local login.
		user.localLogin();
		SessionListener.login(user.getId(), user);
		return SmartView.SUCCESS(user.getUserName());
	}

	@SmartNoSecurityFilter
	public SmartView issueToken(String userName) {
		// Any name is accepted here. An unknown name still gets a token, but it maps to a null
		// user when the token is later loaded through DemoUser.byName.
		return SmartView.SUCCESS(DemoTokenHandler.issue(userName));
	}

	@SmartNoSecurityFilter
	public SmartView tokenLogin(HttpServletRequest request) {
		if (new DemoTokenHandler().checkTokenValidAndLoginWhenValid(request)) {
			return SmartView.SUCCESS(UserLoginCache.currentUserName());
		}
		return SmartView.ERROR("invalid token");
	}

	@SmartNoSecurityFilter
	public SmartView logout(HttpSession session) {
		SessionListener.logout(session);
		return SmartView.SUCCESS();
	}

	public SmartView loadCurrent() {
		ISessionUser user = UserLoginCache.getCurrentUser(ISessionUser.class);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("userName", user.getUserName());
		data.put("loginType", user.loginType());
		data.put("sessions", SessionListener.sessionCounts());
		// userSessions is the size of the session collection kept for this one user's id. sessions
		// holds whatever SessionListener.sessionCounts returns.
		data.put("userSessions", SessionListener.userSessions(user.getId()).size());
		data.put("authList", UserLoginCache.authList());
		data.put("menus", UserLoginCache.loadCurrentUserAuthMenus());
		return SmartView.SUCCESS(data);
	}

	public SmartView listUsers(int pageIndex, int pageSize) {
		return SmartView.PAGEDATA(demoService.pageUsers(pageIndex, pageSize));
	}

	public SmartView saveUser(String userName, Integer age, Map<String, Object> extra) {
		// Validation runs before any insert. userName must be 1 to 16 letters or digits and age
		// must lie within 0 to 150, so "bob7" aged 30 passes, while an empty name or age 200 does
		// not.
		ValidatorHelper.create(userName, "userName").notNull().length(1, 16).alphaAndNumber().validat();
		ValidatorHelper.create(age, "age").range(0, 150).validat();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("userId", demoService.addUser(userName, age));
		data.put("extra", extra);
		// extra is returned unchanged next to the new row's id, with "saved" as the message.
		return SmartView.SUCCESS(data, "saved");
	}

	/**
	 * The method-level binding names SYS_ROLE_OPERATOR for this action, and the action also
	 * demands a password confirmation.
	 */
	@SmartRoleAccessBind(assignRoleCode = "SYS_ROLE_OPERATOR")
	@SmartPwdConfirmRequired
	public SmartView deleteUser(HttpServletRequest request, long userId) {
		// When the cache reports 1 for this servlet path, the client gets a PWD_CONFIRM view
		// carrying userId, and nothing is deleted. Only a call that passes this check reaches
		// removeUser, whose row count is returned.
		if (1 == UserLoginCache.checkPwdConfirmRequired(request.getServletPath())) {
			return SmartView.PWD_CONFIRM(userId);
		}
		return SmartView.SUCCESS(demoService.removeUser(userId));
	}

	@SmartComment("公告")
	public SmartView openNotice() {
		return SmartView.SUCCESS("notice");
	}
}
