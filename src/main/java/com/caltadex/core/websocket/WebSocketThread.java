/*
 * A single background thread runs all WebSocket work in order. Callers push WebSocketEntry items
 * onto a blocking queue, and run() takes them one at a time and dispatches by Type: removing
 * sessions, routing inbound text to a service, sending to one session, broadcasting to a service's
 * sessions, or sending to a list of sessions. Sessions are grouped by service name in a concurrent
 * map of queues; registerWebSocketSession adds to it, unregisterWebSocketSession removes from it,
 * and sendMessage refuses any session not found there. Pushed entries are only handled once the
 * thread has been started.
 */
package com.caltadex.core.websocket;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;

public class WebSocketThread extends Thread {
    private Logger logger = Logger.getLogger(WebSocketThread.class);
    /**
     * Services keyed by name, supplied by the constructor; this class only reads it.
     */
    private Map<String, WebSocketService> webSocketServices;
    /**
     * Per-service session queues, created on the first registration for a name and left in place
     * when they become empty.
     */
    private Map<String, ConcurrentLinkedQueue<WebSocketSession>> webSocketServiceSessions = new ConcurrentHashMap<String, ConcurrentLinkedQueue<WebSocketSession>>();
    /**
     * Selects the branch taken in handler; established does nothing and unknown only logs.
     */
    public enum Type {
        unknown, established, error, closed, recvive,message,broadCast,p2pmessage
    }

    /**
     * Created without a capacity, so put in push waits only if the queue reaches Integer.MAX_VALUE
     * entries.
     */
    private LinkedBlockingQueue<WebSocketEntry> messageQueue = new LinkedBlockingQueue<WebSocketEntry>();

    /**
     * The meaning of each field depends on type: object is a WebSocketSession for error, closed,
     * recvive and message, a service name for broadCast, and a List of sessions for p2pmessage.
     * payload carries the text, and topic is read only for broadCast.
     */
    public static class WebSocketEntry {
        public Type type;
        public Object object;
        public Object payload;
        public String topic;
    }

    /**
     * Compares the exact runtime class, so a subclass instance does not match its superclass.
     * Returns the first match in the map's iteration order, or null if none matches.
     */
    public WebSocketService findWebSocketService(Class<?> clazz) {
        for (String name : webSocketServices.keySet()) {
            if (clazz.equals(webSocketServices.get(name).getClass())) {
                return webSocketServices.get(name);
            }
        }
        return null;
    }

    /**
     * Unknown names are logged as errors and give null, which callers treat as "no service".
     */
    public WebSocketService findWebSocketService(String name) {
        WebSocketService webSocketService = webSocketServices.get(name);
        if (null == webSocketService) {
            logger.error("没有找到名称:" + name + "对应的WebSocketService.");
            return null;
        }
        return webSocketService;
    }

    /**
     * The service gets onSessionClose before the session is closed and dropped from its queue. An
     * empty service name returns early, so the session is not closed here and the final count is
     * not logged. Any exception is logged and the count is still logged.
     */
    public void unregisterWebSocketSession(WebSocketSession webSocketSession) {
        logger.debug("取消注册WebSocketSession:" + webSocketSession);
        String serviceName = WebSocketServiceManager.sessionServiceName(webSocketSession);
        String sessionId = webSocketSession.getId();
        WebSocketService webSocketService;
        try {
            webSocketService = findWebSocketService(serviceName);
            if (webSocketService == null) {
                logger.debug("WebSocketSession id==" + webSocketSession.getId() + " 没找到对应的Service,请检查连接方式");
            } else {
                webSocketService.onSessionClose(webSocketSession);
            }            
            if (serviceName.isEmpty()) {
                return;
            }
            // Closes the session before removing it from its queue.
            closeSession(webSocketSession);
            if(null!=webSocketServiceSessions.get(serviceName)) {
                webSocketServiceSessions.get(serviceName).remove(webSocketSession);
            }          
        } catch (Exception e) {
            logger.debug(String.format("移除WebSocketSession时异常:%s", e.getMessage()));
        }
        ConcurrentLinkedQueue<WebSocketSession> remainingSessions = webSocketServiceSessions.get(serviceName);
        logger.debug(String.format("Session:%s 断开后 WebSocketService:%s 拥有Session数量:%d", sessionId, serviceName,
                null == remainingSessions ? 0 : remainingSessions.size()));
    }

    /**
     * Sessions that carry no service name, or whose name matches no service, are closed at once
     * instead of being kept.
     */
    public void registerWebSocketSession(WebSocketSession webSocketSession) {
        String serviceName = WebSocketServiceManager.sessionServiceName(webSocketSession);
        if (serviceName.isEmpty()) {
            closeSession(webSocketSession);
            return;
        }
        WebSocketService webSocketService = findWebSocketService(serviceName);
        if(webSocketService ==null) {
            closeSession(webSocketSession);
            return;
        }        
        // Creates the queue for a service lazily, on its first session.
        if (null == webSocketServiceSessions.get(serviceName)) {
            webSocketServiceSessions.put(serviceName, new ConcurrentLinkedQueue<WebSocketSession>());
        }
        webSocketServiceSessions.get(serviceName).add(webSocketSession);
        // The session is added before onSessionOpen runs, so sendMessage already accepts it inside
        // that callback.
        webSocketService.onSessionOpen(webSocketSession);
        logger.debug(String.format("新增 Session:%s 链接后 WebSocketService:%s 拥有Session数量:%d", webSocketSession.getId(), serviceName,webSocketServiceSessions.get(serviceName).size()));

    }

    /**
     * Returns false if the session is not in its service's queue or if the send throws. This also
     * covers a service with no queue yet, where the null lookup throws and is caught. Closing is
     * left to callers, which unregister the session on false.
     */
    public boolean sendMessage(WebSocketSession session, TextMessage message) {
        boolean result = true;
        try {           
            if (!webSocketServiceSessions.get(WebSocketServiceManager.sessionServiceName(session)).contains(session)) {// 检查WebSocketSession是否存在
                logger.debug("WebSocketSession 已经不在 webSocketSessionIdServiceMap 中,发送拒绝!");
                return false;
            }
            session.sendMessage(message);
        } catch (Exception e) {
            logger.debug("WebSocketSession 已经关闭,向[" + session + "]发送消息失败:", e);
            logger.debug("[" + session + "]将被关闭");
            result = false;
        }
        return result;
    }

    public WebSocketThread(Map<String, WebSocketService> webSocketServices) {
        super("SmartWebSocketThread");
        this.webSocketServices = webSocketServices;
    }

    /**
     * websocket消息转发方法
     * 
     */
    private void handlerMessage(WebSocketSession session, String name, String topic, Object message) {
        // The service name is passed in rather than read from the session, because
        // handleTextMessage may have taken it from the message itself.
        logger.debug("session:" + session + " name:" + name + "接收到消息");
        WebSocketService webSocketService = findWebSocketService(name);        
        if (null == webSocketService) {
            logger.info("WebSocketSession id==" + session.getId() + " 建立链接时未指定Service名称,Session 找不到对应服务");         
            return;
        }
        logger.debug("webSocketChannel:" + session + "接收到消息");
        webSocketService.handleMessage(session, topic, message);
    }

    /**
     * A null entry is ignored. If put is interrupted, the entry is lost after logging.
     */
    public void push(WebSocketEntry entry) {
        if (entry == null) {
            logger.debug("entry is null");
            return;
        }
        logger.debug("push new entry,type:" + entry.type.name() + ",object:" + entry.object + ",payload:" + entry.payload + ",messageQueue size:" + messageQueue.size());
        try {
            messageQueue.put(entry);
            logger.debug("after push entry,messageQueue size:" + messageQueue.size());
        } catch (InterruptedException e) {
            logger.debug("put new entry to queue exception", e);
        }
    }

    @Override
    public void run() {
        logger.debug("WebSocketThread开始运行");
        WebSocketEntry entry;
        // The loop never ends. Interrupts and runtime exceptions from handler, such as a
        // ClassCastException from an entry with the wrong object type, are logged and the next
        // entry is taken.
        while (true) {
            try {
                entry = messageQueue.take();
                if (null == entry) {
                    logger.debug("WebSocketThread读取数据缓存区的数据为空");
                    continue;
                }
                // Adds one to count the entry just taken off the queue.
                logger.debug("WebSocketThread数据缓存区的数据个数为:" + (messageQueue.size() + 1));
                handler(entry);
            } catch (InterruptedException | RuntimeException e) {
                logger.error("WebSocketThread读取数据缓存区异常:", e);
            }
        }
    }

    /**
     * 处理控制类型信息
     * 
     * @param session
     * @param object
     */

    private void handleTextMessage(WebSocketSession session, Object object) {
        // Non-String payloads are dropped. unpackMessage returning null means the text could not
        // be parsed, and that message is dropped too.
        if (false == object instanceof String) {
            logger.debug("接收到WebSocketSession:" + session + " 消息 :" + object + "不是有效的字符串");
            return;
        }
        String message = (String) object;
        logger.debug("接收到WebSocketSession:" + session + " 消息 :" + message);
        WebSocketMessage wsMessage = WebSocketMessage.unpackMessage(message);
        if (null == wsMessage) {
            return;
        }
        // The session's own service name wins over the name in the message. For example, a session
        // bound to "chat" that sends a message naming "news" is routed to "chat".
        String name = WebSocketServiceManager.sessionServiceName(session);
        if (name.isEmpty()) {
            name = wsMessage.getName();
        }
        if (null == name || name.isEmpty()) { // 如果连接的时候没有指定名称，以消息为准进行查找，否则拒绝连接
            closeSession(session);
            return;
        }
        String topic = wsMessage.getTopic();
        Object msg = wsMessage.getMessage();
        handlerMessage(session, name, topic, msg);
    }

    /**
     * A failed send unregisters the session, which also closes it.
     */
    private void handlerSessionMessage(WebSocketSession session, String message) {
        if (false == sendMessage(session, new TextMessage(message))) {
            unregisterWebSocketSession(session);
        }
    }

    /**
     * A close failure is logged and not rethrown, so callers continue their cleanup.
     */
    private void closeSession(WebSocketSession session) {
        try {
            session.close();
        } catch (IOException e) {
            logger.info("关闭WebSocketSession:" + session.getId() + " 时异常", e);
        }
    }

    /**
     * With no sessions, only a log line is written. Otherwise the text is packed once with the
     * service name and topic and reused for every session. A null pack result sends nothing.
     */
    private void broadCast(String serviceName, String topic, Object message) {
        ConcurrentLinkedQueue<WebSocketSession> webSocketSessions = webSocketServiceSessions.get(serviceName);
        if (null != webSocketSessions && webSocketSessions.size() > 0) {
            logger.debug("[" + serviceName + "]发送广播消息,客户端个数:" + webSocketSessions.size());          
            String str = WebSocketMessage.packMessage(serviceName, topic, message);
            if (null == str) {
                return;
            }
            // Created only on the first failed send. Failed sessions are unregistered after the
            // loop, so every session in the queue gets a send attempt first.
            List<WebSocketSession> removeWebSocketSession = null;
            TextMessage outputMessage = new TextMessage(str);
            for (WebSocketSession webSocketSession : webSocketSessions) {
                if (false == sendMessage(webSocketSession, outputMessage)) {
                    if (null == removeWebSocketSession) {
                        removeWebSocketSession = new LinkedList<WebSocketSession>();
                    }
                    removeWebSocketSession.add(webSocketSession);
                }
            }
            if (null != removeWebSocketSession) {
                logger.debug("关闭异常的WebSocketSession");
                for (WebSocketSession webSocketSession : removeWebSocketSession) {
                    logger.debug("[" + webSocketSession + "]被关闭");                   
                    unregisterWebSocketSession(webSocketSession);
                }
            }
        } else {
            logger.debug("[" + serviceName + "]没有有效的客户端，不需要发送广播消息");
        }
    }
       
    /**
     * Unlike broadCast, the String is sent as-is without packMessage. The list elements are
     * assumed to be WebSocketSession; any other element throws ClassCastException, which run
     * catches.
     */
    private void handleIMessage(Object object, Object message) {// 已知WebSocketSession发送消息
        if (null == object) {
            logger.error("发送消息的对象为空");
            return;
        }
        if (null == message) {
            logger.error("发送的消息为空");
            return;
        }
        if (false == object instanceof List) {
            logger.error("发送消息的对象不是List对象");
            return;
        }
        if (false == message instanceof String) {
            logger.error("发送的消息对象不是String对象");
            return;
        }
        List<WebSocketSession> removeWebSocketSession = null;
        TextMessage outputMessage = new TextMessage((String) message);
        List<WebSocketSession> sessions = (List) object;
        for (WebSocketSession session : sessions) {
            if (false == sendMessage(session, outputMessage)) {
                if (null == removeWebSocketSession) {
                    removeWebSocketSession = new LinkedList<WebSocketSession>();
                }
                removeWebSocketSession.add(session);
            }
        }
        if (null != removeWebSocketSession) {
            logger.debug("关闭异常的WebSocketSession");
            for (WebSocketSession webSocketSession : removeWebSocketSession) {
                logger.debug("[" + webSocketSession + "]被关闭");
                unregisterWebSocketSession(webSocketSession);
            }
        }              
    }

    /**
     * error and closed are handled the same way. For message, a non-String payload throws
     * ClassCastException at the cast, which run logs.
     */
    private void handler(WebSocketEntry entry) {
        switch (entry.type) {
        case established:
            break;
        case error:
            logger.debug("处理error消息");
            unregisterWebSocketSession((WebSocketSession) entry.object);
            break;
        case closed:
            logger.debug("处理closed消息");
            unregisterWebSocketSession((WebSocketSession) entry.object);
            break;
        case recvive:
            logger.debug("处理控制消息");
            handleTextMessage((WebSocketSession) entry.object, entry.payload);
            break;
        case message:
            logger.debug("处理message消息");
            handlerSessionMessage((WebSocketSession) entry.object, (String) entry.payload);
            break;
        case broadCast:
            logger.debug("处理广播消息");
            broadCast((String) entry.object, entry.topic, entry.payload);
            break;
        case p2pmessage:
            logger.debug("处理imessage消息");
            handleIMessage(entry.object, entry.payload);
            break;
        case unknown:
            logger.error("WebSockt接收到无效的消息");
            break;
        default:
            logger.debug("默认使用控制消息类型处理数据");
            handleTextMessage((WebSocketSession) entry.object, entry.payload);
            break;
        }

    }

}
