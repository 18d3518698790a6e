/*
 * Stand-in for the property company's backend servers, written for this project from the app's
 * callers: plain JDK HTTP on 127.0.0.1. Port 8099 answers the app_* calls (routed by the last path
 * segment whatever the prefix, form or query parameters in, the URL-encoded UTF-8 text of a JSON
 * array out, see Backend); port 8080 serves pictures and the APK by the last path segment from
 * stubs/server/files and the uploads folder target/stub-uploads. Host names reach it through the
 * hosts file stubs/hosts given as -Djdk.net.hosts.file.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class BackendServer {

	private static boolean started;

	private BackendServer() {
	}

	/** Starts both ports for the project folder root; a second call in this JVM does nothing. */
	public static synchronized void start(File root) {
		if (started) {
			return;
		}
		try {
			final File dir = new File(root, "stubs/server");
			final File uploads = new File(root, "target/stub-uploads");
			uploads.mkdirs();
			InputStreamReader in = new InputStreamReader(new FileInputStream(new File(dir, "seed.json")),
					StandardCharsets.UTF_8);
			final Backend backend;
			try {
				backend = new Backend(JsonParser.parseReader(in).getAsJsonObject(), uploads);
			} finally {
				in.close();
			}
			ExecutorService pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "stub-backend");
					t.setDaemon(true);
					return t;
				}
			});
			InetAddress local = InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 });
			HttpServer api = HttpServer.create(new InetSocketAddress(local, 8099), 20);
			api.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					Map<String, String> p = new HashMap<String, String>();
					form(ex.getRequestURI().getRawQuery(), p);
					form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8), p);
					String name = last(ex.getRequestURI().getRawPath()).replaceAll("\\.do$", "");
					String[] shared = backend.shared(name, p);
					if (shared != null) {
						send(ex, 200, "text/html; charset=UTF-8", ("<html><head><meta charset=\"utf-8\"><title>"
								+ html(shared[0]) + "</title></head><body><h1>" + html(shared[0]) + "</h1><p>"
								+ html(shared[1].replaceAll("<[^>]*>", "")) + "</p></body></html>")
								.getBytes(StandardCharsets.UTF_8));
						return;
					}
					JsonArray arr = new JsonArray();
					try {
						arr.add(backend.call(name, p));
					} catch (RuntimeException e) {
						JsonObject r = new JsonObject();
						r.addProperty("STATUS", "0");
						r.addProperty("ERROR", "服务器错误: " + e);
						arr.add(r);
					}
					send(ex, 200, "text/plain; charset=UTF-8",
							URLEncoder.encode(arr.toString(), "UTF-8").getBytes(StandardCharsets.UTF_8));
				}
			});
			HttpServer pics = HttpServer.create(new InetSocketAddress(local, 8080), 20);
			pics.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					read(ex.getRequestBody());
					String name = last(ex.getRequestURI().getPath());
					File f = new File(uploads, name);
					if (!f.isFile()) {
						f = new File(dir, "files/" + name);
					}
					if (name.startsWith(".") || name.contains("/") || name.contains("\\") || !f.isFile()) {
						send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
						return;
					}
					send(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".apk")
							? "application/vnd.android.package-archive" : "image/jpeg", Files.readAllBytes(f.toPath()));
				}
			});
			api.setExecutor(pool);
			pics.setExecutor(pool);
			api.start();
			pics.start();
			started = true;
		} catch (IOException e) {
			throw new IllegalStateException("backend stand-in cannot start: " + e, e);
		}
	}

	/** Starts it for the project folder (argument, or the current folder) and keeps running. */
	public static void main(String[] args) throws InterruptedException {
		start(new File(args.length > 0 ? args[0] : "."));
		System.out.println("backend stand-in on 127.0.0.1:8099 and :8080");
		Thread.currentThread().join();
	}

	private static void form(String text, Map<String, String> p) throws IOException {
		if (text == null || text.equals("")) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (IllegalArgumentException e) {
				p.put(k, v);
			}
		}
	}

	private static String last(String path) {
		String s = path == null ? "" : path;
		while (s.endsWith("/")) {
			s = s.substring(0, s.length() - 1);
		}
		return s.substring(s.lastIndexOf('/') + 1);
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
