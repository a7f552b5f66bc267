package com.sf.web.demo;

import com.caltadex.core.websocket.WebSocketService;
import com.caltadex.core.websocket.WebSocketServiceManager;

import java.util.Collections;

import org.springframework.web.socket.WebSocketSession;

/**
 * ws://host:port/smartMQ?name=echo. By topic: "broadcast" goes to every client, "p2p" back to the
 * sender alone, "ask" to every other client stamped with an _msgId, "reply" (a message that carries
 * that _msgId) to the client that asked; any other topic is echoed.
 */
public class EchoWebSocketService extends WebSocketService {

	public EchoWebSocketService() {
		super("echo");
	}

	@Override
	protected void onSessionOpen(WebSocketSession wsSession) {
		pushWebSocketSession(wsSession);
	}

	@Override
	protected void onSessionClose(WebSocketSession wsSession) {
		removeWebSocketSession(wsSession);
	}

	@Override
	protected void handleMessage(WebSocketSession wsSession, String topic, Object payload) {
		if ("broadcast".equals(topic)) {
			sendMessage(topic, payload);
		} else if ("p2p".equals(topic)) {
			sendMessage(Collections.singletonList(wsSession), topic, String.valueOf(payload));
		} else if ("ask".equals(topic)) {
			for (WebSocketSession other : wsIdSessionMap.values()) {
				if (!other.getId().equals(wsSession.getId())) {
					sendMessage(other, topic, payload, wsSession.getId());
				}
			}
		} else if ("reply".equals(topic)) {
			WebSocketSession asker = findWebSocketSessionByMsg(payload, true);
			if (null != asker) {
				sendMessage(asker, topic, payload);
			}
		} else {
			WebSocketServiceManager.sendMessage(wsSession, topic, payload);
		}
	}
}
