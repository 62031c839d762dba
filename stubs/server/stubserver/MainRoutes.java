package stubserver;

import org.json.JSONObject;

/** The main app, discover and settings: the discover channels, the version check. */
class MainRoutes {
	static void register(final Backend b) {
		b.routes.put("idiscovery/gets.json", new Backend.Route() {
			@Override
			public Object handle(Backend.Req r) throws Exception {
				return b.auth(r) == null ? Backend.fail(401, "login") : Backend.ok(b.seed.getJSONObject("discover"));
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
