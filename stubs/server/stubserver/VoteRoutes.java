package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Photo PK (pairs of pictures, one vote per user and pair, winners ranked), the star's polls, the singing contest's ranks. */
class VoteRoutes {
	/** "uid|left,right" for each pair a user has voted on. */
	static final Set<String> voted = new HashSet<String>();

	static void register(final Backend b) {
		final JSONObject v = b.seed.optJSONObject("votes");
		b.routes.put("pk/getpkers.json", new Backend.Route() {
			@Override
			public Object handle(Backend.Req r) throws Exception {
				JSONArray pics = v.getJSONArray("pk"), pairs = new JSONArray();
				for (int i = 0; i + 1 < pics.length() && pairs.length() < r.i("gsize", 10); i += 2)
					pairs.put(new JSONArray().put(pics.get(i)).put(pics.get(i + 1)));
				return Backend.ok(new JSONObject().put("batchid", v.getInt("batchid")).put("pkers", pairs));
			}
		});
		b.routes.put("ipk/submitpk.json", new Backend.Route() {
			@Override
			public Object handle(Backend.Req r) throws Exception {
				if (b.auth(r) == null)
					return Backend.fail(401, "login");
				String[] pair = r.s("pkerid").split(",");
				JSONObject left = pic(v, pair[0]), right = pair.length == 2 ? pic(v, pair[1]) : null;
				JSONObject win = r.s("winerid").equals(pair[0]) ? left : pair.length == 2 && r.s("winerid").equals(pair[1]) ? right : null;
				if (r.i("batchid", 0) != v.getInt("batchid") || left == null || right == null || win == null)
					return Backend.fail(404, "no such pair");
				if (!voted.add(r.s("uid") + "|" + r.s("pkerid")))
					return Backend.fail(402, "voted");
				win.put("winNum", win.optInt("winNum") + 1);
				JSONArray num = new JSONArray();
				for (JSONObject p : new JSONObject[] { left, right })
					num.put(new JSONObject().put("pkerId", p.getString("mid")).put("winNum", p.optInt("winNum")));
				return Backend.ok(new JSONObject().put("batchid", v.getInt("batchid")).put("winnum", num));
			}
		});
		b.routes.put("pk/gettops.json", new Backend.Route() {
			@Override
			public Object handle(Backend.Req r) throws Exception {
				JSONArray days = new JSONArray();
				if (r.i("rbacstart", 0) > 0)
					return Backend.ok(days);
				JSONArray pics = v.getJSONArray("pk");
				List<JSONObject> top = new ArrayList<JSONObject>();
				for (int i = 0; i < pics.length(); i++)
					top.add(pics.getJSONObject(i));
				top.sort((x, y) -> y.optInt("winNum") - x.optInt("winNum"));
				JSONArray pkers = new JSONArray();
				for (JSONObject p : top)
					pkers.put(new JSONObject().put("pkerId", p.getString("mid")).put("winNum", p.optInt("winNum")).put("media", p));
				JSONObject batch = new JSONObject().put("batchid", v.getInt("batchid")).put("pkers", pkers);
				return Backend.ok(days.put(new JSONObject().put("type", 1).put("batchs", new JSONArray().put(batch))));
			}
		});
		contest(b, v);
		try { // each poll's page, at the address its voteUrl names
			for (int i = 0; i < v.getJSONArray("polls").length(); i++) {
				final JSONObject poll = v.getJSONArray("polls").getJSONObject(i);
				b.routes.put(Backend.key(new java.net.URL(poll.getString("voteUrl")).getPath()), r -> ShopRoutes.page(poll.getString("name"),
						"<p>" + b.seed.getJSONObject("star").getString("name") + " 第" + poll.getInt("rank") + "名，" + poll.getInt("voteCount") + "票</p>"));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		b.routes.put("vote/gets.json", new Backend.Route() {
			@Override
			public Object handle(Backend.Req r) throws Exception {
				JSONArray all = v.getJSONArray("polls"), list = new JSONArray();
				int start = r.i("start", 0), size = r.i("size", 20);
				for (int i = start; i < all.length() && i < start + size; i++)
					list.put(all.get(i));
				return Backend.ok(new JSONObject().put("list", list).put("total", all.length()).put("sname", b.seed.getJSONObject("star").getString("name")));
			}
		});
	}

	/** The contest's songs, most flowers first; at most n. */
	static JSONArray sings(JSONObject v, int n) throws Exception {
		JSONArray all = v.getJSONObject("contest").getJSONArray("sings"), out = new JSONArray();
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++)
			l.add(all.getJSONObject(i));
		l.sort((x, y) -> y.optInt("winCount") - x.optInt("winCount"));
		for (int i = 0; i < l.size() && i < n; i++)
			out.put(l.get(i));
		return out;
	}

	static void contest(final Backend b, final JSONObject v) {
		final JSONObject c = v.optJSONObject("contest");
		try {
			b.seed.getJSONObject("square").put("cid", c.getString("id"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Backend.Route songs = new Backend.Route() {
			@Override
			public Object handle(Backend.Req r) throws Exception {
				return r.s("cid").equals(c.getString("id")) ? Backend.ok(new JSONObject().put("sings", sings(v, r.path.endsWith("fansingrank.json") ? 100 : 20))) : Backend.fail(404, "no contest");
			}
		};
		b.routes.put("contest/weekrank.json", songs);
		b.routes.put("contest/fansingrank.json", songs);
		b.routes.put("contest/monthrank.json", new Backend.Route() {
			@Override
			public Object handle(Backend.Req r) throws Exception {
				if (!r.s("cid").equals(c.getString("id")))
					return Backend.fail(404, "no contest");
				java.util.Map<String, JSONObject> by = new java.util.LinkedHashMap<String, JSONObject>();
				JSONArray s = sings(v, 1000), out = new JSONArray();
				for (int i = 0; i < s.length(); i++) {
					JSONObject u = s.getJSONObject(i).getJSONObject("singer"), t = by.get(u.getString("uid"));
					if (t == null)
						by.put(u.getString("uid"), t = new JSONObject(u.toString()).put("winCount", 0));
					t.put("winCount", t.getInt("winCount") + s.getJSONObject(i).optInt("winCount"));
				}
				List<JSONObject> l = new ArrayList<JSONObject>(by.values());
				l.sort((x, y) -> y.optInt("winCount") - x.optInt("winCount"));
				for (JSONObject u : l)
					out.put(u);
				return Backend.ok(new JSONObject().put("singers", out));
			}
		});
		b.routes.put("contest/detail.json", new Backend.Route() {
			@Override
			public Object handle(Backend.Req r) throws Exception {
				if (!r.s("cid").equals(c.getString("id")))
					return Backend.fail(404, "no contest");
				JSONObject g = new JSONObject(c.toString()).put("sings", sings(v, r.i("msize", 10)));
				return Backend.ok(new JSONObject().put("contest", g).put("masters", c.getJSONArray("masters")));
			}
		});
		b.routes.put("istarline/mila.json", new Backend.Route() {
			@Override
			public Object handle(Backend.Req r) throws Exception {
				JSONObject u = b.auth(r);
				if (u == null)
					return Backend.fail(401, "login");
				u.put("milaStarts", u.optInt("milaStarts") + 1);
				return Backend.ok(new JSONObject().put("uid", r.s("uid")));
			}
		});
	}

	static JSONObject pic(JSONObject v, String mid) throws Exception {
		JSONArray pics = v.getJSONArray("pk");
		for (int i = 0; i < pics.length(); i++)
			if (pics.getJSONObject(i).getString("mid").equals(mid))
				return pics.getJSONObject(i);
		return null;
	}
}
