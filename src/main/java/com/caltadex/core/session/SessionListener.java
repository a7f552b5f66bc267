/*
 * Tracks which request each thread is serving and which sessions hold a logged-in user.
 * requestInitialized and requestDestroyed bind and clear a thread-local request, which getLocale,
 * login and getUserObject(null) read. login puts the user object into the session and indexes it
 * in three static maps: session id to session, session id to user id, and user id to its session
 * ids in login order. forget removes one session from all three maps and runs from login, logout
 * and sessionDestroyed. Every change to the maps goes through the synchronized login and forget,
 * so the per-user lists stay in step with the other two maps.
 */
package com.caltadex.core.session;

import com.caltadex.core.smart.SmartHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.Logger;

/**
 * Registered in the app's web.xml. Keeps the request that the current thread serves, and the
 * sessions that hold a logged-in user, by session id and by user id (oldest first).
 */
public class SessionListener implements HttpSessionListener, ServletRequestListener {

	private static Logger logger = Logger.getLogger(SessionListener.class);

	/**
	 * Session attribute that holds the logged-in user object.
	 */
	public static final String SESSION_USER = "SMART_SESSION_USER";

	/**
	 * One slot per thread, set in requestInitialized and cleared in requestDestroyed, so a pooled
	 * thread does not keep a finished request.
	 */
	private static final ThreadLocal<HttpServletRequest> currentRequest = new ThreadLocal<HttpServletRequest>();

	private static Map<String, HttpSession> loginSessions = new ConcurrentHashMap<String, HttpSession>();
	private static Map<String, Integer> sessionUserIds = new ConcurrentHashMap<String, Integer>();
	/**
	 * The inner lists are plain ArrayLists and are only read or changed inside the synchronized
	 * login, forget and userSessions.
	 */
	private static Map<Integer, List<String>> userSessionIds = new ConcurrentHashMap<Integer, List<String>>();

	@Override
	public void requestInitialized(ServletRequestEvent sre) {
		if (sre.getServletRequest() instanceof HttpServletRequest) {
			currentRequest.set((HttpServletRequest) sre.getServletRequest());
		}
	}

	@Override
	public void requestDestroyed(ServletRequestEvent sre) {
		// Clearing here stops the next request handled on this pooled thread from seeing this one.
		currentRequest.remove();
	}

	@Override
	public void sessionCreated(HttpSessionEvent se) {
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent se) {
		// Dropping the id when a session ends keeps dead sessions out of the three maps.
		forget(se.getSession().getId());
	}

	/**
	 * Null outside a request.
	 */
	public static HttpServletRequest getHttpServletRequest() {
		return currentRequest.get();
	}

	public static Locale getLocale() {
		HttpServletRequest request = getHttpServletRequest();
		// Outside a request there is no client locale, so the JVM default is used.
		return null == request ? Locale.getDefault() : request.getLocale();
	}

	/**
	 * Keeps the user in the current request's session and records that session under userId.
	 */
	public static synchronized void login(Integer userId, Object user) {
		// Needs a current request: called outside one, getHttpServletRequest returns null and this
		// line throws NullPointerException. getSession(true) creates a session when none exists.
		HttpSession session = getHttpServletRequest().getSession(true);
		// Forgetting first means a second login on the same session moves it from the earlier user
		// id to this one, instead of listing it under both.
		forget(session.getId());
		session.setAttribute(SESSION_USER, user);
		loginSessions.put(session.getId(), session);
		sessionUserIds.put(session.getId(), userId);
		if (!userSessionIds.containsKey(userId)) {
			userSessionIds.put(userId, new ArrayList<String>());
		}
		// Appended last, so index 0 holds the user's oldest recorded session, which userAnySession
		// returns.
		userSessionIds.get(userId).add(session.getId());
		logger.info("用户:" + userId + " 登录,sessionId==" + session.getId());
	}

	/**
	 * With a null id, the current request's session is read.
	 */
	public static Object getUserObject(String sessionId) {
		HttpSession session;
		if (null == sessionId) {
			HttpServletRequest request = getHttpServletRequest();
			// getSession(false) reads without creating a session just for this lookup.
			session = null == request ? null : request.getSession(false);
		} else {
			// Only sessions recorded by login are found by id, and any other id gives null.
			session = loginSessions.get(sessionId);
		}
		return null == session ? null : session.getAttribute(SESSION_USER);
	}

	public static Integer sessionCounts() {
		return loginSessions.size();
	}

	public static synchronized List<HttpSession> userSessions(Integer userId) {
		List<HttpSession> sessions = new ArrayList<HttpSession>();
		List<String> ids = userSessionIds.get(userId);
		if (null != ids) {
			for (String id : ids) {
				sessions.add(loginSessions.get(id));
			}
		}
		return sessions;
	}

	public static HttpSession userAnySession(Integer userId) {
		List<HttpSession> sessions = userSessions(userId);
		// Returns the earliest-logged-in session still recorded, or null when the user has none.
		return sessions.isEmpty() ? null : sessions.get(0);
	}

	public static void logout(HttpSession session) {
		forget(session.getId());
		// invalidate also fires sessionDestroyed, which calls forget again. That second call
		// removes nothing. A session that is already invalid throws IllegalStateException, which
		// is only logged.
		try {
			session.invalidate();
		} catch (IllegalStateException e) {
			logger.debug("session:" + session.getId() + " 已失效");
		}
	}

	/**
	 * The pages of setting auth.login.pages, separated by ";" like auth.skip.urls.
	 */
	public static String[] loginPages() {
		// With auth.login.pages set to "/a.jsp;/b.jsp" the result is {"/a.jsp", "/b.jsp"}. With
		// the default "" the result is a one-element array holding "", which SessionSecurityFilter
		// checks before redirecting.
		return SmartHelper.getConfigResourceString("auth.login.pages", "").split(";");
	}

	private static synchronized void forget(String sessionId) {
		loginSessions.remove(sessionId);
		Integer userId = sessionUserIds.remove(sessionId);
		// The user's list is emptied but left in userSessionIds.
		if (null != userId && userSessionIds.containsKey(userId)) {
			userSessionIds.get(userId).remove(sessionId);
		}
	}
}
