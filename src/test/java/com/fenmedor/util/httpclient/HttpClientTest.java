/*
 * Exercises the HttpClient wrapper against an in-process JDK HTTP server on loopback. The handler
 * logs each request's method, decoded body and Cookie header, then answers with a numbered session
 * cookie and a numbered body. That lets the tests check status codes, bodies, and which session id
 * the client sends back. Each test gets a fresh server on a free port.
 */
package com.fenmedor.util.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fenmedor.util.httpclient.methods.GetMethod;
import com.fenmedor.util.httpclient.methods.PostMethod;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class HttpClientTest {

	private HttpServer server;
	private String base;
	/**
	 * Cookie header of each request in arrival order; null where the request carried none.
	 */
	private final List<String> cookies = new ArrayList<>();
	/**
	 * Method, a space and the URL-decoded body of each request; its size numbers the replies, so
	 * the first reply is "hello 1" with session s1.
	 */
	private final List<String> requests = new ArrayList<>();

	@BeforeEach
	void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(ex.getRequestMethod() + " " + URLDecoder.decode(body, StandardCharsets.UTF_8));
			cookies.add(ex.getRequestHeaders().getFirst("Cookie"));
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s" + requests.size() + "; Path=/");
			byte[] out = ("hello " + requests.size()).getBytes(StandardCharsets.UTF_8);
			// Only the path /missing answers 404; every other path gets 200 with the counted body.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	@Test
	void getReturnsStatusAndBodyAndKeepsTheSession() throws Exception {
		HttpClient client = new HttpClient();
		GetMethod get = new GetMethod(base + "/page");
		assertEquals(200, client.executeMethod(get));
		assertEquals("hello 1", new String(get.getResponseBodyAsByteArray(), StandardCharsets.UTF_8));
		assertEquals(200, client.executeMethod(get));
		assertEquals("hello 2", get.getResponseBodyAsString());
		assertEquals(404, client.executeMethod(new GetMethod(base + "/missing")));
		// The first request has no cookie, while the second and the 404 request both send s1. So
		// the client keeps the first session id even though the second response offered s2.
		assertNull(cookies.get(0));
		assertEquals("JSESSIONID=s1", cookies.get(1));
		assertEquals("JSESSIONID=s1", cookies.get(2));
		// A GET has an empty body, so only the method and the space are recorded.
		assertEquals("GET ", requests.get(0));
	}

	@Test
	void postSendsAFormAndSessionCanBeOff() throws Exception {
		HttpClient client = new HttpClient();
		client.setEnableSession(false);
		PostMethod post = new PostMethod(base + "/form");
		post.addParameter("name", "a b&c");
		assertEquals(200, client.executeMethod(post));
		assertEquals(200, client.executeMethod(post));
		assertEquals("POST name=a b&c", requests.get(0));
		// With sessions off, the second request carries no Cookie header although the first
		// response set one.
		assertNull(cookies.get(1));
	}

	@Test
	void refusedConnectionGivesZero() throws Exception {
		int port;
		// Binding an ephemeral port and closing the socket at once leaves a port with nothing
		// listening, so connections to it are refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = s.getLocalPort();
		}
		// A refused connection is reported as status 0 rather than as an exception, for GET and
		// POST alike.
		assertEquals(0, new HttpClient().executeMethod(new GetMethod("http://127.0.0.1:" + port + "/")));
		assertEquals(0, new HttpClient().executeMethod(new PostMethod("http://127.0.0.1:" + port + "/")));
	}
}
