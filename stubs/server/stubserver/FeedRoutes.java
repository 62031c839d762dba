/*
 * Serves post feeds, post details, supports, comments and favourites from the Backend's shared
 * posts and comments. Supporters per post, favourite mids per uid and their times live in maps
 * local to register, shared only by its closures. page walks b.posts in list order and skips posts
 * whose review is not 0. It starts after the post whose id is spid and writes each returned post's
 * photo count into the post itself. doaction takes types 2, 3, 7 and 8. Types 2 and 7 (t % 5 == 2)
 * add to upCount and record the user as a supporter, while types 3 and 8 add to downCount.
 * Favourites are grouped into days by millis / DAY * DAY; a new group starts whenever the day
 * changes, walking newest first. Post, photo and comment lookups scan linearly and return the
 * first match.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** The star's square and feeds, post detail, supports, comments and favourites. */
class FeedRoutes {
	static final long DAY = 86400000L;

	static void register(final Backend b) {
		final Map<String, JSONArray> readers = new HashMap<String, JSONArray>();
		final Map<String, List<String>> favs = new HashMap<String, List<String>>();
		final Map<String, Long> favTimes = new HashMap<String, Long>();
		b.routes.put("starline/getstarps.json", r -> page(b, r, p -> has(p, r.s("tag"))));
		b.routes.put("starline/getfansp.json", r -> page(b, r, p -> has(p, "饭堂")));
		b.routes.put("starline/gettop.json", r -> page(b, r, p -> p.optInt("top") == 1 && has(p, r.s("tag"))));
		b.routes.put("starline/getbest.json", r -> page(b, r, p -> p.optInt("best") == 1 && has(p, r.s("tag"))));
		b.routes.put("starline/getspd.json", r -> {
			JSONObject p = post(b, r.s("spid")), u = p == null ? null : p.optJSONObject("user");
			if (u != null && b.users.containsKey(u.optString("uid")))
				return Backend.ok(new JSONObject(p.toString()).put("user", UserRoutes.card(b, u.optString("uid"), r.s("uid"))));
			return p == null ? Backend.fail(404, "no post") : Backend.ok(p);
		});
		b.routes.put("starline/read.json", r -> {
			JSONObject p = post(b, r.s("spid"));
			if (p == null)
				return Backend.fail(404, "no post");
			p.put("viewCount", p.optInt("viewCount") + 1);
			return Backend.ok(new JSONObject());
		});
		b.routes.put("starline/getarchive.json", r -> {
			JSONObject a = new JSONObject();
			String[] keys = { "basics", "memorabilia", "honour", "showreel" }, tags = { "资料", "大事记", "荣誉", "作品" };
			for (int i = 0; i < keys.length; i++)
				for (JSONObject p : b.posts)
					if (has(p, tags[i]) && !a.has(keys[i]))
						a.put(keys[i], p);
			return Backend.ok(a);
		});
		b.routes.put("star/doaction.json", r -> {
			JSONObject u = b.auth(r), p = post(b, r.s("spid"));
			int t = r.i("type", 0);
			if (u == null)
				return Backend.fail(401, "login");
			if (p == null || t < 2 || t > 8 || t % 5 < 2 || t % 5 > 3)
				return Backend.fail(400, "bad");
			String k = t % 5 == 2 ? "upCount" : "downCount";
			p.put(k, p.optInt(k) + 1);
			if (t % 5 == 2) {
				JSONArray rs = readers.computeIfAbsent(p.optString("id"), x -> new JSONArray());
				JSONObject me = null;
				for (int i = 0; i < rs.length(); i++)
					if (rs.getJSONObject(i).getJSONObject("user").optString("uid").equals(u.optString("uid")))
						me = rs.getJSONObject(i);
				if (me == null)
					rs.put(me = new JSONObject().put("user", b.userInfo(u.optString("uid"))));
				me.put("flowerCount", me.optInt("flowerCount") + 1);
			}
			return Backend.ok(new JSONObject().put("offset", false));
		});
		Backend.Route freaders = r -> {
			JSONArray rs = readers.getOrDefault(r.s("spid"), new JSONArray()), out = new JSONArray();
			for (int i = r.i("start", 0); i < rs.length() && out.length() < r.i("size", 20); i++)
				out.put(rs.get(i));
			return Backend.ok(new JSONObject().put("freadercount", rs.length()).put("freaders", out));
		};
		b.routes.put("starline/getfreader.json", freaders);
		b.routes.put("starline/getallfreader.json", freaders);
		b.routes.put("comment/gethot.json", r -> {
			String id = r.s("id");
			List<JSONObject> cs = b.comments.getOrDefault(id, new ArrayList<JSONObject>());
			JSONArray hots = new JSONArray(), out = new JSONArray();
			if (r.i("start", 0) == 0) {
				List<JSONObject> hs = new ArrayList<JSONObject>();
				for (JSONObject c : cs)
					if (c.optInt("upCount") > 0)
						hs.add(c);
				hs.sort((x, y) -> y.optInt("upCount") - x.optInt("upCount"));
				for (int i = 0; i < hs.size() && i < 3; i++)
					hots.put(hs.get(i));
			}
			for (int i = r.i("start", 0); i < cs.size() && out.length() < r.i("size", 20); i++)
				out.put(cs.get(i));
			return Backend.ok(new JSONObject().put("total", cs.size()).put("hots", hots).put("comments", out));
		});
		b.routes.put("icomment/addcomments.json", r -> {
			JSONObject u = b.auth(r);
			if (u == null)
				return Backend.fail(401, "login");
			if (r.s("content").trim().isEmpty())
				return Backend.fail(400, "empty");
			JSONObject c = new JSONObject().put("cid", b.newId()).put("mid", r.s("id")).put("type", r.i("type", 2))
					.put("ctype", r.i("ctype", 0)).put("content", r.s("content")).put("time", "" + System.currentTimeMillis())
					.put("upCount", 0).put("score", 0).put("user", b.userInfo(u.optString("uid"))).put("ups", new JSONArray());
			JSONObject to = r.s("pids").isEmpty() ? null : comment(b, r.s("pids").split(",")[0]);
			if (to != null)
				c.put("reply", 1).put("toContent", to.optString("content")).put("toUser", to.get("user"));
			b.comments.computeIfAbsent(r.s("id"), x -> new java.util.concurrent.CopyOnWriteArrayList<JSONObject>()).add(0, c);
			JSONObject p = post(b, r.s("id"));
			if (p != null)
				p.put("commentCount", p.optInt("commentCount") + 1);
			return Backend.ok(new JSONArray().put(c));
		});
		b.routes.put("icomment/up.json", r -> {
			JSONObject u = b.auth(r), c = comment(b, r.s("cid"));
			if (u == null)
				return Backend.fail(401, "login");
			if (c == null || in(c.getJSONArray("ups"), u.optString("uid")))
				return Backend.fail(400, "done");
			c.getJSONArray("ups").put(u.optString("uid"));
			c.put("upCount", c.optInt("upCount") + 1);
			return Backend.ok(new JSONObject());
		});
		b.routes.put("icomment/delcomment.json", r -> {
			JSONObject u = b.auth(r), c = comment(b, r.s("cid"));
			if (u == null)
				return Backend.fail(401, "login");
			if (c == null || !c.getJSONObject("user").optString("uid").equals(u.optString("uid")))
				return Backend.fail(450, "not yours");
			del(b, c);
			return Backend.ok(new JSONObject());
		});
		b.routes.put("starline/delcomment.json", r -> {
			JSONObject u = b.auth(r);
			if (u == null)
				return Backend.fail(401, "login");
			if (!in(u.optJSONArray("fcodes"), "111"))
				return Backend.fail(450, "no right");
			for (String cid : r.s("cids").split(","))
				if (comment(b, cid) != null)
					del(b, comment(b, cid));
			return Backend.ok(new JSONObject());
		});
		b.routes.put("icomment/commentme.json", r -> {
			JSONObject u = b.auth(r);
			if (u == null)
				return Backend.fail(401, "login");
			JSONObject ext = new JSONObject();
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject p : b.posts)
				if (p.getJSONObject("user").optString("uid").equals(u.optString("uid")))
					for (JSONObject c : b.comments.getOrDefault(p.optString("id"), new ArrayList<JSONObject>())) {
						mine.add(c);
						ext.put(c.getString("cid"), new JSONObject().put("title", p.optString("title")));
					}
			JSONArray out = new JSONArray();
			for (int i = r.i("start", 0); i < mine.size() && out.length() < r.i("size", 20); i++)
				out.put(mine.get(i));
			return Backend.ok(new JSONObject().put("total", mine.size()).put("extend", ext).put("comments", out));
		});
		Backend.Route like = r -> {
			JSONObject u = b.auth(r), ph = photo(b, r.s("mid"));
			if (u == null)
				return Backend.fail(401, "login");
			if (ph == null)
				return Backend.fail(404, "no photo");
			List<String> mine = favs.computeIfAbsent(u.optString("uid"), x -> new ArrayList<String>());
			boolean on = r.path.endsWith("/like.json");
			if (on != mine.contains(r.s("mid"))) {
				if (on) {
					mine.add(0, r.s("mid"));
					favTimes.put(u.optString("uid") + "/" + r.s("mid"), System.currentTimeMillis());
				} else
					mine.remove(r.s("mid"));
				ph.put("collectCount", ph.optInt("collectCount") + (on ? 1 : -1));
				u.put("collectCount", "" + mine.size());
			}
			return Backend.ok(new JSONObject().put("collectCount", ph.optInt("collectCount")));
		};
		b.routes.put("collect/like.json", like);
		b.routes.put("collect/unlike.json", like);
		Backend.Route collects = r -> {
			String uid = r.p.containsKey("touid") ? r.s("touid") : r.s("uid");
			if (!r.p.containsKey("touid") && b.auth(r) == null)
				return Backend.fail(401, "login");
			List<JSONArray> days = new ArrayList<JSONArray>();
			List<Long> dates = new ArrayList<Long>();
			for (String mid : favs.getOrDefault(uid, new ArrayList<String>())) {
				JSONObject ph = photo(b, mid);
				if (ph == null)
					continue;
				long d = favTimes.get(uid + "/" + mid) / DAY * DAY;
				if (dates.isEmpty() || dates.get(dates.size() - 1) != d) {
					dates.add(d);
					days.add(new JSONArray());
				}
				days.get(days.size() - 1).put(ph);
			}
			JSONArray out = new JSONArray();
			for (int i = r.i("start", 0); i < days.size() && out.length() < r.i("size", 7); i++)
				out.put(new JSONObject().put("date", dates.get(i)).put("slms", days.get(i)));
			return Backend.ok(new JSONObject().put("total", favs.getOrDefault(uid, new ArrayList<String>()).size())
					.put("totalpoint", days.size()).put("days", out));
		};
		b.routes.put("collect/my.json", collects);
		b.routes.put("starline/othercollect.json", collects);
	}

	static boolean has(JSONObject p, String tag) {
		return in(p.optJSONArray("tags"), tag);
	}

	/** A page of the matching posts, newest first, after the post with id spid ("0": the first page); posts awaiting review stay out. */
	static JSONObject page(Backend b, Backend.Req r, Predicate<JSONObject> match) throws Exception {
		JSONArray out = new JSONArray();
		int total = 0;
		boolean on = r.s("spid").isEmpty() || r.s("spid").equals("0");
		for (JSONObject p : b.posts)
			if (p.optInt("review") == 0 && match.test(p)) {
				total++;
				if (on && out.length() < r.i("size", 20))
					out.put(p.put("count", p.optJSONArray("photos").length()));
				on |= p.optString("id").equals(r.s("spid"));
			}
		return Backend.ok(new JSONObject().put("total", total).put("slms", out));
	}

	static boolean in(JSONArray a, String v) {
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.optString(i).equals(v))
				return true;
		return false;
	}

	static JSONObject post(Backend b, String id) {
		for (JSONObject p : b.posts)
			if (p.optString("id").equals(id))
				return p;
		return null;
	}

	static JSONObject photo(Backend b, String mid) {
		for (JSONObject p : b.posts)
			for (int i = 0; i < p.optJSONArray("photos").length(); i++)
				if (p.optJSONArray("photos").optJSONObject(i).optString("mid").equals(mid))
					return p.optJSONArray("photos").optJSONObject(i);
		return null;
	}

	static JSONObject comment(Backend b, String cid) {
		for (List<JSONObject> cs : b.comments.values())
			for (JSONObject c : cs)
				if (c.optString("cid").equals(cid))
					return c;
		return null;
	}

	static void del(Backend b, JSONObject c) throws Exception {
		b.comments.get(c.optString("mid")).remove(c);
		JSONObject p = post(b, c.optString("mid"));
		if (p != null)
			p.put("commentCount", p.optInt("commentCount") - 1);
	}
}
