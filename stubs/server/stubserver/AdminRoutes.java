/*
 * Adds moderation, reporting, notice and feedback handlers to the Backend's route map. Two of
 * them, init-square2 and icomment/up, wrap routes already in the map, so those routes must be
 * registered first. Rights come from a user's fcodes, matched by can against the rights lists. For
 * most post actions, act looks up the post by spid, or by spids when spid is empty, and then runs
 * the given Act on it. Notices go to the end of b.notices through notice(). They come from tell,
 * from reports, from comment likes, and from sync. When messages are listed or counted, sync turns
 * each unnoticed comment on another user's post into a notice and marks the comment "noticed".
 * Feedback goes into the seed object.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/** Moderation (a post awaiting review carries "review":1; a reported one "task":1) and notices. */
class AdminRoutes {
	static final List<Integer> PASS = Arrays.asList(0, 101, 102), DEL = Arrays.asList(0, 102, 200), BEST = Arrays.asList(0, 111),
			TASK = Arrays.asList(0, 110), FORBID = Arrays.asList(0), SPLASH = Arrays.asList(300), LOCK = Arrays.asList(310);

	interface Act {
		Object on(JSONObject me, JSONObject sp) throws Exception;
	}

	static void register(final Backend b) {
		b.routes.put("starline/getmsps.json", r -> {
			JSONObject me = b.auth(r);
			if (me == null || !(can(me, PASS) || can(me, DEL)))
				return refuse(me);
			JSONArray out = new JSONArray();
			boolean from = r.i("spid", 0) == 0;
			for (JSONObject p : b.posts) {
				if (from && p.optInt("review") == 1 && out.length() < r.i("size", 30))
					out.put(p);
				from |= p.optString("id").equals(r.s("spid"));
			}
			return Backend.ok(new JSONObject().put("total", out.length()).put("slms", out));
		});
		b.routes.put("starline/passsps.json", r -> act(b, r, PASS, (me, sp) -> sp.put("review", 0)));
		b.routes.put("starline/delsps.json", r -> act(b, r, DEL, (me, sp) -> b.posts.remove(sp)));
		b.routes.put("starline/updatesp.json", r -> act(b, r, PASS, (me, sp) -> {
			JSONArray photos = new JSONArray(), tags = new JSONArray();
			List<String> keep = Arrays.asList(r.s("pmids").split(","));
			for (int i = 0; i < sp.getJSONArray("photos").length(); i++)
				if (keep.contains(sp.getJSONArray("photos").getJSONObject(i).optString("mid")))
					photos.put(sp.getJSONArray("photos").get(i));
			for (String t : r.s("tags").split(","))
				if (!t.isEmpty())
					tags.put(t);
			return sp.put("title", r.s("title")).put("tags", tags).put("photos", photos).put("review", 0);
		}));
		b.routes.put("starline/updatetitle.json", r -> act(b, r, PASS, (me, sp) -> sp.put("title", r.s("title"))));
		b.routes.put("starline/bestop.json", r -> act(b, r, BEST, (me, sp) -> {
			sp.put("1".equals(r.s("top")) ? "top" : "best", 1);
			tell(b, me, sp, "1".equals(r.s("top")) ? 10002 : 10001, r.s("content"));
			me.put("maxBest", me.optInt("maxBest") + 1);
			return new JSONObject().put("maxBest", me.optInt("maxBest"));
		}));
		b.routes.put("starline/inspect.json", r -> act(b, r, TASK, (me, sp) -> tell(b, me, sp.put("lv", r.i("lv", 0)).put("task", 0), 10000, r.s("content"))));
		b.routes.put("starline/gettasks.json", r -> {
			JSONObject me = b.auth(r);
			if (me == null || !can(me, TASK))
				return refuse(me);
			JSONArray out = new JSONArray();
			for (JSONObject p : b.posts)
				if (p.optInt("task") == 1 && out.length() < r.i("size", 20))
					out.put(p);
			return Backend.ok(new JSONObject().put("tasks", out));
		});
		b.routes.put("starline/enableduser.json", r -> forbid(b, r, r.s("euid"), false));
		b.routes.put("starline/disableduser.json", r -> forbid(b, r, r.s("duid"), true));
		b.routes.put("editor/saveappimg.json", r -> setApp(b, r, SPLASH, "splash", new JSONObject().put("phonemid", r.s("phonemid")).put("padmid", r.s("padmid")).put("version", Integer.parseInt(b.newId()))));
		b.routes.put("editor/lockappimg.json", r -> setApp(b, r, LOCK, "isAppImgLock", "1".equals(r.s("lock"))));
		b.routes.put("istarline/getvitases.json", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject u : b.users.values())
				if (u.optJSONArray("fcodes") != null && u.getJSONArray("fcodes").length() > 0)
					out.put(b.userInfo(u.getString("uid")));
			return Backend.ok(new JSONObject().put("users", out));
		});
		b.routes.put("iapp/adminmembers.json", b.routes.get("istarline/getvitases.json"));
		Backend.Route feedback = r -> {
			if (b.auth(r) == null)
				return refuse(null);
			if (r.s("story").replaceAll("反馈内容:|联系方式:|\\s", "").isEmpty())
				return Backend.fail(400, "empty");
			JSONArray all = b.seed.optJSONArray("feedbacks") == null ? new JSONArray() : b.seed.getJSONArray("feedbacks");
			b.seed.put("feedbacks", all.put(new JSONObject().put("uid", r.s("uid")).put("title", r.s("title")).put("story", r.s("story"))));
			return Backend.ok(new JSONObject());
		};
		b.routes.put("istarline/feedbacksp.json", feedback);
		b.routes.put("app/feedbacksp.json", feedback);
		// The umeng feedback stand-in's page posts here: the text, and the contact and remark maps as JSON.
		b.routes.put("feedback/post", r -> {
			if (r.s("content").trim().isEmpty())
				return Backend.fail(400, "empty");
			JSONArray all = b.seed.optJSONArray("umengFeedbacks") == null ? new JSONArray() : b.seed.getJSONArray("umengFeedbacks");
			b.seed.put("umengFeedbacks", all.put(new JSONObject().put("content", r.s("content").trim())
					.put("contact", new JSONObject(r.s("contact").isEmpty() ? "{}" : r.s("contact")))
					.put("remark", new JSONObject(r.s("remark").isEmpty() ? "{}" : r.s("remark")))));
			return Backend.ok(new JSONObject());
		});
		b.routes.put("ireport/report.json", r -> {
			boolean pic = r.i("type", 0) == 30;
			JSONObject me = b.auth(r), sp = pic ? null : FeedRoutes.post(b, r.s("id")), it = pic ? FeedRoutes.photo(b, r.s("id")) : sp;
			for (JSONObject p : b.posts)
				for (int i = 0; pic && i < p.optJSONArray("photos").length(); i++)
					if (p.optJSONArray("photos").optJSONObject(i) == it)
						sp = p;
			if (me == null || it == null)
				return me == null ? refuse(null) : Backend.fail(404, "no post");
			JSONArray by = it.optJSONArray("reporters") == null ? new JSONArray() : it.getJSONArray("reporters");
			if (by.toString().contains("\"" + r.s("uid") + "\""))
				return Backend.fail(201, "handling");
			it.put("reporters", by.put(r.s("uid")));
			sp.put("task", 1);
			for (JSONObject u : b.users.values())
				if (can(u, TASK))
					b.notices.add(notice(b, u.getString("uid"), 135, sp.optString("title"), new JSONObject().put("spid", sp.optString("id"))));
			return Backend.ok(new JSONObject());
		});

		b.routes.put("imessage/my.json", r -> {
			JSONObject me = b.auth(r);
			if (me == null)
				return refuse(null);
			sync(b);
			JSONArray out = new JSONArray();
			long before = r.i("id", 0) == 0 ? Long.MAX_VALUE : Long.parseLong(r.s("id"));
			for (int i = b.notices.size() - 1; i >= 0 && out.length() < r.i("size", 20); i--) {
				JSONObject n = b.notices.get(i);
				if (n.optString("to").equals(r.s("uid")) && n.optLong("id") < before && n.optInt("type") != 135)
					out.put(n);
			}
			return Backend.ok(new JSONObject().put("notices", out));
		});
		b.routes.put("imessage/read.json", r -> {
			if (b.auth(r) == null)
				return refuse(null);
			List<String> ids = Arrays.asList(r.s("ids").split(","));
			for (JSONObject n : b.notices)
				if (n.optString("to").equals(r.s("uid")) && ids.contains(n.optString("id")))
					n.put("view", 10);
			return Backend.ok(new JSONObject());
		});
		b.routes.put("star/getunreadcount1.json", r -> {
			if (b.auth(r) == null)
				return refuse(null);
			sync(b);
			JSONArray out = new JSONArray();
			for (JSONObject n : b.notices)
				if (n.optString("to").equals(r.s("uid")) && n.optInt("view") == 0 && !n.has("pushed"))
					out.put(n.put("pushed", 1));
			return Backend.ok(new JSONObject().put("notices", out).put("news", new JSONArray()));
		});
		final Backend.Route square = b.routes.get("star/init-square2.json");
		b.routes.put("star/init-square2.json", r -> {
			JSONObject out = new JSONObject(square.handle(r).toString()), me = b.auth(r);
			if (me != null && (can(me, PASS) || can(me, DEL)))
				out.getJSONObject("attachment").getJSONObject("pages").getJSONObject("icon").getJSONArray("details")
						.put(new JSONObject().put("tagType", 10).put("tagName", "审核").put("id", 110).put("index", 20).put("showName", "审核"));
			return out;
		});
		final Backend.Route up = b.routes.get("icomment/up.json");
		b.routes.put("icomment/up.json", r -> {
			JSONObject reply = (JSONObject) up.handle(r), c = FeedRoutes.comment(b, r.s("cid"));
			if (c != null && reply.optInt("status") == 200) {
				JSONObject like = new JSONObject().put("cid", "up" + b.newId()).put("ctype", 9999).put("type", c.optInt("type", 2))
						.put("content", "赞了你的评论").put("user", b.userInfo(r.s("uid")));
				String to = c.optJSONObject("user").optString("uid");
				if (!to.equals(r.s("uid")))
					b.notices.add(notice(b, to, 11, "赞了你的评论", new JSONObject().put("comment", like).put("sp", FeedRoutes.post(b, c.optString("mid")))));
			}
			return reply;
		});
	}

	/** Turns each comment by another user on someone's post into a notice for the post's author, once. */
	static void sync(Backend b) throws Exception {
		for (String spid : b.comments.keySet()) {
			JSONObject sp = FeedRoutes.post(b, spid);
			String to = sp == null || sp.optJSONObject("user") == null ? "" : sp.getJSONObject("user").optString("uid");
			for (JSONObject c : b.comments.get(spid)) {
				String from = c.optJSONObject("user") == null ? "" : c.getJSONObject("user").optString("uid");
				if (to.isEmpty() || from.equals(to) || c.has("noticed"))
					continue;
				JSONObject shown = new JSONObject(c.toString()).put("type", c.optInt("type", 2));
				b.notices.add(notice(b, to, 11, c.optString("content"), new JSONObject().put("comment", shown).put("sp", sp)));
				c.put("noticed", 1);
			}
		}
	}

	/** Tells a post's author of a manager's review (10000), best (10001) or top (10002) mark. */
	static Object tell(Backend b, JSONObject me, JSONObject sp, int ctype, String content) throws Exception {
		JSONObject c = new JSONObject().put("cid", b.newId()).put("type", 2).put("ctype", ctype).put("content", content).put("user", b.userInfo(me.getString("uid")));
		if (sp.optJSONObject("user") != null)
			b.notices.add(notice(b, sp.getJSONObject("user").optString("uid"), 11, content, new JSONObject().put("comment", c).put("sp", sp)));
		return sp;
	}

	static JSONObject notice(Backend b, String to, int type, String content, JSONObject extend) throws Exception {
		return new JSONObject().put("id", Long.parseLong(b.newId())).put("to", to).put("type", type).put("content", content)
				.put("time", System.currentTimeMillis()).put("view", 0).put("extend", extend);
	}


	static boolean can(JSONObject u, List<Integer> rights) {
		JSONArray f = u.optJSONArray("fcodes");
		for (int i = 0; f != null && i < f.length(); i++)
			if (rights.contains(f.optInt(i)))
				return true;
		return false;
	}

	static JSONObject refuse(JSONObject me) throws Exception {
		return me == null ? Backend.fail(401, "login") : Backend.fail(450, "no right");
	}

	static Object act(Backend b, Backend.Req r, List<Integer> rights, Act a) throws Exception {
		JSONObject me = b.auth(r);
		if (me == null || !can(me, rights))
			return refuse(me);
		JSONObject sp = FeedRoutes.post(b, r.s("spid").isEmpty() ? r.s("spids") : r.s("spid"));
		if (sp == null)
			return Backend.fail(404, "no post");
		Object out = a.on(me, sp);
		return Backend.ok(out instanceof JSONObject && out != sp ? out : new JSONObject()).put("message", "ok");
	}

	static Object forbid(Backend b, Backend.Req r, String who, boolean off) throws Exception {
		JSONObject me = b.auth(r), u = b.users.get(who);
		if (me == null || !(can(me, FORBID) || me.optInt("rcode") == 1999))
			return refuse(me);
		if (u == null)
			return Backend.fail(404, "no user");
		u.put("disabled", off);
		return Backend.ok(new JSONObject());
	}

	static Object setApp(Backend b, Backend.Req r, List<Integer> rights, String key, Object value) throws Exception {
		JSONObject me = b.auth(r);
		if (me == null || !can(me, rights) && !(rights == LOCK && me.optInt("rcode") == 1999))
			return refuse(me);
		b.seed.getJSONObject("square").put(key, value);
		return Backend.ok(new JSONObject());
	}
}
