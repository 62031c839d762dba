package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

/** Start-up: guest accounts, rights, the star square's config (its fan count is the number of accounts) and QR code picture, user info, location and version. */
class StartRoutes {
	static void register(final Backend b) {
		b.routes.put("svc/imsi-init.json", new Backend.Route() {
			@Override
			public Object handle(Backend.Req r) throws Exception {
				for (JSONObject u : b.users.values())
					if (r.s("imsi").equals(u.optString("imsi")) && u.optInt("hasregist") == 0)
						return Backend.ok(u);
				String uid = b.newId();
				JSONObject u = new JSONObject().put("uid", uid).put("token", UUID.randomUUID().toString())
						.put("nick", "游客" + uid).put("headface", "http://img.starline.example/face/default.png").put("imsi", r.s("imsi")).put("hasregist", 0).put("fcodes", new JSONArray());
				b.users.put(uid, u);
				return Backend.ok(u);
			}
		});
		b.routes.put("userinfo/getauthority.json", new Backend.Route() {
			@Override
			public Object handle(Backend.Req r) throws Exception {
				JSONObject u = b.auth(r);
				return u == null ? Backend.fail(401, "login") : Backend.ok(new JSONObject().put("fcodes", u.optJSONArray("fcodes")));
			}
		});
		b.routes.put("star/init-square2.json", new Backend.Route() {
			@Override
			public Object handle(Backend.Req r) throws Exception {
				return Backend.ok(new JSONObject(b.seed.getJSONObject("square").toString()).put("fansnum", b.users.size()));
			}
		});
		b.routes.put("userinfo/info.json", new Backend.Route() {
			@Override
			public Object handle(Backend.Req r) throws Exception {
				JSONObject u = b.users.get(r.s("guid"));
				return u == null ? Backend.fail(404, "no user")
						: Backend.ok(Backend.pub(Backend.own(u)));
			}
		});
		b.routes.put("itracks/signin.json", new Backend.Route() {
			@Override
			public Object handle(Backend.Req r) throws Exception {
				JSONObject u = b.auth(r);
				if (u == null)
					return Backend.fail(401, "login");
				u.put("location", r.s("location"));
				return Backend.ok(new JSONObject());
			}
		});
		b.routes.put("imessage/active.json", new Backend.Route() {
			@Override
			public Object handle(Backend.Req r) throws Exception {
				if (b.auth(r) == null)
					return Backend.fail(401, "login");
				b.openedNotices.add(r.s("id"));
				return Backend.ok(new JSONObject().put("id", r.s("id")));
			}
		});
	}
}
