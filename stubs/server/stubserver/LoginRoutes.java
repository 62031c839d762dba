package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** SNS logins: an SNS identity (its access token) logs in to the account bound to it; a new one registers the caller's guest account, or a new account, with the SNS profile's name and picture. */
class LoginRoutes {
	/** "sns:access token" to the uid bound to that identity. */
	static final Map<String, String> bound = new ConcurrentHashMap<String, String>();

	static void register(final Backend b) {
		b.files.put("/face/sns.png", Backend.png(0xffffff));
		for (final String[] s : new String[][] { { "sinalogin", "sina", "微博用户" }, { "qqmobilelogin", "qq", "QQ用户" },
				{ "renrenxjlogin", "renren", "人人用户" }, { "facebookmlogin", "facebook", "Facebook用户" }, { "twittermlogin", "twitter", "Twitter用户" } })
			b.routes.put("third/" + s[0] + ".json", r -> login(b, r, s[1], s[2]));
	}

	static JSONObject login(Backend b, Backend.Req r, String sns, String label) throws Exception {
		String id = r.s("access_token");
		if (id.isEmpty())
			return Backend.fail(400, "access_token");
		JSONObject u = b.users.get(bound.getOrDefault(sns + ":" + id, ""));
		if (u != null)
			return Backend.ok(Backend.own(u).put("isfirst", 0));
		u = b.auth(r);
		if (u == null || u.optInt("hasregist") != 0) {
			u = new JSONObject().put("uid", b.newId()).put("token", UUID.randomUUID().toString()).put("fcodes", new JSONArray());
			b.users.put(u.getString("uid"), u);
		}
		bound.put(sns + ":" + id, u.getString("uid"));
		ShopRoutes.task(u, 160);
		u.put("hasregist", 1).put("has" + sns, 1).put("nick", label + u.getString("uid"))
				.put("headface", "http://img.starline.example/face/sns.png");
		return Backend.ok(Backend.own(u).put("isfirst", 1));
	}
}
