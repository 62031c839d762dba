package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/** Publishing (fan hall, photos, news), uploads over a raw socket, sharing and the splash picture. */
class PublishRoutes {
	static final long MAX_UPLOAD = 20 << 20;

	static void register(final Backend b) {
		try {
			register0(b);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void register0(final Backend b) throws Exception {
		final Map<String, JSONObject> media = new HashMap<String, JSONObject>(), pending = new HashMap<String, JSONObject>();
		final Map<String, String> byMd5 = new HashMap<String, String>();
		final ServerSocket ss = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			while (true)
				try (Socket s = ss.accept()) {
					DataInputStream in = new DataInputStream(s.getInputStream());
					String[] h = readLine(in).split(" ");
					byte[] data = new byte[Integer.parseInt(h[2])];
					in.readFully(data);
					JSONObject reply;
					synchronized (b) {
						JSONObject up = pending.remove(h[0]);
						reply = up == null || Long.parseLong(h[1]) != 0 ? Backend.fail(404, "no upload")
								: Backend.ok(new JSONObject().put("mid", store(b, media, byMd5, up, data)));
					}
					OutputStream out = s.getOutputStream();
					out.write(reply.toString().getBytes("UTF-8"));
					out.flush();
				} catch (Exception e) {
					e.printStackTrace();
				}
		});
		t.setDaemon(true);
		t.start();

		b.routes.put("apiv2/allinone.json", r -> {
			if (b.auth(r) == null)
				return Backend.fail(401, "login");
			String known = byMd5.get(r.s("md5"));
			if (known != null)
				return new JSONObject().put("status", 1).put("attachment", new JSONObject().put("mid", known));
			if (r.i("size", 0) <= 0)
				return Backend.fail(-3, "empty");
			if (r.i("size", 0) > MAX_UPLOAD)
				return Backend.fail(5, "no space");
			String upid = b.newId();
			pending.put(upid, new JSONObject().put("md5", r.s("md5")).put("suffix", r.s("suffix")));
			return Backend.ok(new JSONObject().put("ip", "127.0.0.1").put("port", ss.getLocalPort()).put("upid", upid));
		});
		Backend.Route publish = r -> {
			JSONObject u = b.auth(r);
			if (u == null)
				return Backend.fail(401, "login");
			String title = r.s("title").trim();
			if (title.isEmpty())
				return Backend.fail(400, "title");
			JSONArray photos = new JSONArray(), voices = new JSONArray();
			for (String m : r.s("mids").split(","))
				if (!m.isEmpty() && !m.equals("0")) {
					if (!media.containsKey(m))
						return Backend.fail(404, "no media " + m);
					photos.put(media.get(m));
				}
			for (String m : r.s("mymids").split(","))
				if (media.containsKey(m))
					voices.put(new JSONObject().put("times", 0).put("mediaDetail", media.get(m)));
			JSONObject p = post(b, r, u, title, "", photos).put("myVoices", voices).put("ftagid", r.i("ftagid", 0)).put("type", 2);
			p.getJSONArray("tags").put("\u996d\u5802");
			b.posts.add(0, p);
			return Backend.ok(new JSONObject().put("id", p.getInt("id")).put("score", 0));
		};
		b.routes.put("istarline/savesp.json", publish);
		Backend.Route news = r -> {
			JSONObject u = b.auth(r);
			if (u == null)
				return Backend.fail(401, "login");
			boolean admin = r.path.contains("imanager");
			if (admin && !hasRight(u, 103))
				return Backend.fail(450, "no right");
			if (r.s("title").trim().isEmpty() || r.s("story").trim().isEmpty())
				return Backend.fail(400, "title");
			JSONArray photos = new JSONArray();
			for (String m : r.s("pmids").split(","))
				if (media.containsKey(m))
					photos.put(media.get(m));
			JSONObject p = post(b, r, u, r.s("title").trim(), r.s("story"), photos).put("review", admin ? 0 : 1);
			for (String tg : (r.s("tags").isEmpty() ? "\u65b0\u95fb" : r.s("tags")).split(","))
				p.getJSONArray("tags").put(tg);
			b.posts.add(0, p);
			return Backend.ok(new JSONObject().put("id", p.getInt("id")));
		};
		b.routes.put("istarline/pubsavesp.json", news);
		b.routes.put("starline/savesp.json", news);
		b.routes.put("star/init.json", r -> { // the splash the admins set: res "10" for phones, "11" for pads
			JSONObject set = b.seed.getJSONObject("square").optJSONObject("splash");
			JSONArray res = new JSONArray();
			for (int i = 0; set != null && i < 2; i++) {
				JSONObject m = media.get(set.optString(i == 0 ? "phonemid" : "padmid"));
				if (m != null)
					res.put(new JSONObject().put("imageId", 10 + i).put("version", set.getInt("version"))
							.put("imageValue", m.getJSONObject("mtypeFormat").getJSONObject("300-0").getString("url")));
			}
			return Backend.ok(new JSONObject().put("splashs", res));
		});
		// Shared with the users' routes, which take these over where they are registered.
	}

	static boolean hasRight(JSONObject u, int right) {
		JSONArray f = u.optJSONArray("fcodes");
		for (int i = 0; f != null && i < f.length(); i++)
			if (f.optInt(i) == right)
				return true;
		return false;
	}

	static JSONObject post(Backend b, Backend.Req r, JSONObject u, String title, String content, JSONArray photos) throws Exception {
		return new JSONObject().put("id", Integer.parseInt(b.newId())).put("title", title).put("content", content)
				.put("sid", r.i("sid", 0)).put("spDate", System.currentTimeMillis()).put("mtype", photos.length() > 0 ? 300 : 0)
				.put("upCount", 0).put("downCount", 0).put("viewCount", 0).put("commentCount", 0).put("tags", new JSONArray())
				.put("photos", photos).put("videos", new JSONArray()).put("musics", new JSONArray()).put("myVoices", new JSONArray())
				.put("user", b.userInfo(u.getString("uid")));
	}

	/** Keeps the bytes under their own URL and returns the new mid; a picture's renditions all name that URL. */
	static String store(Backend b, Map<String, JSONObject> media, Map<String, String> byMd5, JSONObject up, byte[] data) throws Exception {
		String mid = b.newId(), path = "/up/" + mid + "." + (up.optString("suffix").isEmpty() ? "jpg" : up.optString("suffix"));
		b.files.put(path, data);
		int w = 0, h = 0;
		java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new ByteArrayInputStream(data));
		if (img != null) {
			w = img.getWidth();
			h = img.getHeight();
		}
		JSONObject pic = new JSONObject().put("url", "http://img.cdn.example" + path).put("width", w).put("height", h).put("size", data.length);
		JSONObject fmt = new JSONObject();
		for (String k : new String[] { "300-0", "300-150", "300-200", "300-250", "300-300", "300-350", "300-550", "400-100", "400-300" })
			fmt.put(k, pic);
		media.put(mid, new JSONObject().put("mid", mid).put("suffix", up.optString("suffix")).put("likeCount", 0).put("commentCount", 0).put("mtypeFormat", fmt));
		byMd5.put(up.getString("md5"), mid);
		return mid;
	}

	static String readLine(DataInputStream in) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int c; (c = in.read()) != '\n' && c >= 0;)
			sb.append((char) c);
		return sb.toString();
	}
}
