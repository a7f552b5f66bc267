/*
 * Abstract base for named publish-subscribe services: subclasses supply the session open, close
 * and message hooks, and the sendMessage variants pack outgoing data and hand it to
 * WebSocketServiceManager, either as a broadcast by service name or addressed to given sessions.
 * Two static maps are shared by every subclass: one from WebSocket session id to session, filled
 * through pushWebSocketSession, and one from a generated message id to the session that asked for
 * the send. A reply that echoes _msgId can then be routed back through findWebSocketSessionByMsg.
 */
package com.caltadex.core.websocket;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.springframework.web.socket.WebSocketSession;

/**
 * 消息服务 ，，这里实现一个发布订阅的消息模式
 * 
 */
public abstract class WebSocketService {

    private static Logger logger = Logger.getLogger(WebSocketService.class);

    protected static ConcurrentHashMap<String, WebSocketSession> wsIdSessionMap = new ConcurrentHashMap<String, WebSocketSession>();

    /**
     * Entries are added by the four-argument sendMessage and removed only by
     * findWebSocketSessionByMsg with removeOnFind true.
     */
    protected static ConcurrentHashMap<String, WebSocketSession> msgIdWithSenderSessionMap = new ConcurrentHashMap<String, WebSocketSession>();

    private String name;

    private static ObjectMapper objectMapper;

    static {
        objectMapper = new ObjectMapper();
        // Only getMapByJson and getBeanByJson use this mapper; packMessage builds its own, so this
        // date pattern does not apply to outgoing envelopes.
        objectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
    }

    protected String getName() {
        return this.name;
    }

    /**
     * The name is the key start() uses to reject a second service of the same name, and the
     * address broadcasts are routed by.
     */
    protected WebSocketService(String name) {
        this.name = name;
    }

    /**
     * Hook run by WebSocketServiceManager.start after the worker thread has started; empty by
     * default.
     */
    protected void start() {

    }

    /**
     * 当有新的WebSocket的连接建立时该方法会被调用
     * 
     * @param wsSession
     */
    protected abstract void onSessionOpen(WebSocketSession wsSession);

    /**
     * 当有WebSocket的连接关闭时该方法会被调用
     * 
     * @param wsSession
     */
    protected abstract void onSessionClose(WebSocketSession wsSession);

    /**
     * 当收到发布的消息时，该方法会被调用
     * 
     * @param wsSession
     * @param topic
     *            消息的话题
     * @param payload
     *            消息的内容
     */
    protected abstract void handleMessage(WebSocketSession wsSession, String topic, Object payload);

    /**
     * 发布消息
     * 
     * @param topic
     *            消息的话题
     * @param message
     *            消息的内容
     */
    public void sendMessage(String topic, Object message) {
        // Queued as a broadcast under this service's name; it is dropped if the manager has not
        // started.
        WebSocketServiceManager.broadCast(this.name, topic, message);
    }

    /**
     * P2P模式发布消息
     * 
     * @param wsSessions
     * @param topic
     *            消息的话题
     * @param message
     *            消息的内容
     */
    public void sendMessage(List<WebSocketSession> wsSessions, String topic, String message) {

        String strMessage = WebSocketMessage.packMessage(this.name, topic, message);
        if (null == strMessage) {
            return;
        }
        WebSocketServiceManager.sendMessage(wsSessions, strMessage);
    }

    public void pushWebSocketSession(WebSocketSession webSocketSession) {
        if (wsIdSessionMap.containsKey(webSocketSession.getId())) {
            wsIdSessionMap.remove(webSocketSession.getId());
        }
        wsIdSessionMap.put(webSocketSession.getId(), webSocketSession);
    }

    public void removeWebSocketSession(WebSocketSession webSocketSession) {
        wsIdSessionMap.remove(webSocketSession.getId());
    }

    public WebSocketSession getWebSocketSession(String sessionId) {
        return wsIdSessionMap.get(sessionId);
    }

    public void sendMessage(WebSocketSession wsSession, String topic, Object message) {
        sendMessage(wsSession, topic, message, null);
    }

    /**
     * @param senderSessionId
     *            消息接收后返回消息会优先发送到这个WebSocketSession
     */
    public void sendMessage(WebSocketSession wsSession, String topic, Object message, String senderSessionId) {
        // The sender must have been registered through pushWebSocketSession; otherwise no link is
        // stored, though the message still goes out with a _msgId.
        WebSocketSession senderSession = (senderSessionId == null ? null : wsIdSessionMap.get(senderSessionId));

        // A fresh id per send is written into the envelope as _msgId, so a client reply carrying
        // it can be matched to senderSession.
        String msgId = UUID.randomUUID().toString();
        if (senderSession != null) {
            msgIdWithSenderSessionMap.put(msgId, senderSession);
        }
        String strMessage = WebSocketMessage.packMessage(this.name, topic, message, msgId);
        if (null == strMessage) {
            return;
        }
        WebSocketServiceManager.sendMessage(wsSession, strMessage);
    }

    public WebSocketSession findWebSocketSessionByMsg(Object message, boolean removeOnFind) {
        try {
            // A null, non-map or non-JSON payload makes parseMessage return null; the resulting
            // exception is caught below, so the result is null.
            Map<String, Object> messageMap = parseMessage(message);
            Object msgId = messageMap.get("_msgId");
            if (msgId == null) {
                return null;
            }
            WebSocketSession webSocketSession = msgIdWithSenderSessionMap.get(String.valueOf(msgId));
            if (webSocketSession == null) {
                logger.warn("收到消息包括了 _msgId 字段:" + msgId + " zai  wsIdSessionMap中找不到 对应的WebSocketSession");
            } else if (removeOnFind) {
                msgIdWithSenderSessionMap.remove(String.valueOf(msgId));
            }
            return webSocketSession;
        } catch (Exception e) {
            return null;
        }
    }

    public Map<String, Object> parseMessage(Object message) throws Exception {
        if (message == null) {
            return null;
        }

        Map<String, Object> m = null;
        try {
            // Only strings beginning with "{" are parsed, so leading whitespace, a JSON array or
            // any other type yields null.
            if (message instanceof String && ((String) message).startsWith("{")) {
                m = this.getMapByJson(String.valueOf(message));
            } else if (message instanceof Map) {
                m = (Map<String, Object>)message;
            }
        } catch (Exception e) {
            throw e;
        }

        return m;
    }

    public Map<String, Object> getMapByJson(String jsonStr) {
        // Null or empty input parses as an empty object; on a parse error the stack trace is
        // printed and the empty map is returned.
        if (jsonStr == null || jsonStr.isEmpty()) {
            jsonStr = "{}";
        }

        Map<String, Object> requestMap = new HashMap<String, Object>();
        try {
            requestMap = objectMapper.readValue(jsonStr, new TypeReference<HashMap<String, Object>>(){});
        } catch (IOException e) {
            e.printStackTrace();
        }

        return requestMap;
    }

    public <T> T getBeanByJson(String jsonStr, Class<T> classOfT) throws Exception {
        try {
            return objectMapper.readValue(jsonStr, classOfT);
        } catch (Exception e) {
            throw e;
        }
    }
}
