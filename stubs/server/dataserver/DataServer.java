/*
 * Stand-in for the institution's data server, which can't be had here. It serves a data folder as
 * it is on disk (GET /330000/331000/331081/download.list.json and so on; a folder answers with its
 * names) and checks POST /login.go with the form username=...&password=... against an accounts
 * file of username=password lines, answering {"code":0} on success and {"code":1} otherwise.
 * Run: java stubs/server/dataserver/DataServer.java [port [data folder [accounts file]]]
 */
package dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

public class DataServer {
	public static HttpServer start(int port, File data, File accounts) throws IOException {
		File root = data.getCanonicalFile();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				if (exchange.getRequestURI().getPath().equals("/login.go")) login(exchange, accounts);
				else serve(exchange, root);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void serve(HttpExchange exchange, File root) throws IOException {
		File f = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
		if (!f.toPath().startsWith(root.toPath()) || !f.exists()) {
			exchange.sendResponseHeaders(404, -1);
		} else if (f.isDirectory()) {
			send(exchange, String.join("\n", f.list()).getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, Files.readAllBytes(f.toPath()));
		}
	}

	private static void login(HttpExchange exchange, File accounts) throws IOException {
		String user = null, password = null;
		String form = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).readLine();
		for (String pair : form == null ? new String[0] : form.split("&")) {
			String[] kv = pair.split("=", 2);
			String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
			if (kv[0].equals("username")) user = value;
			if (kv[0].equals("password")) password = value;
		}
		Properties known = new Properties();
		try (InputStream in = new FileInputStream(accounts)) {
			known.load(in);
		}
		boolean ok = user != null && password != null && password.equals(known.getProperty(user));
		send(exchange, ("{\"code\":" + (ok ? 0 : 1) + "}").getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
		File accounts = new File(args.length > 2 ? args[2] : "stubs/server/accounts.properties");
		start(port, data, accounts);
		System.out.println("data server on 127.0.0.1:" + port + " serving " + data);
	}
}
