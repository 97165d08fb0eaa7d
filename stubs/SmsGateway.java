/*
 * Stand-in for the SMS provider's HTTP gateway that com.fenmedor.util.tools.SMSUtils posts to.
 * The real gateway can't be reached here; this small replacement does its work on loopback:
 * it keeps a quota, records registered numbers and "delivers" messages by printing them.
 *
 *   java stubs/SmsGateway.java PORT QUOTA
 *
 * It accepts requests in proxy form (absolute URLs), so a JVM started with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT sends SMSUtils.main's fixed URLs here.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SmsGateway {

	private static int quota;
	private static int sent;
	private static final Set<String> registered = new LinkedHashSet<>();

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		quota = Integer.parseInt(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/STANDARD/SMS5H_URL.ASP", ex -> answer(ex, register(form(ex))));
		server.createContext("/STANDARD/SMS_URL.ASP", ex -> answer(ex, send(form(ex))));
		server.start();
		System.out.println("SMS gateway stand-in on 127.0.0.1:" + port + ", quota " + quota);
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static boolean has(Map<String, String> form, String... keys) {
		for (String k : keys) {
			String v = form.get(k);
			if (v == null || v.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	private static synchronized String register(Map<String, String> form) {
		if (!has(form, "rvg2c", "vw2a", "yhy", "dc2a", "vmove")) {
			return "-1";
		}
		registered.add(form.get("vmove"));
		return Integer.toString(quota);
	}

	private static synchronized String send(Map<String, String> form) {
		if (!has(form, "rvg2c", "vw2a", "yhy", "dc2a", "movetel", "sb")) {
			return "ERROR: missing field";
		}
		if (quota <= 0) {
			return "ERROR: quota is 0";
		}
		quota--;
		sent++;
		String kind = form.containsKey("wapurl") ? "push" : "sms";
		System.out.println("deliver " + kind + " #" + sent + " to " + form.get("movetel") + ": " + form.get("sb")
				+ (form.containsKey("wapurl") ? " <" + form.get("wapurl") + ">" : ""));
		return "OK," + sent;
	}

	private static void answer(HttpExchange ex, String text) throws IOException {
		byte[] out = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}
}
