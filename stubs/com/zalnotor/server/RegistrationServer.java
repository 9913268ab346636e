package com.zalnotor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small working replacement for the app's server, which can't be had here: it takes the push
 * registrations that HttpUtils.saveGMCKey posts (regId and apk) on this machine and records
 * them. Point the app at it with the system property com.ar.hi.server set to getUrl().
 */
public class RegistrationServer {

	private final HttpServer server;
	private final List<Map<String, String>> registrations = new ArrayList<Map<String, String>>();

	public RegistrationServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/register", this::register);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/register";
	}

	public synchronized List<Map<String, String>> getRegistrations() {
		return new ArrayList<Map<String, String>>(registrations);
	}

	private void register(HttpExchange exchange) throws IOException {
		int status = 405;
		if ("POST".equals(exchange.getRequestMethod())) {
			Map<String, String> fields = new LinkedHashMap<String, String>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
							URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
				}
			}
			status = fields.containsKey("regId") ? 200 : 400;
			if (status == 200) {
				synchronized (this) {
					registrations.add(fields);
				}
				System.out.println("Registered " + fields);
			}
		}
		byte[] answer = (status == 200 ? "OK" : "Bad request").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	/** Runs the server until it is stopped, printing each registration it records. */
	public static void main(String[] args) throws Exception {
		RegistrationServer registrationServer = new RegistrationServer();
		registrationServer.start();
		System.out.println("Listening at " + registrationServer.getUrl());
		Thread.currentThread().join();
	}
}
