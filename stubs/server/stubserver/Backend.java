// The replacement for the app's backend: one small HTTP server on 127.0.0.1 that every request
// reaches through the proxy setting. It keeps its state in memory, filled from seed.json, and
// routes on the last two path segments of the request.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Backend {
	public interface Route {
		Object handle(Req r) throws Exception;
	}

	public static class Req {
		public final String path;
		public final Map<String, String> p = new HashMap<String, String>();
		public byte[] body;

		Req(String path) {
			this.path = path;
		}

		public String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		public int i(String k, int def) {
			try {
				return Integer.parseInt(s(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	public final HttpServer http;
	public final int port;
	public final JSONObject seed;
	public final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
	public final Map<String, JSONObject> users = new ConcurrentHashMap<String, JSONObject>();
	/** Posts (StarPoint-shaped), newest first; comments by post id; notices (each with "to", the uid it is for). */
	public final java.util.List<JSONObject> posts = new java.util.concurrent.CopyOnWriteArrayList<JSONObject>();
	public final Map<String, java.util.List<JSONObject>> comments = new ConcurrentHashMap<String, java.util.List<JSONObject>>();
	public final java.util.List<JSONObject> notices = new java.util.concurrent.CopyOnWriteArrayList<JSONObject>();
	public final java.util.Set<String> openedNotices = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	public final AtomicInteger ids = new AtomicInteger(1000);

	public Backend() throws Exception {
		seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()), "UTF-8"));
		JSONArray us = seed.getJSONArray("users");
		for (int i = 0; i < us.length(); i++) {
			JSONObject u = us.getJSONObject(i);
			users.put(u.getString("uid"), u);
		}
		JSONArray ps = seed.optJSONArray("posts");
		for (int i = 0; ps != null && i < ps.length(); i++)
			posts.add(ps.getJSONObject(i));
		files.put("/face/default.png", png(0xb0c4de));
		placeholders(seed);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		http.start();
		port = http.getAddress().getPort();
		Routes.all(this);
	}

	/** Points the JVM's proxy setting, which the app reads, at this server. */
	public Backend asProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public String newId() {
		return String.valueOf(ids.incrementAndGet());
	}

	/** The user whose uid and token match, or null. */
	public JSONObject auth(Req r) {
		JSONObject u = users.get(r.s("uid"));
		return u != null && u.optString("token").equals(r.s("token")) ? u : null;
	}

	/** The path of the file uploaded as the mid (/up/{mid}.{suffix}), or null. */
	public String upload(String mid) {
		for (String k : files.keySet())
			if (k.startsWith("/up/" + mid + "."))
				return k;
		return null;
	}

	/** A small solid placeholder picture, as PNG bytes. */
	public static byte[] png(int rgb) {
		return png(rgb, 64, 64);
	}

	/** A solid placeholder picture of the given size, as PNG bytes. */
	static byte[] png(int rgb, int width, int height) {
		try {
			java.awt.image.BufferedImage im = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = im.getGraphics();
			g.setColor(new java.awt.Color(rgb));
			g.fillRect(0, 0, width, height);
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			javax.imageio.ImageIO.write(im, "png", out);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Serves a plain placeholder picture at the path of each picture address in the seed, of the size the seed gives beside it. */
	private void placeholders(Object o) throws Exception {
		JSONObject sized = o instanceof JSONObject && ((JSONObject) o).has("width") ? (JSONObject) o : null;
		if (sized != null && sized.optString("url").matches("http://[^/]+/.+\\.(png|jpg)"))
			files.putIfAbsent(new java.net.URL(sized.getString("url")).getPath(), png(0xa0b8d0 ^ (sized.getString("url").hashCode() & 0x1f1f1f), sized.getInt("width"), sized.getInt("height")));
		if (o instanceof JSONObject)
			for (java.util.Iterator<String> k = ((JSONObject) o).keys(); k.hasNext();)
				placeholders(((JSONObject) o).get(k.next()));
		else if (o instanceof JSONArray)
			for (int i = 0; i < ((JSONArray) o).length(); i++)
				placeholders(((JSONArray) o).get(i));
		else if (o instanceof String && ((String) o).matches("http://[^/]+/.+\\.(png|jpg)"))
			files.putIfAbsent(new java.net.URL((String) o).getPath(), png(0xa0b8d0 ^ (o.hashCode() & 0x1f1f1f)));
	}

	/** A user as others see it: without the token and device id. */
	public static JSONObject pub(JSONObject u) throws Exception {
		JSONObject c = new JSONObject(u.toString());
		c.remove("token");
		c.remove("imsi");
		return c;
	}

	/** The user's own record as a login gives it back: with whether the user has checked in today. */
	public static JSONObject own(JSONObject u) throws Exception {
		return new JSONObject(u.toString()).put("loved", java.time.LocalDate.now().toString().equals(u.optString("signDay")));
	}

	/** A user in the shape UserInfo.fillThis reads (and ShowUserInfo's headface), or null. */
	public JSONObject userInfo(String uid) throws Exception {
		JSONObject u = users.get(uid);
		if (u == null)
			return null;
		JSONObject c = pub(u);
		return c.put("headFace", u.optString("headface"));
	}

	public static JSONObject ok(Object attachment) throws Exception {
		return new JSONObject().put("status", 200).put("attachment", attachment);
	}

	public static JSONObject fail(int status, String message) throws Exception {
		return new JSONObject().put("status", status).put("message", message);
	}

	private void serve(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			Req r = new Req(path);
			parse(r.p, ex.getRequestURI().getRawQuery());
			r.body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null || type.startsWith("application/x-www-form-urlencoded"))
				parse(r.p, new String(r.body, "UTF-8"));
			byte[] file = files.get(path);
			// the picture service's sized address /c/{mid}_{width}_{height}_{type}_{quality}.{suffix}: that mid's picture (seed /{mid}-…, upload /up/{mid}.…)
			if (file == null && path.matches("/c/\\d+_.*"))
				for (Map.Entry<String, byte[]> f : files.entrySet())
					if (f.getKey().matches("/(up/)?" + path.substring(3, path.indexOf('_')) + "[-.].*"))
						file = f.getValue();
			Route route = routes.get(key(path));
			if (file != null) {
				send(ex, 200, file);
			} else if (route != null) {
				Object reply;
				synchronized (this) {
					reply = route.handle(r);
				}
				send(ex, 200, String.valueOf(reply).getBytes("UTF-8"));
			} else {
				send(ex, 404, new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, new byte[0]);
			} catch (Exception ignored) {
			}
		}
	}

	static String key(String path) {
		String[] seg = path.split("/");
		return seg.length < 2 ? path : seg[seg.length - 2] + "/" + seg[seg.length - 1];
	}

	static void parse(Map<String, String> into, String q) throws Exception {
		if (q == null || q.isEmpty())
			return;
		for (String kv : q.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				into.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws Exception {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		}
		ex.close();
	}
}
