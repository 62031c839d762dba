package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** Fan groups (seed "groups" is the live state: members, applies, invites, messages) and group chat. */
class GroupRoutes {
	static final int CREATE_LIMIT = 2, MAX_MEMBER = 50;
	static final String PIC = "http://img.groups.example/ftuan/default.png";

	interface Act {
		Object on(JSONObject u, JSONObject g, Backend.Req r) throws Exception;
	}

	static void register(final Backend b) {
		try {
			routes(b);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void routes(final Backend b) throws Exception {
		final JSONArray gs = b.seed.getJSONArray("groups");
		b.files.put(PIC.substring(PIC.indexOf("/", 7)), Backend.png(0xdde8f0));
		for (int i = 0; i < gs.length(); i++)
			norm(gs.getJSONObject(i));
		Act mine = (u, g, r) -> { // MYFTUANS, ALL_MYFOLLOW_FTUAN
			JSONArray mines = new JSONArray(), tops = new JSONArray(), joins = new JSONArray();
			String uid = u.getString("uid");
			for (int i = 0; i < gs.length(); i++) {
				JSONObject x = gs.getJSONObject(i);
				if (!has(x, "members", uid))
					continue;
				JSONArray ms = x.getJSONArray("messages");
				JSONObject c = new JSONObject().put("ftuan", ftuan(b, x, uid)).put("unreadCount", unread(x, uid));
				if (ms.length() > 0)
					c.put("fmessage", msg(b, ms.getJSONObject(ms.length() - 1)));
				(uid.equals(x.getString("creator")) ? mines : has(x, "tops", uid) ? tops : joins).put(c);
			}
			return Backend.ok(new JSONObject().put("rest", CREATE_LIMIT - mines.length()).put("mines", mines).put("tops", tops).put("joins", joins));
		};
		on(b, gs, "iftuan/getmyftuans.json", false, mine);
		on(b, gs, "iapp/allmyfollow.json", false, mine);
		on(b, gs, "iftuan/gethotftuans.json", false, (u, g, r) -> {
			java.util.List<JSONObject> l = new java.util.ArrayList<JSONObject>();
			for (int i = 0; i < gs.length(); i++)
				l.add(gs.getJSONObject(i));
			l.sort((p, q) -> q.optJSONArray("members").length() - p.optJSONArray("members").length());
			JSONArray hots = new JSONArray();
			for (int i = r.i("start", 0); i >= 0 && i < l.size() && hots.length() < r.i("size", 20); i++)
				hots.put(ftuan(b, l.get(i), u.getString("uid")));
			return Backend.ok(new JSONObject().put("total", gs.length()).put("hots", hots));
		});
		on(b, gs, "iftuan/getftuan.json", true, (u, g, r) -> Backend.ok(new JSONObject().put("ftuan", ftuan(b, g, u.getString("uid")))));
		Act save = (u, g, r) -> {
			if (r.s("name").trim().isEmpty() || r.s("card").trim().isEmpty() || r.s("descrp").trim().isEmpty())
				return Backend.fail(400, "params");
			if (g == null) {
				if (((JSONObject) mine.on(u, null, r)).getJSONObject("attachment").getInt("rest") <= 0)
					return Backend.fail(450, "no more groups");
				String uid = u.getString("uid");
				g = new JSONObject().put("headface", "").put("background", "").put("id", Long.parseLong(b.newId())).put("creator", uid).put("maxMember", MAX_MEMBER)
						.put("createTime", System.currentTimeMillis()).put("members", new JSONArray().put(uid));
				gs.put(norm(g));
			} else if (!owner(u, g))
				return Backend.fail(450, "no right");
			g.put("name", r.s("name")).put("card", r.s("card")).put("descrp", r.s("descrp"));
			String back = b.upload(r.s("back"));
			if (back != null)
				g.put("background", "http://img.cdn.example" + back);
			return Backend.ok(ftuan(b, g, u.getString("uid")));
		};
		on(b, gs, "iftuan/addftuan.json", false, save);
		on(b, gs, "iftuan/updateftuan.json", true, save);
		on(b, gs, "iftuan/delftuan.json", true, (u, g, r) -> {
			if (!owner(u, g))
				return Backend.fail(450, "no right");
			JSONArray ms = g.getJSONArray("members");
			for (int i = 0; i < ms.length(); i++)
				if (!owner(b.users.get(ms.getString(i)), g))
					notice(b, ms.getString(i), 139, 6, g, u, "饭团已解散");
			gs.remove(index(gs, g));
			return Backend.ok(new JSONObject());
		});
		on(b, gs, "iftuan/quitftuan.json", true, (u, g, r) -> {
			if (owner(u, g) || !drop(g, "members", u.getString("uid")))
				return Backend.fail(400, "not a member");
			notice(b, g.getString("creator"), 139, 3, g, u, u.optString("nick") + "退出了饭团");
			return Backend.ok(new JSONObject());
		});
		on(b, gs, "iftuan/topftuan.json", true, (u, g, r) -> flag(g, "tops", u, "1".equals(r.s("top"))));
		on(b, gs, "iftuan/setpushmsg.json", true, (u, g, r) -> flag(g, "mutes", u, "0".equals(r.s("push"))));
		on(b, gs, "iftuan/apply.json", true, (u, g, r) -> {
			String uid = u.getString("uid");
			if (has(g, "members", uid))
				return Backend.fail(404, "already a member");
			if (full(g))
				return Backend.fail(405, "full");
			if (drop(g, "invites", uid)) {
				g.getJSONArray("members").put(uid);
				return Backend.fail(406, "invited, joined");
			}
			if (!has(g, "applies", uid))
				g.getJSONArray("applies").put(uid);
			notice(b, g.getString("creator"), 139, 1, g, u, u.optString("nick") + "申请加入饭团");
			return Backend.ok(new JSONObject());
		});
		Act answerApply = (u, g, r) -> {
			if (!owner(u, g))
				return Backend.fail(450, "no right");
			String f = r.s("fuid");
			if (has(g, "members", f))
				return Backend.fail(404, "already added");
			if (!has(g, "applies", f))
				return Backend.fail(402, "no such application");
			if (r.path.endsWith("acceptapply.json")) {
				if (full(g))
					return Backend.fail(405, "full");
				g.getJSONArray("members").put(f);
				notice(b, f, 138, 7, g, u, "你已加入饭团" + g.getString("name"));
			}
			drop(g, "applies", f);
			return Backend.ok(new JSONObject());
		};
		on(b, gs, "iftuan/acceptapply.json", true, answerApply);
		on(b, gs, "iftuan/refuseapply.json", true, answerApply);
		Act answerInvite = (u, g, r) -> {
			String uid = u.getString("uid");
			if (!has(g, "invites", uid))
				return Backend.fail(402, "no invitation");
			if (r.path.endsWith("acceptinvite.json")) {
				if (full(g))
					return Backend.fail(405, "full");
				if (!has(g, "members", uid))
					g.getJSONArray("members").put(uid);
			}
			drop(g, "invites", uid);
			return Backend.ok(new JSONObject());
		};
		on(b, gs, "iftuan/acceptinvite.json", true, answerInvite);
		on(b, gs, "iftuan/refuseinvite.json", true, answerInvite);
		on(b, gs, "iftuan/getftmembers.json", true, (u, g, r) -> {
			JSONArray ms = g.getJSONArray("members"), out = new JSONArray();
			String memid = r.s("memid");
			boolean after = memid.isEmpty() || "0".equals(memid);
			for (int i = 0; i < ms.length() && out.length() < r.i("size", 20); i++) {
				if (after)
					out.put(user(b, ms.getString(i)));
				after |= ms.getString(i).equals(memid);
			}
			return Backend.ok(new JSONObject().put("total", ms.length()).put("members", out));
		});
		on(b, gs, "iftuan/getfanstoinvite.json", true, (u, g, r) -> {
			JSONArray out = new JSONArray();
			java.util.List<String> ids = new java.util.ArrayList<String>(b.users.keySet());
			ids.sort((p, q) -> Long.compare(Long.parseLong(p), Long.parseLong(q)));
			long from = Long.parseLong("0" + r.s("fuid").replaceAll("\\D", ""));
			for (String id : ids)
				if (Long.parseLong(id) > from && out.length() < r.i("size", 20) && b.users.get(id).optInt("hasregist") == 1
						&& !has(g, "members", id) && !has(g, "invites", id))
					out.put(user(b, id));
			return Backend.ok(new JSONObject().put("fans", out));
		});
		on(b, gs, "iftuan/invite.json", true, (u, g, r) -> {
			if (!has(g, "members", u.getString("uid")))
				return Backend.fail(450, "no right");
			for (String f : r.s("adduids").split(","))
				if (b.users.containsKey(f) && !has(g, "members", f) && !has(g, "invites", f)) {
					g.getJSONArray("invites").put(f);
					notice(b, f, 139, 2, g, u, u.optString("nick") + "邀请你加入饭团");
				}
			return Backend.ok(new JSONObject());
		});
		on(b, gs, "iftuan/removeftmember.json", true, (u, g, r) -> {
			if (!owner(u, g))
				return Backend.fail(450, "no right");
			for (String f : r.s("rmuids").split(","))
				if (!f.equals(u.getString("uid")))
					drop(g, "members", f);
			return Backend.ok(new JSONObject());
		});
		on(b, gs, "iftuan/sendmessage.json", true, (u, g, r) -> {
			if (!has(g, "members", u.getString("uid")))
				return Backend.fail(400, "not a member");
			JSONObject m = new JSONObject().put("id", Integer.parseInt(b.newId())).put("uid", u.getString("uid"))
					.put("ctype", r.i("ctype", 0)).put("content", r.s("content")).put("createTime", String.valueOf(System.currentTimeMillis()));
			g.getJSONArray("messages").put(m);
			g.getJSONObject("seen").put(u.getString("uid"), m.getInt("id"));
			return Backend.ok(msg(b, m));
		});
		on(b, gs, "iftuan/getmessages.json", true, (u, g, r) -> {
			JSONArray ms = g.getJSONArray("messages"), list = new JSONArray();
			int id = r.i("id", 0);
			for (int i = ms.length() - 1; i >= 0 && list.length() < r.i("size", 30); i--)
				if (id == 0 || ms.getJSONObject(i).getInt("id") < id)
					list.put(msg(b, ms.getJSONObject(i)));
			if (id == 0 && ms.length() > 0)
				g.getJSONObject("seen").put(u.getString("uid"), ms.getJSONObject(ms.length() - 1).getInt("id"));
			return list.length() == 0 && id != 0 ? Backend.fail(201, "no more") : Backend.ok(new JSONObject().put("list", list));
		});
		on(b, gs, "iftuan/delmessages.json", true, (u, g, r) -> {
			JSONArray ms = g.getJSONArray("messages");
			java.util.List<String> ids = java.util.Arrays.asList(r.s("ftmids").split(","));
			for (int i = ms.length() - 1; i >= 0; i--)
				if (ids.contains(ms.getJSONObject(i).getString("id")) && (owner(u, g) || u.getString("uid").equals(ms.getJSONObject(i).getString("uid"))))
					ms.remove(i);
			return Backend.ok(new JSONObject());
		});
		b.routes.put("iftuan/getnewfmessages.json", r -> {
			JSONObject u = b.auth(r);
			if (u == null)
				return Backend.fail(401, "login");
			String uid = u.getString("uid");
			JSONArray list = new JSONArray();
			for (int i = 0; i < gs.length(); i++) {
				JSONObject g = gs.getJSONObject(i);
				if (!has(g, "members", uid) || !r.s("ftid").isEmpty() && !r.s("ftid").equals(g.getString("id")))
					continue;
				JSONArray ms = g.getJSONArray("messages"), fm = new JSONArray();
				int seen = g.getJSONObject("seen").optInt(uid);
				for (int k = ms.length() - 1; k >= 0 && ms.getJSONObject(k).getInt("id") > seen; k--)
					fm.put(msg(b, ms.getJSONObject(k)));
				if (fm.length() > 0) {
					list.put(new JSONObject().put("ftid", g.getString("id")).put("fmessages", fm).put("newsCount", fm.length()).put("unreadCount", fm.length()));
					g.getJSONObject("seen").put(uid, ms.getJSONObject(ms.length() - 1).getInt("id"));
				}
			}
			return Backend.ok(new JSONObject().put("list", list));
		});
	}

	/** A route that needs the user (401) and, when withGroup, an existing group "ftid" (450 "group deleted"). */
	static void on(Backend b, JSONArray gs, String key, boolean withGroup, Act a) {
		b.routes.put(key, r -> {
			JSONObject u = b.auth(r), g = null;
			if (u == null)
				return Backend.fail(401, "login");
			for (int i = 0; withGroup && i < gs.length(); i++)
				if (gs.getJSONObject(i).getString("id").equals(r.s("ftid")))
					g = gs.getJSONObject(i);
			if (withGroup && g == null)
				return Backend.fail(450, "group deleted");
			return a.on(u, g, r);
		});
	}

	static JSONObject norm(JSONObject g) throws Exception {
		for (String k : new String[] { "members", "applies", "invites", "tops", "mutes", "messages" })
			if (!g.has(k))
				g.put(k, new JSONArray());
		return g.has("seen") ? g : g.put("seen", new JSONObject());
	}

	static JSONObject ftuan(Backend b, JSONObject g, String viewer) throws Exception {
		JSONObject f = new JSONObject();
		for (String k : new String[] { "id", "name", "card", "descrp", "background", "headface", "maxMember", "createTime" })
			f.put(k, "".equals(g.opt(k)) ? PIC : g.opt(k));
		return f.put("currMember", g.getJSONArray("members").length()).put("creator", user(b, g.getString("creator")))
				.put("top", has(g, "tops", viewer) ? 1 : 0).put("pushMessage", has(g, "mutes", viewer) ? 0 : 1)
				.put("joined", has(g, "members", viewer) ? 1 : 0).put("appName", b.seed.getJSONObject("star").optString("name"));
	}

	/** A user for UserInfo, with a picture where it has none (the app loads it unchecked). */
	static JSONObject user(Backend b, String uid) throws Exception {
		JSONObject c = b.userInfo(uid);
		return c == null || !c.optString("headFace").isEmpty() ? c : c.put("headFace", PIC);
	}

	static JSONObject msg(Backend b, JSONObject m) throws Exception {
		JSONObject c = new JSONObject(m.toString()).put("user", user(b, m.getString("uid")));
		if (m.getInt("ctype") != 0)
			c.put("content", new JSONObject().put("mid", m.getString("content")).put("adid", m.getString("content")));
		return c;
	}

	static int unread(JSONObject g, String uid) throws Exception {
		JSONArray ms = g.getJSONArray("messages");
		int n = 0, seen = g.getJSONObject("seen").optInt(uid);
		for (int i = 0; i < ms.length(); i++)
			n += ms.getJSONObject(i).getInt("id") > seen ? 1 : 0;
		return n;
	}

	static void notice(Backend b, String to, int type, int sub, JSONObject g, JSONObject from, String text) throws Exception {
		b.notices.add(0, new JSONObject().put("id", Long.parseLong(b.newId())).put("to", to).put("type", type).put("content", text)
				.put("time", System.currentTimeMillis()).put("view", 0)
				.put("extend", new JSONObject().put("type", sub).put("ftuan", ftuan(b, g, to)).put("user", user(b, from.getString("uid")))));
	}

	static Object flag(JSONObject g, String key, JSONObject u, boolean on) throws Exception {
		String uid = u.getString("uid");
		if (!has(g, "members", uid))
			return Backend.fail(400, "not a member");
		drop(g, key, uid);
		if (on)
			g.getJSONArray(key).put(uid);
		return Backend.ok(new JSONObject());
	}

	static boolean owner(JSONObject u, JSONObject g) throws Exception {
		return u != null && g.getString("creator").equals(u.getString("uid"));
	}

	static boolean full(JSONObject g) throws Exception {
		return g.getJSONArray("members").length() >= g.getInt("maxMember");
	}

	static boolean has(JSONObject g, String key, String uid) {
		return index(g.optJSONArray(key), uid) >= 0;
	}

	static boolean drop(JSONObject g, String key, String uid) throws Exception {
		int i = index(g.getJSONArray(key), uid);
		if (i >= 0)
			g.getJSONArray(key).remove(i);
		return i >= 0;
	}

	static int index(JSONArray a, Object v) {
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.opt(i) == v || String.valueOf(a.opt(i)).equals(String.valueOf(v)))
				return i;
		return -1;
	}
}
