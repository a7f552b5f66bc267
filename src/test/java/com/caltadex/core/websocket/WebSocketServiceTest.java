/*
 * Opens WebSocket clients to the demo app's echo service with the JDK HttpClient and checks the
 * reply for each topic. The topics are a plain echo to the sender, a broadcast to all clients, a
 * point-to-point message, and a question that another client answers and the service routes back
 * by message id. Each Client queues incoming text frames and parses them as JSON maps on demand,
 * waiting up to five seconds, so tests read replies in arrival order.
 */
package com.caltadex.core.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sf.web.demo.DemoApp;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * WebSocket messaging: two clients of the example's echo service at
 * ws://localhost:port/smartMQ?name=echo.
 */
public class WebSocketServiceTest {

	private static class Client implements WebSocket.Listener {
		/**
		 * Frames arrive on HttpClient threads; the blocking queue hands them to the test thread.
		 */
		final BlockingQueue<String> received = new LinkedBlockingQueue<>();
		final WebSocket socket;

		Client() throws Exception {
			this("name=echo");
		}

		Client(String query) throws Exception {
			// join blocks until the handshake completes; the query selects the service, name=echo
			// by default.
			socket = HttpClient.newHttpClient().newWebSocketBuilder()
					.buildAsync(URI.create("ws://localhost:" + DemoApp.port() + "/smartMQ?" + query), this).join();
		}

		@Override
		public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
			received.add(data.toString());
			// request(1) asks for the next frame; without it the listener would stop receiving
			// after the first one.
			webSocket.request(1);
			return null;
		}

		void send(String topic, String msg) {
			// The frame is built by string concatenation, so msg must already be JSON, such as a
			// quoted string or an object.
			socket.sendText("{\"type\":\"recvive\",\"name\":\"echo\",\"topic\":\"" + topic + "\",\"msg\":" + msg + "}", true).join();
		}

		@SuppressWarnings("unchecked")
		Map<String, Object> next() throws Exception {
			String text = received.poll(5, TimeUnit.SECONDS);
			// null means nothing arrived within five seconds.
			return null == text ? null : new ObjectMapper().readValue(text, Map.class);
		}
	}

	@Test
	public void clientsReceiveEchoBroadcastPointToPointAndRoutedReplies() throws Exception {
		Client first = new Client();
		Client second = new Client();
		first.send("hi", "\"x\"");
		assertEquals(Map.of("type", "msg", "name", "echo", "topic", "hi", "msg", "x"), first.next());

		first.send("broadcast", "\"all\"");
		assertEquals("all", first.next().get("msg"));
		assertEquals("all", second.next().get("msg"));

		second.send("p2p", "\"me\"");
		assertEquals("me", second.next().get("msg"));

		first.send("ask", "\"q\"");
		// second receives the question with a _msgId added, and sends that id back in its reply so
		// the service routes the answer to first.
		String msgId = (String) second.next().get("_msgId");
		second.send("reply", "{\"_msgId\":\"" + msgId + "\",\"answer\":42}");
		Map<String, Object> reply = first.next();
		assertEquals(Map.of("_msgId", msgId, "answer", 42), reply.get("msg"));
		// No further frame reaches first within 300 ms, so the reply arrived only once.
		assertNull(first.received.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void otherQueryParametersAndABadFrameLeaveTheServiceWorking() throws Exception {
		// Extra query parameters around name do not stop the service from being chosen.
		Client client = new Client("v=2&name=echo&lang=en");
		// A frame with a numeric type brings no reply, since the first frame read afterwards is
		// the echo of y.
		client.socket.sendText("{\"type\":1,\"name\":\"echo\",\"topic\":\"hi\",\"msg\":\"x\"}", true).join();
		client.send("hi", "\"y\"");
		assertEquals(Map.of("type", "msg", "name", "echo", "topic", "hi", "msg", "y"), client.next());
	}
}
