/*
 * Checks SMSUtils two ways. Its three request methods are pointed at an in-process HTTP server
 * that records each raw form body and answers with fixed text. Its main is run in a child JVM
 * against a stub gateway process reached through proxy settings, with the gateway's quota deciding
 * the outcome.
 */
package com.fenmedor.util.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmedor.testutil.Programs;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SMSUtilsTest {

	private HttpServer server;
	private final List<String> bodies = new ArrayList<>();
	private String url;

	@BeforeEach
	void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			// ISO-8859-1 maps each byte to one char, so the percent-encoded body is kept exactly
			// as sent.
			bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
			// The reply holds non-ASCII text, so the assertions show that SMSUtils hands it back
			// decoded as UTF-8.
			byte[] out = "OK,7 已送出".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		// The handler serves every path, so this path only has to form a valid URL.
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/STANDARD/SMS_URL.ASP";
	}

	@AfterEach
	void stop() {
		server.stop(0);
	}

	private Map<String, String> form(int i) {
		Map<String, String> m = new LinkedHashMap<>();
		// Splits on & and on the first = only, decoding values but not keys; Map.equals ignores
		// the insertion order.
		for (String pair : bodies.get(i).split("&")) {
			String[] kv = pair.split("=", 2);
			m.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		return m;
	}

	@Test
	void postsEachFormAndHandsBackTheAnswer() throws Exception {
		assertEquals("OK,7 已送出", SMSUtils.SMSE_SMS_Register(url, "S C", "acc", "uid", "p&w", "測試", "0001", "0912", 0));
		assertEquals("OK,7 已送出", SMSUtils.SMSE_SMS_SendSMS(url, "S C", "acc", "uid", "p&w", "0913", "簡訊 a+b", 0));
		assertEquals("OK,7 已送出", SMSUtils.SMSE_SMS_SendPush(url, "S C", "acc", "uid", "p&w", "0914", "推播", "http://h/x?a=1", 0));

		// The raw body pins field order and encoding: the space becomes +, & becomes %26, and the
		// Chinese text is percent-encoded UTF-8.
		assertEquals("vmove=0912&rvg2c=S+C&vw2a=acc&yhy=uid&dc2a=p%26w&at=%E6%B8%AC%E8%A9%A6&w1=0001", bodies.get(0));
		assertEquals(Map.of("vmove", "0912", "rvg2c", "S C", "vw2a", "acc", "yhy", "uid", "dc2a", "p&w", "at", "測試",
				"w1", "0001"), form(0));
		assertEquals(Map.of("movetel", "0913", "rvg2c", "S C", "vw2a", "acc", "yhy", "uid", "dc2a", "p&w",
				"sb", "簡訊 a+b"), form(1));
		assertEquals(Map.of("movetel", "0914", "rvg2c", "S C", "vw2a", "acc", "yhy", "uid", "dc2a", "p&w",
				"sb", "推播", "wapurl", "http://h/x?a=1"), form(2));
	}

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	private static String mainAgainstGateway(int quota) throws Exception {
		int port = freePort();
		// Starts the gateway source file with the java launcher, giving it the port and quota, and
		// sends its output to a log file under target.
		Process gw = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SmsGateway.java",
				Integer.toString(port), Integer.toString(quota)).redirectErrorStream(true)
				.redirectOutput(new File("target/sms-gateway.log")).start();
		try {
			// Polls a connection every 100 ms, up to 300 tries, so main runs only once the gateway
			// listens.
			for (int i = 0; i < 300; i++) {
				try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
					break;
				} catch (java.io.IOException e) {
					Thread.sleep(100);
				}
			}
			// The proxy properties aim the child's HTTP requests at the gateway's port, whatever
			// host main names.
			return Programs.run(null, List.of("-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + port),
					SMSUtils.class.getName()).out;
		} finally {
			// The gateway process is destroyed even when the run fails, so it is not left running.
			gw.destroy();
		}
	}

	@Test
	void mainRegistersSendsAndPushesThroughTheGateway() throws Exception {
		String out = mainAgainstGateway(5);
		// With quota 5 the register step reports the quota and the other two steps report OK.
		assertTrue(out.contains("Register msg:5"), out);
		assertTrue(out.contains("SendSMS msg:OK"), out);
		assertTrue(out.contains("Push msg:OK"), out);
		// With a quota of 0 main prints the quota error instead.
		assertTrue(mainAgainstGateway(0).contains("error. quota is 0!"));
	}
}
