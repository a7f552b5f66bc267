/*
 * Runs during the WebSocket handshake to copy the id of an existing servlet HTTP session into the
 * new WebSocket session's attributes under WEB_SOCKET_HTTP_SESSION_ID.
 * WebSocketServiceManager.afterConnectionEstablished reads it from there to link the two sessions.
 * The handshake is accepted whether or not an HTTP session is found.
 */
package com.caltadex.core.websocket;

import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.http.server.ServletServerHttpRequest;
import org.springframework.web.socket.server.HandshakeInterceptor;

public class WebSocketHandshakeInterceptor implements HandshakeInterceptor {

	private Logger logger = Logger.getLogger(this.getClass());

	@Override
	public boolean beforeHandshake(ServerHttpRequest request, ServerHttpResponse response,
			org.springframework.web.socket.WebSocketHandler wsHandler, Map<String, Object> attributes) throws Exception {
		logger.debug("WebSocketHandshakeInterceptor beforeHandshake");
		HttpSession session = getSession(request);
		logger.debug("WebSocketHandshakeInterceptor after getSession from request.");
		// With no HTTP session, from a non-servlet request or a client that has none yet, the
		// attributes stay untouched and the connection proceeds unlinked.
		if (session != null) {
			logger.debug("WebSocketHandshakeInterceptor sessionId:" + session.getId() + " get success.now put to attributes");
			attributes.put(WebSocketServiceManager.WEB_SOCKET_HTTP_SESSION_ID, session.getId());
		}
		return true;
	}

	@Override
	public void afterHandshake(ServerHttpRequest request, ServerHttpResponse response,
                               org.springframework.web.socket.WebSocketHandler wsHandler, Exception exception) {
		logger.debug("WebSocketHandshakeInterceptor afterHandshake");
	}

	private HttpSession getSession(ServerHttpRequest request) {
		if (request instanceof ServletServerHttpRequest) {
			logger.debug("WebSocketHandshakeInterceptor request is instance of ServletServerHttpRequest," +
                    "before getSession from request.");
			ServletServerHttpRequest serverRequest = (ServletServerHttpRequest) request;
			// Passing false returns the existing session or null and never creates one, so the
			// handshake cannot start a new HTTP session.
			return serverRequest.getServletRequest().getSession(false);
		}
		logger.debug("WebSocketHandshakeInterceptor request is not instance of ServletServerHttpRequest," +
                "httpSession is null.");
		return null;
	}

}
