/*
 * Static hub between the Spring callbacks and the services. Service classes are registered with
 * addWebSocketService, then start() instantiates one per name, creates and starts the single
 * WebSocketThread with the name-to-service map, and only then runs each service's own start hook.
 * Socket events and outgoing sends are each wrapped in a WebSocketEntry with a type, payload,
 * target object and topic, and handed to that thread with push. workThread stays null until start
 * runs and only broadCast checks for that, so start must precede any connection.
 */
package com.caltadex.core.websocket;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketSession;
import org.springframework.web.util.UriComponentsBuilder;

public class WebSocketServiceManager {

	/**
	 * Read only by start; classes added later are not instantiated unless start runs again.
	 */
	private static List<Class<?>> serviceClasses = new LinkedList<Class<?>>();

	private static Logger logger = Logger.getLogger(WebSocketServiceManager.class);

	/**
	 * Maps a WebSocket session id to the HTTP session id captured at handshake; filled on open and
	 * cleared on close.
	 */
	private static Map<String, String> webSocketSessionHttpSession = new ConcurrentHashMap<String, String>();

	private static WebSocketThread workThread = null;

	public static final String WEB_SOCKET_HTTP_SESSION_ID = "WEB_SOCKET_HTTP_SESSION_ID";
	
	/**
	 * Query parameter naming the service a client connects to, as in ?name=chat.
	 */
	static final String SERVICE_NAME_PARAMETER = "name";

	public static void addWebSocketService(Class<?> clazz) {
		serviceClasses.add(clazz);
	}

    public static String getHttpSession(WebSocketSession wsSession) {
        if(wsSession == null) {
            return null;
        }

        return webSocketSessionHttpSession.get(wsSession.getId());
    }

	/**
	 * 服务启动的是调用该方法
	 */
	public static void start() {
		logger.debug("开始启动WebSocketService");
		List<WebSocketService> webSocketServiceList = new LinkedList<WebSocketService>();
		Map<String, WebSocketService> webSocketServices = new ConcurrentHashMap<String, WebSocketService>();

		//创建所有的Service对象
		for (Class<?> clazz : serviceClasses) {
			try {
				// Each class needs an accessible no-argument constructor; a failure here is logged
				// and the class is skipped.
				WebSocketService webSocketService = (WebSocketService) clazz.newInstance();
				// On a duplicate name the first class registered wins and later instances are
				// discarded.
				if (null != webSocketServices.get(webSocketService.getName())) {
					logger.error("WebSocketService:" + webSocketService.getName() + "已经存在，不能重复创建.");
					continue;
				}
				logger.debug("创建WebSocketService:"+webSocketService.getName());
				webSocketServices.put(webSocketService.getName(), webSocketService);
				webSocketServiceList.add(webSocketService);
				
			} catch (InstantiationException | IllegalAccessException e) {
				
				logger.error("创建WebSocketService对象失败:", e);
			}
		}
		// The worker starts before the services' start hooks, so a service may already send from
		// its start.
		workThread = new WebSocketThread(webSocketServices);
		workThread.start();
		
		for(WebSocketService webSocketService:webSocketServiceList) {
			webSocketService.start();
		}
		
		logger.debug("完成启动WebSocketService");
	}

	protected static void afterConnectionEstablished(WebSocketSession session) throws Exception {

		logger.debug("WebSocketSession:" + session + "建立连接");

        // Set by WebSocketHandshakeInterceptor; absent when the handshake found no HTTP session.
        Object httpSessionId = session.getAttributes().get(WEB_SOCKET_HTTP_SESSION_ID);
        if(httpSessionId != null) {
            webSocketSessionHttpSession.put(session.getId(), String.valueOf(httpSessionId));
        }

		workThread.registerWebSocketSession(session);

	}

	protected static void handleTransportError(WebSocketSession session, Throwable exception) throws Exception {
		logger.debug("WebSocketSession:" + session + "错误:" + exception.toString());

		// For an error entry the exception is the payload and the session is the target object;
		// topic is unused.
		WebSocketThread.WebSocketEntry entry = new WebSocketThread.WebSocketEntry();
		entry.type = WebSocketThread.Type.error;
		entry.payload = exception;
		entry.object = session;
		entry.topic = null;

		workThread.push(entry);
	}

	protected static void afterConnectionClosed(WebSocketSession session, CloseStatus closeStatus) throws Exception {
		logger.debug("WebSocketSession:" + session + "关闭:" + closeStatus.toString());

        webSocketSessionHttpSession.remove(session.getId());

		workThread.unregisterWebSocketSession(session);
	}

	protected static void handleTextMessage(WebSocketSession session, TextMessage message) throws Exception {
		String strMessage = message.getPayload();
		logger.debug("接收到WebSocketSession:" + session + " 消息 :" + strMessage);

		WebSocketThread.WebSocketEntry entry = new WebSocketThread.WebSocketEntry();
		entry.type = WebSocketThread.Type.recvive;
		entry.payload = strMessage;
		entry.object = session;
		entry.topic = null;

		workThread.push(entry);
	}

	public static void broadCast(String serviceName, String topic, Object message) {

		if (workThread == null) {
			return;
		}

		// A blank service name drops the broadcast, as there is no service to address.
		if (serviceName == null || serviceName.trim().isEmpty()) {
			return;
		}
		WebSocketThread.WebSocketEntry entry = new WebSocketThread.WebSocketEntry();
		entry.type = WebSocketThread.Type.broadCast;
		entry.payload = message;
		entry.object = serviceName;
		entry.topic = topic;

		workThread.push(entry);
	}

	public static String sessionServiceName(WebSocketSession webSocketSession) {
		// A URI ending in ?name=chat gives "chat"; a missing or empty parameter logs a hint and
		// yields "".
		String name = UriComponentsBuilder.fromUri(webSocketSession.getUri()).build().getQueryParams().getFirst(SERVICE_NAME_PARAMETER);
		if (null != name && !name.isEmpty()) {
			return name;
		}
		logger.info("新建WebSocket链接时请指定Service名称,格式ws://host:port/smartMQ?"+SERVICE_NAME_PARAMETER+"=服务名称");
		return "";
	}

	public static void sendMessage(WebSocketSession session, String topic, Object message) {
		// The envelope is labelled with the service named in the session's own URI.
		String strMessage = WebSocketMessage.packMessage(sessionServiceName(session), topic, message);
		if (null == strMessage) {
			return;
		}
		sendMessage(session, strMessage);
	}

	protected static void sendMessage(WebSocketSession session, String message) {

		WebSocketThread.WebSocketEntry entry = new WebSocketThread.WebSocketEntry();
		entry.type = WebSocketThread.Type.message;
		entry.payload = message;
		entry.object = session;
		entry.topic = null;

		workThread.push(entry);
	}

	/**
	 * Unlike the single-session form, this queues one p2pmessage entry whose target is the whole
	 * list.
	 */
	protected static void sendMessage(List<WebSocketSession> sessions, String message) {

		WebSocketThread.WebSocketEntry entry = new WebSocketThread.WebSocketEntry();
		entry.type = WebSocketThread.Type.p2pmessage;
		entry.payload = message;
		entry.object = sessions;
		entry.topic = null;

		workThread.push(entry);
	}

}
