package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** The main app, discover and settings: followed star apps, the discover channels, the version check. */
class MainRoutes {
	/** The discover channel types the star app's page (FindFragment) opens. */
	static final java.util.List<Integer> STAR_TYPES = java.util.Arrays.asList(0, 1, 2, 3, 4, 6, 7, 9, 10, 12, 13, 14, 16, 17);

	/** The star apps a user follows (this app's own star by default). */
	static JSONArray followed(JSONObject u) throws Exception {
		if (!u.has("fapps"))
			u.put("fapps", new JSONArray().put("32"));
		return u.getJSONArray("fapps");
	}

	static JSONObject app(Backend b, String id) throws Exception {
		JSONArray apps = b.seed.getJSONArray("apps");
		for (int i = 0; i < apps.length(); i++)
			if (apps.getJSONObject(i).optString("appId").equals(id))
				return new JSONObject(apps.getJSONObject(i).toString()).put("headface", apps.getJSONObject(i).optString("url"));
		return null;
	}

	static void register(final Backend b) {
		b.routes.put("iapp/myfollow.json", r -> {
			JSONObject u = b.auth(r);
			if (u == null)
				return Backend.fail(401, "login");
			JSONArray mine = new JSONArray(), others = new JSONArray(), apps = b.seed.getJSONArray("apps");
			for (int i = 0; i < apps.length(); i++) {
				String id = apps.getJSONObject(i).optString("appId");
				(followed(u).toString().contains("\"" + id + "\"") ? mine : others).put(app(b, id));
			}
			return Backend.ok(new JSONObject().put("appList", mine).put("apps", others));
		});
		b.routes.put("iapp/addattention.json", r -> {
			JSONObject u = b.auth(r), a = app(b, r.s("fappid"));
			if (u == null || a == null)
				return Backend.fail(u == null ? 401 : 404, "follow");
			if (!followed(u).toString().contains("\"" + r.s("fappid") + "\""))
				followed(u).put(r.s("fappid"));
			return Backend.ok(a);
		});
		b.routes.put("iapp/cancelattention.json", r -> {
			JSONObject u = b.auth(r);
			if (u == null)
				return Backend.fail(401, "login");
			JSONArray f = followed(u);
			for (int i = f.length() - 1; i >= 0; i--)
				if (f.getString(i).equals(r.s("fappid")))
					f.remove(i);
			return Backend.ok(app(b, r.s("fappid")));
		});
		b.routes.put("idiscovery/gets.json", new Backend.Route() {
			@Override
			public Object handle(Backend.Req r) throws Exception {
				if (b.auth(r) == null)
					return Backend.fail(401, "login");
				JSONObject d = new JSONObject(b.seed.getJSONObject("discover").toString());
				JSONArray all = d.getJSONArray("channels"), mine = new JSONArray();
				for (int i = 0; i < all.length(); i++) // a star app's request names its app: it gets the channels its page handles; the main app's gets all
					if (r.s("appid").isEmpty() || STAR_TYPES.contains(all.getJSONObject(i).optInt("type")))
						mine.put(all.getJSONObject(i));
				return Backend.ok(d.put("channels", mine));
			}
		});
		b.routes.put("packagemanager/versionupdateinfo.json", new Backend.Route() {
			@Override
			public Object handle(Backend.Req r) throws Exception {
				JSONObject v = b.seed.getJSONObject("version");
				boolean newer = v.getInt("code") > r.i("ver", 0);
				return Backend.ok(new JSONObject().put("status", newer ? 2 : 1).put("url", v.getString("url")).put("desc", v.getString("desc")));
			}
		});
	}
}
