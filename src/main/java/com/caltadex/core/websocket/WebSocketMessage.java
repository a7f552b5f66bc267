/*
 * Converts between JSON text and the envelope used on the socket: packMessage writes an object
 * with type "msg", name, topic, msg and an optional _msgId, and unpackMessage reads incoming JSON
 * into a WebSocketMessage. Both log and return null on failure, so callers must check for null.
 */
package com.caltadex.core.websocket;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class WebSocketMessage {

	private static Logger logger = Logger.getLogger(WebSocketMessage.class);

	private String type;
	private String name;
	private String topic;
	private Object msg;

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getTopic() {
		return topic;
	}

	public Object getMessage() {
		return msg;
	}

	/**
	 * Private, so instances come only from unpackMessage and have no setters.
	 */
	private WebSocketMessage() {

	}

	/**
	 * 打包JSON数据
	 * 
	 * @param name
	 *            服务名称
	 * @param topic
	 *            话题
	 * @param message
	 *            传输的数据
	 * @return
	 */
	public static String packMessage(String name, String topic, Object message) {
		return packMessage(name, topic, message, null);
	}

	/**
	 * 打包JSON数据
	 *
	 * @param name
	 *            服务名称
	 * @param topic
	 *            话题
	 * @param message
	 *            传输的数据
	 * @param msgId
	 *            客户端使用唯一的消息ID.可以有主动发送和发送回信的WebSocketSession之间建立联系
	 * @return
	 */
	public static String packMessage(String name, String topic, Object message, String msgId) {
		ObjectMapper objectMapper = new ObjectMapper();
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("type", "msg");
		map.put("name", name);
		// The three-argument form passes null here, so it emits no _msgId key; for example
		// packMessage("chat", "news", 5) yields only type, name, topic and msg, in HashMap order.
		if (msgId != null) {
			map.put("_msgId", msgId);
		}
		map.put("topic", topic);
		map.put("msg", message);

		Writer strWriter = new StringWriter();
		try {
			objectMapper.writeValue(strWriter, map);
		} catch (IOException e) {
			logger.error("[" + name + " " + topic + "]组装消息失败:", e);
			return null;
		}
		return strWriter.toString();
	}

	public static WebSocketMessage unpackMessage(String message) {
		WebSocketMessage wsMessage = null;
		try {
			ObjectMapper objectMapper = new ObjectMapper();
            @SuppressWarnings("unchecked")
            Map<String, Object> maps = objectMapper.readValue(message, Map.class);
			// JSON null, or an object with fewer than two keys such as {"msg":1}, is rejected;
			// text that is not a JSON object fails in readValue and is caught below.
			if (null == maps || maps.size() < 2) {
				logger.error("消息 :" + message + "格式错误.");
				return null;
			}

			wsMessage = new WebSocketMessage();
			wsMessage.type = (String) maps.get("type");
			wsMessage.name = (String) maps.get("name");
			// A missing topic becomes the string "null" here, while a missing name stays null.
			wsMessage.topic = String.valueOf(maps.get("topic"));
			wsMessage.msg = maps.get("msg");
			// An envelope without a type is treated as a received message rather than rejected.
			if (null == wsMessage.type) {
				wsMessage.type = WebSocketThread.Type.recvive.toString();
				logger.debug("消息 :" + message + "格式错误:消息没有type");
			}
		} catch (IOException e) {
			logger.error("读取消息异常:", e);
			return null;
		}

		return wsMessage;
	}

}
