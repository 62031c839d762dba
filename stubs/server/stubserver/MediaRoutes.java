package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/** Voice comments' media (their length in seconds read from the recording), and paid media downloads: the seed's videos and songs (shown on their post), their prices, purchase and history, and a file host that honours Range. */
class MediaRoutes {
	static final Map<Integer, Integer> PRICE = new HashMap<Integer, Integer>();

	/** AMR-NB speech bytes by the frame type in a frame's header (RFC 4867): types 0-7 are the modes, 8-11 silence, 15 no data. */
	static final int[] AMR = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0 };

	/** A recording's length in whole seconds, as the phone's recorder writes it: a 3GP file whose mdat box holds AMR-NB frames of 20 ms, each a header byte and its mode's speech bytes. */
	static int seconds(byte[] f) {
		int frames = 0;
		for (int at = 0, len; at + 8 <= f.length; at += len) {
			len = java.nio.ByteBuffer.wrap(f, at, 4).getInt();
			len = len == 0 ? f.length - at : len;
			if (len < 8)
				break;
			if (new String(f, at + 4, 4, java.nio.charset.StandardCharsets.US_ASCII).equals("mdat"))
				for (int i = at + 8; i < Math.min(f.length, at + len); i += 1 + AMR[f[i] >> 3 & 15])
					frames++;
		}
		return frames * 20 / 1000;
	}

	static void register(final Backend b) {
		PRICE.put(402, 5);
		PRICE.put(403, 2);
		PRICE.put(404, 3);
		final Map<String, JSONObject> media = new HashMap<String, JSONObject>();
		final Map<String, List<JSONObject>> bought = new HashMap<String, List<JSONObject>>();
		JSONArray vs = b.seed.optJSONArray("videos");
		try {
			for (int i = 0; vs != null && i < vs.length(); i++) {
				JSONObject v = vs.getJSONObject(i);
				String path = "/media/" + v.getString("mid") + "." + v.getString("suffix");
				byte[] data = new byte[v.getInt("size")];
				new Random(v.getInt("mid")).nextBytes(data);
				b.files.put(path, data);
				JSONObject f = new JSONObject().put("url", "http://media.cdn.example" + path).put("size", data.length).put("width", 640).put("height", 360);
				JSONObject thumb = new JSONObject().put("url", "http://img.cdn.example/face/default.png").put("size", 1).put("width", 64).put("height", 64);
				JSONObject fmt = new JSONObject().put("300-250", thumb).put("300-150", thumb);
				for (String k : v.getInt("xpType") == 402 ? new String[] { "200-100", "200-102" } : new String[] { "400-100", "400-300" })
					fmt.put(k, f);
				media.put(v.getString("mid"), v.put("detail", new JSONObject().put("mid", v.getString("mid")).put("suffix", v.getString("suffix")).put("mtypeFormat", fmt)));
				for (JSONObject p : b.posts)
					if (p.optInt("id") == v.optInt("post"))
						p.getJSONArray(v.getInt("xpType") == 402 ? "videos" : "musics").put(new JSONObject().put("name", v.getString("name")).put("times", 90).put("playCount", 0).put("mediaDetail", v.getJSONObject("detail")));
			}
			String[] keys = { "downVideo", "downPic", "downAudio" };
			for (int i = 0; i < 3; i++)
				b.seed.getJSONObject("square").put(keys[i], new JSONObject().put("xptype", 402 + i).put("price", PRICE.get(402 + i)).put("vPrice", PRICE.get(402 + i)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		b.http.createContext("/media/", ex -> {
			byte[] f = b.files.get(ex.getRequestURI().getPath());
			String range = ex.getRequestHeaders().getFirst("Range");
			int from = 0, to = f == null ? 0 : f.length - 1;
			if (f != null && range != null && range.startsWith("bytes=")) {
				String[] r = range.substring(6).split("-", -1);
				from = Integer.parseInt(r[0]);
				if (!r[1].isEmpty())
					to = Math.min(to, Integer.parseInt(r[1]));
			}
			if (f == null || from > to) {
				ex.sendResponseHeaders(f == null ? 404 : 416, -1);
			} else {
				if (range != null)
					ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + f.length);
				ex.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
				OutputStream os = ex.getResponseBody();
				os.write(f, from, to - from + 1);
				os.close();
			}
			ex.close();
		});
		Backend.Route buy = r -> {
			JSONObject u = b.auth(r);
			if (u == null)
				return Backend.fail(401, "login");
			JSONObject m = media.get(r.s("mid"));
			int type = r.i("xptype", 0);
			if (m == null || m.getInt("xpType") != type)
				return Backend.fail(404, "no such media");
			List<JSONObject> mine = bought.computeIfAbsent(u.getString("uid"), k -> new ArrayList<JSONObject>());
			JSONObject had = null;
			for (JSONObject p : mine)
				if (p.getJSONObject("media").getJSONObject("mediaDetail").getString("mid").equals(r.s("mid")))
					had = p;
			if (had == null) {
				int price = PRICE.get(type);
				if (u.optInt("xcoinRest") < price)
					return Backend.fail(403, "low balance");
				u.put("xcoinRest", u.optInt("xcoinRest") - price);
				had = new JSONObject().put("id", Integer.parseInt(b.newId())).put("createTime", System.currentTimeMillis()).put("xpType", type).put("price", price)
						.put("media", new JSONObject().put("name", m.getString("name")).put("playCount", 0).put("times", 0).put("mediaDetail", m.getJSONObject("detail")));
				mine.add(0, had);
			}
			return Backend.ok(new JSONObject().put("xpurchase", new JSONObject().put("id", had.getInt("id")).put("xptype", type).put("price", had.getInt("price"))));
		};
		b.routes.put("ixpay/buydown.json", buy);
		b.routes.put("pay/buydown.json", buy);
		final Backend.Route add = b.routes.get("icomment/addcomments.json");
		b.routes.put("icomment/addcomments.json", r -> {
			if (r.i("ctype", 0) != 400 || b.auth(r) == null)
				return add.handle(r);
			String path = b.upload(r.s("content"));
			if (path == null)
				return Backend.fail(404, "no voice");
			JSONObject reply = (JSONObject) add.handle(r), f = new JSONObject().put("url", "http://img.cdn.example" + path).put("size", b.files.get(path).length);
			reply.getJSONArray("attachment").getJSONObject(0).put("aContent", new JSONObject().put("times", seconds(b.files.get(path))).put("mediaDetail",
					new JSONObject().put("mid", r.s("content")).put("mtypeFormat", new JSONObject().put("400-300", f))));
			return reply;
		});
		b.routes.put("ixpay/downlist.json", r -> {
			JSONObject u = b.auth(r);
			if (u == null)
				return Backend.fail(401, "login");
			List<JSONObject> mine = bought.getOrDefault(u.getString("uid"), new ArrayList<JSONObject>());
			JSONArray list = new JSONArray();
			for (int i = Math.max(0, r.i("start", 0)); i < mine.size() && list.length() < r.i("size", 20); i++)
				list.put(mine.get(i));
			return Backend.ok(new JSONObject().put("list", list));
		});
	}
}
