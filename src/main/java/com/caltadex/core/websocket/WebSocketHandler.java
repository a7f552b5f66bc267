/*
 * Receives Spring's callbacks for text WebSocket connections and forwards each one (open,
 * transport error, close, incoming text) to the static WebSocketServiceManager, keeping no state
 * of its own.
 */
package com.caltadex.core.websocket;

import org.apache.log4j.Logger;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.socket.handler.TextWebSocketHandler;

public class WebSocketHandler extends TextWebSocketHandler {

	private Logger logger = Logger.getLogger(this.getClass());

	public void afterConnectionEstablished(WebSocketSession session) throws Exception {
		logger.debug("websocket afterConnectionEstablished");
		WebSocketServiceManager.afterConnectionEstablished(session);
	}

	@Override
	public void handleTransportError(WebSocketSession session, Throwable exception) throws Exception {
		logger.debug("websocket handleTransportError");
		WebSocketServiceManager.handleTransportError(session, exception);

		// The manager is told of the error first; the session is then closed only if it is still
		// open, so an already-closed session is not closed twice.
		if (session.isOpen()) {
			session.close();
		}
		
	}

	@Override
	public void afterConnectionClosed(WebSocketSession session, CloseStatus closeStatus) throws Exception {
		logger.debug("websocket afterConnectionClosed");
		WebSocketServiceManager.afterConnectionClosed(session, closeStatus);
	}

	@Override
	public boolean supportsPartialMessages() {
		// Returning false makes Spring hand over only complete text messages, so handleTextMessage
		// never sees fragments.
		return false;
	}

	@Override
	protected void handleTextMessage(WebSocketSession session, TextMessage message) throws Exception {
		logger.debug("handleTextMessage" + message.toString());
		WebSocketServiceManager.handleTextMessage(session, message);
	}
}
