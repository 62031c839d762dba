package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Search: star apps (by category, hot, keyword), groups and users. */
class SearchRoutes {
	static JSONObject list(String key, List<JSONObject> l, Backend.Req r) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = r.i("start", 0); i < l.size() && a.length() < r.i("size", 20); i++)
			a.put(l.get(i));
		return Backend.ok(new JSONObject().put(key, a));
	}

	static List<JSONObject> match(JSONArray a, String q, String... keys) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++)
			for (String k : keys)
				if (a.optJSONObject(i).optString(k).contains(q)) {
					l.add(a.optJSONObject(i));
					break;
				}
		return l;
	}

	static List<JSONObject> category(Backend b, Backend.Req r) throws Exception {
		List<JSONObject> l = match(b.seed.getJSONArray("apps"), "", "name");
		l.removeIf(x -> r.i("acid", 1) != 1 && x.optInt("cid") != r.i("acid", 1));
		return l;
	}

	static void register(final Backend b) {
		b.routes.put("isearch/classify.json", r -> {
			JSONObject cats = new JSONObject();
			JSONArray apps = b.seed.getJSONArray("apps");
			for (int i = 0; i < apps.length(); i++) {
				JSONObject a = apps.getJSONObject(i), c = cats.optJSONObject(a.getString("cid"));
				if (c == null)
					cats.put(a.getString("cid"), c = new JSONObject().put("id", a.getInt("cid")).put("name", a.getString("cname")).put("level", 2).put("parentId", 1).put("children", new JSONArray()));
				c.put("appCount", c.optInt("appCount") + 1);
			}
			JSONArray ch = new JSONArray();
			for (java.util.Iterator<String> k = cats.keys(); k.hasNext();)
				ch.put(cats.get(k.next()));
			return Backend.ok(new JSONObject().put("list", new JSONArray().put(new JSONObject().put("id", 1).put("name", "明星").put("level", 1)
					.put("parentId", 0).put("appCount", apps.length()).put("children", ch))));
		});
		b.routes.put("isearch/ftuan.json", r -> r.s("key").trim().isEmpty() ? Backend.fail(400, "empty key")
				: list("apps", match(b.seed.getJSONArray("apps"), r.s("key").trim(), "name", "title"), r));
		b.routes.put("isearch/focuscounts.json", r -> list("list", category(b, r), r));
		b.routes.put("isearch/hotrices.json", r -> {
			List<JSONObject> l = category(b, r);
			l.sort((x, y) -> y.optInt("followCount") - x.optInt("followCount"));
			return list("list", l, r);
		});
		b.routes.put("isearch/group.json", r -> {
			if (r.s("key").trim().isEmpty())
				return Backend.fail(400, "empty key");
			List<JSONObject> l = match(b.seed.optJSONArray("groups"), r.s("key").trim(), "name", "title", "descrp");
			for (int i = 0; i < l.size(); i++)
				l.set(i, GroupRoutes.ftuan(b, l.get(i), r.s("uid")));
			return list("list", l, r);
		});
	}
}
