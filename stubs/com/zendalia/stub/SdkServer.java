// A stand-in for the SDK's server (sign-in and a plain billing stand-in), which can't be had here.
// It keeps its users, tokens and orders in memory; the orders it creates stay unpaid.
// Tests start it on a free loopback port and point the SDK at it with the system property
// "zendalia.server" (see README).
package com.zendalia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class SdkServer {
	private final HttpServer server;
	private final Map<String, String> tokens = new ConcurrentHashMap<>(); // page token -> user id
	private final Map<String, String> orders = new ConcurrentHashMap<>(); // prepay_id -> state
	private final AtomicInteger users = new AtomicInteger();

	public SdkServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	// Issues a token of the caller's form (a Base64 one, say), as a login page would.
	public void issueToken(String token, String user) {
		tokens.put(token, user);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		form.putAll(form(exchange.getRequestURI().getRawQuery()));
		int status = 200;
		String answer;
		try {
			answer = answer(exchange.getRequestURI().getPath(), form);
			if (answer == null) {
				status = 404;
				answer = "not found";
			}
		} catch (JSONException | IllegalArgumentException e) {
			status = 400;
			answer = e.toString();
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", answer.startsWith("{") ? "application/json" : "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String answer(String path, Map<String, String> form) throws JSONException {
		switch (path) {
		case "/loginControllerAction/tologin.action":
			return new JSONObject().put("a", "1").put("b", address() + "/loginControllerAction/login.action").toString();
		case "/loginControllerAction/login.action": {
			// The login page: signs in the user saved last time, or a new one.
			String user = request(form).getJSONObject("e").getString("f");
			return tokenPage(user.equals("ZENDALIA") || user.equals("null") ? "u" + users.incrementAndGet() : user);
		}
		case "/loginControllerAction/toback.action":
			// The user centre: a signed-in user may switch to another account.
			return tokens.containsKey(request(form).getJSONObject("e").getString("t"))
					? tokenPage("u" + users.incrementAndGet()) : "<p>请重新登录</p>";
		case "/loginControllerAction/tologintoken.action": {
			String user = tokens.get(form.getOrDefault("token", ""));
			return user == null ? "{\"state\":\"0\"}"
					: new JSONObject().put("state", "1").put("token", "s-" + user + "-" + UUID.randomUUID()).toString();
		}
		case "/payControllerAction/topay.action": {
			JSONObject request = request(form);
			JSONObject pay = request.getJSONObject("b");
			return "<p>" + pay.getString("a") + " " + pay.getString("b") + " " + pay.getString("c") + "</p>"
					+ "<button onclick=\"AppContext.wxPay('" + request.getJSONObject("a").getString("c") + "')\">微信支付</button>";
		}
		case "/payControllerAction/unifiedorder.action":
			return order(form.getOrDefault("price", ""), form.getOrDefault("propsInfo", ""));
		case "/payControllerAction/prepay.action": {
			String state = orders.get(form.getOrDefault("prepay_id", ""));
			return state == null ? null : "<p>" + form.get("prepay_id") + " " + state + "</p>";
		}
		default:
			return null;
		}
	}

	private String order(String price, String propsInfo) throws JSONException {
		String problem = null;
		try {
			if (Integer.parseInt(price) <= 0) {
				problem = "price must be above 0";
			}
		} catch (NumberFormatException e) {
			problem = "price is not a number";
		}
		if (propsInfo.isEmpty()) {
			problem = "propsInfo is missing";
		}
		if (problem != null) {
			return new JSONObject().put("return_code", "FAIL").put("return_msg", problem).toString();
		}
		String prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
		orders.put(prepayId, "NOTPAY");
		return new JSONObject().put("return_code", "SUCCESS").put("result_code", "SUCCESS").put("prepay_id", prepayId)
				.put("prepay_url", address() + "/payControllerAction/prepay.action?prepay_id=" + prepayId).toString();
	}

	private String tokenPage(String user) {
		String token = UUID.randomUUID().toString();
		tokens.put(token, user);
		return "<button onclick=\"AppContext.token('" + token + "','" + user + "')\">" + user + "</button>";
	}

	// reqContent is Base64 of ASCII JSON.
	private static JSONObject request(Map<String, String> form) throws JSONException {
		return new JSONObject(new String(Base64.getDecoder().decode(form.getOrDefault("reqContent", "")), StandardCharsets.US_ASCII));
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body == null ? new String[0] : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
