package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Private letters, profiles, follows, visitors, albums and the user lists and rankings. */
class UserRoutes {
	static final String[] FIELDS = { "nick", "sign", "gender", "birthday", "headface", "backpic" };

	/** u's uid list under k ("following", "visits", "album"), made on first use. */
	static JSONArray list(JSONObject u, String k) throws Exception {
		if (u.optJSONArray(k) == null)
			u.put(k, new JSONArray());
		return u.getJSONArray(k);
	}

	static int indexOf(JSONArray a, String v) {
		for (int i = 0; i < a.length(); i++)
			if (v.equals(a.optString(i)))
				return i;
		return -1;
	}

	static boolean follows(Backend b, String who, String whom) throws Exception {
		JSONObject u = b.users.get(who);
		return u != null && indexOf(list(u, "following"), whom) >= 0;
	}

	static List<String> fans(Backend b, String uid) throws Exception {
		List<String> out = new ArrayList<String>();
		for (String k : b.users.keySet())
			if (follows(b, k, uid))
				out.add(k);
		return out;
	}

	/** A user in UserInfo's shape, with the follow flags as seen by me. */
	static JSONObject card(Backend b, String uid, String me) throws Exception {
		JSONObject c = b.userInfo(uid);
		c.remove("following");
		c.remove("visits");
		c.remove("album");
		if (c.optString("headFace").isEmpty())
			c.put("headFace", "http://img.starline.example/face/default.png");
		int f = follows(b, me, uid) ? 1 : 0, fm = follows(b, uid, me) ? 1 : 0;
		return c.put("followed", f).put("followedMe", fm).put("eachOther", f & fm);
	}

	static JSONArray cards(Backend b, List<String> uids, Backend.Req r, String me) throws Exception {
		JSONArray a = new JSONArray();
		int start = Math.max(0, r.i("start", 0)), size = r.i("size", 20);
		for (int i = start; i < uids.size() && i < start + size; i++)
			a.put(card(b, uids.get(i), me));
		return a;
	}

	static List<String> sorted(Backend b, String key) {
		List<String> l = new ArrayList<String>(b.users.keySet());
		l.sort(Comparator.comparingInt((String k) -> -b.users.get(k).optInt(key)).thenComparing(k -> k));
		return l;
	}

	static JSONArray letters(Backend b) throws Exception {
		return list(b.seed, "letters");
	}

	/** A letter as me sees it, or null when it is not in me's conversations. */
	static JSONObject letter(Backend b, JSONObject l, String me) throws Exception {
		boolean mine = me.equals(l.optString("from"));
		if (!mine && !me.equals(l.optString("to")) || indexOf(list(l, "gone"), me) >= 0)
			return null;
		JSONObject c = new JSONObject().put("id", l.getInt("id")).put("createTime", l.getString("createTime"))
				.put("status", l.optInt("status")).put("ctype", l.getInt("ctype")).put("me", mine ? 1 : 0);
		String v = l.getString("content");
		JSONObject media = new JSONObject().put("mid", v).put("mtypeFormat", new JSONObject());
		switch (l.getInt("ctype")) {
		case 0:
			return c.put("content", v);
		case 300:
			return c.put("content", media);
		case 11000:
			JSONObject p = StickerRoutes.packOf(b, v);
			return c.put("content", p == null ? new JSONObject().put("adid", v).put("mediaDetail", media) : StickerRoutes.item(b, p.getString("aid"), v));
		default:
			return c.put("content", new JSONObject().put("name", "").put("mediaDetail", media));
		}
	}

	/** me's conversations, newest first: the other uid → its letters as me sees them, newest first. */
	static Map<String, JSONArray> conversations(Backend b, String me) throws Exception {
		Map<String, JSONArray> out = new LinkedHashMap<String, JSONArray>();
		JSONArray all = letters(b);
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject l = all.getJSONObject(i), c = letter(b, l, me);
			if (c == null)
				continue;
			String other = me.equals(l.getString("from")) ? l.getString("to") : l.getString("from");
			if (!out.containsKey(other))
				out.put(other, new JSONArray());
			out.get(other).put(c);
		}
		return out;
	}

	static JSONArray dayPosts(Backend b, String guid, String me) throws Exception {
		JSONArray days = new JSONArray();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		String last = null;
		List<JSONObject> ps = new ArrayList<JSONObject>(b.posts);
		ps.sort(Comparator.comparingLong((JSONObject p) -> -p.optLong("spDate")));
		for (JSONObject p : ps) {
			JSONObject u = p.optJSONObject("user");
			if (u == null || !guid.equals(u.optString("uid")))
				continue;
			JSONObject c = new JSONObject(p.toString()).put("user", card(b, guid, me));
			for (String k : new String[] { "photos", "videos", "musics", "myVoices" })
				if (c.optJSONArray(k) == null)
					c.put(k, new JSONArray());
			String day = f.format(new java.util.Date(p.optLong("spDate")));
			if (!day.equals(last))
				days.put(new JSONObject().put("date", f.parse(day).getTime()).put("slms", new JSONArray()));
			days.getJSONObject(days.length() - 1).getJSONArray("slms").put(c);
			last = day;
		}
		return days;
	}

	static JSONObject album(JSONObject u) throws Exception {
		JSONArray a = list(u, "album"), idx = new JSONArray();
		for (int i = 0; i < a.length(); i++)
			idx.put(new JSONObject().put("index", i).put("mid", a.optInt(i)));
		return new JSONObject().put("length", a.length()).put("version", u.optInt("albumVersion")).put("index", idx);
	}

	/** The visitors of guid as cards, each with the time of the visit (visited: "guid/visitor" → time). */
	static JSONArray visitors(Backend b, List<String> l, Backend.Req r, String me, String guid, Map<String, Long> visited) throws Exception {
		JSONArray a = cards(b, l, r, me);
		for (int i = 0; i < a.length(); i++)
			a.getJSONObject(i).put("visitTime", visited.getOrDefault(guid + "/" + a.getJSONObject(i).getString("uid"), 0L));
		return a;
	}

	static void register(final Backend b) {
		final Map<String, Long> visited = new java.util.concurrent.ConcurrentHashMap<String, Long>();
		final Backend.Route info = b.routes.get("userinfo/info.json");
		b.routes.put("userinfo/info.json", r -> {
			JSONObject reply = (JSONObject) info.handle(r), a = reply.optJSONObject("attachment"), me = b.auth(r);
			String g = r.s("guid"), m = me == null ? "" : me.getString("uid");
			if (a == null)
				return reply;
			JSONObject u = b.users.get(g);
			JSONArray visits = list(u, "visits");
			if (me != null && !m.equals(g)) {
				int at = indexOf(visits, m);
				if (at >= 0)
					visits.remove(at);
				visits.put(m);
				visited.put(g + "/" + m, System.currentTimeMillis());
				u.put("visicount", u.optInt("visicount") + 1);
			}
			List<String> vs = new ArrayList<String>();
			for (int i = visits.length() - 1; i >= 0; i--)
				vs.add(visits.getString(i));
			a.put("follow", String.valueOf(list(u, "following").length())).put("fans", String.valueOf(fans(b, g).size()))
					.put("hasfollowed", follows(b, m, g)).put("followeachother", follows(b, m, g) && follows(b, g, m))
					.put("visicount", String.valueOf(u.optInt("visicount"))).put("albumLength", list(u, "album").length())
					.put("albumVersion", u.optInt("albumVersion")).put("collectCount", String.valueOf(u.optInt("collectCount")));
			a.put("visitors", visitors(b, vs, new Backend.Req(""), m, g, visited));
			a.remove("following");
			a.remove("album");
			return reply;
		});
		b.routes.put("userinfo/set.json", r -> {
			JSONObject u = b.auth(r);
			if (u == null)
				return Backend.fail(401, "login");
			for (String k : FIELDS) {
				if (!r.p.containsKey(k))
					continue;
				String v = r.s(k).trim();
				if (k.equals("nick") && (v.isEmpty() || v.length() > 8))
					return Backend.fail(400, "nick");
				if (k.equals("gender") && !v.matches("[12]"))
					return Backend.fail(400, "gender");
				String up = k.equals("headface") || k.equals("backpic") ? b.upload(v) : null;
				if (up != null)
					v = "http://img.cdn.example" + up;
				u.put(k, k.equals("gender") ? Integer.valueOf(v)
						: k.equals("birthday") ? (Object) new SimpleDateFormat("yyyy-M-d").parse(v).getTime() : v);
				ShopRoutes.task(u, k.equals("headface") ? 170 : k.equals("backpic") ? 190 : 180);
			}
			r.p.put("guid", u.getString("uid"));
			return b.routes.get("userinfo/info.json").handle(r);
		});
		b.routes.put("starline/getdayps.json", r -> {
			JSONObject me = b.auth(r);
			JSONArray days = dayPosts(b, r.s("guid"), me == null ? "" : me.getString("uid")), page = new JSONArray();
			int start = Math.max(0, r.i("start", 0)), n = 0;
			for (int i = 0; i < days.length(); i++) {
				n += days.getJSONObject(i).getJSONArray("slms").length();
				if (i >= start && i < start + r.i("size", 5))
					page.put(days.get(i));
			}
			return Backend.ok(new JSONObject().put("total", days.length()).put("totalpoint", n).put("days", page));
		});
		b.routes.put("istarline/removepoint.json", r -> {
			JSONObject me = b.auth(r);
			if (me == null)
				return Backend.fail(401, "login");
			for (JSONObject p : b.posts)
				if (r.s("spids").equals(p.optString("id")) && p.optJSONObject("user") != null
						&& me.getString("uid").equals(p.getJSONObject("user").optString("uid"))) {
					b.posts.remove(p);
					return Backend.ok(new JSONObject());
				}
			return Backend.fail(403, "not yours");
		});
		Backend.Route follow = r -> {
			JSONObject me = b.auth(r);
			String f = r.s("fuid");
			if (me == null)
				return Backend.fail(401, "login");
			if (!b.users.containsKey(f) || f.equals(me.getString("uid")))
				return Backend.fail(400, "no such user");
			JSONArray l = list(me, "following");
			int at = indexOf(l, f);
			if (r.path.endsWith("save.json") && at < 0) {
				l.put(f);
				b.notices.add(new JSONObject().put("to", f).put("id", Long.parseLong(b.newId())).put("type", 77)
						.put("time", System.currentTimeMillis()).put("content", me.optString("nick") + " 关注了你")
						.put("extend", new JSONObject().put("user", card(b, me.getString("uid"), f))));
			} else if (r.path.endsWith("remove.json") && at >= 0)
				l.remove(at);
			JSONObject c = card(b, f, me.getString("uid"));
			return Backend.ok(new JSONObject().put("followed", c.get("followed")).put("followedMe", c.get("followedMe"))
					.put("eachOther", c.get("eachOther"))).put("message", c.getInt("followed") == 1 ? "关注成功" : "已取消关注");
		};
		b.routes.put("ifollow/save.json", follow);
		b.routes.put("ifollow/remove.json", follow);
		Backend.Route followList = r -> {
			JSONObject me = b.auth(r), u = b.users.get(r.s("id"));
			if (u == null)
				return Backend.fail(404, "no user");
			List<String> l = new ArrayList<String>();
			if (r.path.endsWith("getfollowmes.json"))
				l = fans(b, r.s("id"));
			else
				for (int i = list(u, "following").length() - 1; i >= 0; i--)
					l.add(list(u, "following").getString(i));
			return Backend.ok(new JSONObject().put("count", l.size()).put("users", cards(b, l, r, me == null ? "" : me.getString("uid"))));
		};
		b.routes.put("ifollow/getmyfollows.json", followList);
		b.routes.put("ifollow/getfollowmes.json", followList);
		b.routes.put("ifollow/followtops.json", r -> {
			List<String> l = sorted(b, "score");
			return Backend.ok(new JSONObject().put("myRank", l.indexOf(r.s("uid")) + 1).put("users", cards(b, l, r, r.s("uid"))));
		});
		b.routes.put("user/richers.json", r -> {
			List<String> l = sorted(b, "xcoinSum");
			JSONObject me = b.users.get(r.s("uid"));
			return Backend.ok(new JSONObject().put("rank", l.indexOf(r.s("uid")) + 1).put("sum", me == null ? 0 : me.optInt("xcoinSum"))
					.put("users", cards(b, l, r, r.s("uid"))));
		});
		b.routes.put("itracks/arounds", r -> {
			List<String> l = new ArrayList<String>();
			for (String k : b.users.keySet())
				if (!k.equals(r.s("luid")) && !b.users.get(k).optString("location").isEmpty())
					l.add(k);
			return Backend.ok(new JSONObject().put("arounduserscount", l.size()).put("aroundusers", cards(b, l, r, r.s("uid"))));
		});
		b.routes.put("userinfo/visitor.json", r -> {
			JSONObject u = b.users.get(r.s("guid"));
			if (u == null)
				return Backend.fail(404, "no user");
			List<String> l = new ArrayList<String>();
			for (int i = list(u, "visits").length() - 1; i >= 0; i--)
				l.add(list(u, "visits").getString(i));
			return Backend.ok(new JSONObject().put("visicount", u.optInt("visicount")).put("todayVisicount", l.size())
					.put("visitors", visitors(b, l, r, r.s("uid"), r.s("guid"), visited)));
		});
		Backend.Route search = r -> {
			String me = r.s("uid");
			List<String> l = new ArrayList<String>();
			for (String k : sorted(b, "uid"))
				if (b.users.get(k).optString("nick").contains(r.s("nick")) && b.users.get(k).optInt("hasregist") == 1
						&& (r.path.endsWith("search.json") ? !r.s("nick").isEmpty() : follows(b, me, k) || follows(b, k, me)))
					l.add(k);
			return Backend.ok(new JSONObject().put("users", cards(b, l, r, me)));
		};
		b.routes.put("iuser/search.json", search);
		b.routes.put("iaimoji/getrelated.json", search);
		b.routes.put("album/get.json", r -> {
			JSONObject u = b.users.get(r.s("touid"));
			return u == null ? Backend.fail(404, "no user") : Backend.ok(album(u));
		});
		final Map<String, String> shots = new java.util.concurrent.ConcurrentHashMap<String, String>(); // "uid/version" → the album's mids at that version
		b.http.createContext("/am/", ex -> { // an album picture: /am/<pid>/<uid>/<version>/<index>/<size>/<quality>.jpg, at most size wide
			String[] s = ex.getRequestURI().getPath().split("/");
			byte[] f = null;
			try {
				String mid = new JSONArray(shots.getOrDefault(s[3] + "/" + s[4], "[]")).optString(Integer.parseInt(s[5]), "-");
				f = b.files.get(b.upload(mid));
				java.awt.image.BufferedImage im = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(f)), out;
				int w = Integer.parseInt(s[6]);
				if (im != null && im.getWidth() > w) {
					out = new java.awt.image.BufferedImage(w, im.getHeight() * w / im.getWidth(), java.awt.image.BufferedImage.TYPE_INT_RGB);
					out.getGraphics().drawImage(im.getScaledInstance(out.getWidth(), out.getHeight(), java.awt.Image.SCALE_SMOOTH), 0, 0, null);
					java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
					javax.imageio.ImageIO.write(out, "jpg", o);
					f = o.toByteArray();
				}
			} catch (Exception e) {
				f = null;
			}
			ex.sendResponseHeaders(f == null ? 404 : 200, f == null ? -1 : f.length);
			if (f != null)
				ex.getResponseBody().write(f);
			ex.close();
		});
		b.routes.put("ialbum/add.json", r -> {
			JSONObject u = b.auth(r);
			if (u == null)
				return Backend.fail(401, "login");
			if (r.s("mid").isEmpty())
				return Backend.fail(400, "mid");
			list(u, "album").put(r.s("mid"));
			ShopRoutes.task(u, 200);
			u.put("albumVersion", u.optInt("albumVersion") + 1);
			shots.put(u.getString("uid") + "/" + u.optInt("albumVersion"), list(u, "album").toString());
			return Backend.ok(album(u));
		});
		Backend.Route albumAt = r -> {
			JSONObject u = b.auth(r);
			if (u == null)
				return Backend.fail(401, "login");
			int i = r.i("index", -1);
			if (r.i("version", -1) != u.optInt("albumVersion") || i < 0 || i >= list(u, "album").length())
				return Backend.fail(404, "no such photo");
			if (r.path.endsWith("sethead.json")) {
				u.put("headface", "http://img.cdn.example/am/" + r.s("appid") + "/" + u.getString("uid") + "/" + u.optInt("albumVersion") + "/" + i + "/240/50.jpg");
				return Backend.ok(new JSONObject().put("headFace", u.getString("headface")));
			}
			list(u, "album").remove(i);
			u.put("albumVersion", u.optInt("albumVersion") + 1);
			shots.put(u.getString("uid") + "/" + u.optInt("albumVersion"), list(u, "album").toString());
			return Backend.ok(album(u));
		};
		b.routes.put("ialbum/del.json", albumAt);
		b.routes.put("ialbum/sethead.json", albumAt);

		b.routes.put("ipletter/send.json", r -> {
			JSONObject me = b.auth(r);
			if (me == null)
				return Backend.fail(401, "login");
			if (!b.users.containsKey(r.s("touid")) || r.s("touid").equals(r.s("uid")))
				return Backend.fail(404, "no user");
			if (r.s("content").trim().isEmpty())
				return Backend.fail(400, "empty");
			JSONObject l = new JSONObject().put("id", Integer.parseInt(b.newId())).put("from", r.s("uid")).put("to", r.s("touid"))
					.put("ctype", r.i("ctype", 0)).put("content", r.s("content")).put("createTime", String.valueOf(System.currentTimeMillis()))
					.put("status", 0);
			letters(b).put(l);
			return Backend.ok(letter(b, l, r.s("uid")));
		});
		b.routes.put("ipletter/gets.json", r -> {
			JSONObject me = b.auth(r);
			if (me == null)
				return Backend.fail(401, "login");
			JSONArray all = conversations(b, r.s("uid")).get(r.s("touid")), page = new JSONArray();
			int before = r.i("id", 0);
			for (int i = 0; all != null && i < all.length() && page.length() < r.i("size", 30); i++)
				if (before == 0 || all.getJSONObject(i).getInt("id") < before)
					page.put(all.get(i));
			for (int i = 0; i < letters(b).length(); i++)
				if (r.s("uid").equals(letters(b).getJSONObject(i).optString("to")) && r.s("touid").equals(letters(b).getJSONObject(i).optString("from")))
					letters(b).getJSONObject(i).put("status", 1);
			return Backend.ok(new JSONObject().put("letters", page).put("total", all == null ? 0 : all.length()));
		});
		Backend.Route recents = r -> {
			JSONObject me = b.auth(r);
			if (me == null)
				return Backend.fail(401, "login");
			JSONArray cs = new JSONArray();
			int i = 0, start = r.i("start", 0);
			boolean news = r.path.endsWith("getnews.json");
			Map<String, JSONArray> all = conversations(b, r.s("uid"));
			for (Map.Entry<String, JSONArray> e : all.entrySet()) {
				JSONArray ls = e.getValue(), unread = new JSONArray();
				for (int j = 0; j < ls.length(); j++)
					if (ls.getJSONObject(j).getInt("me") == 0 && ls.getJSONObject(j).getInt("status") == 0)
						unread.put(ls.get(j));
				if (news ? unread.length() > 0 : i++ >= start && cs.length() < r.i("size", 30))
					cs.put(new JSONObject().put("user", card(b, e.getKey(), r.s("uid"))).put("letters", news ? unread : new JSONArray().put(ls.get(0)))
							.put("unreadCount", unread.length()));
			}
			JSONArray ls = letters(b);
			for (int j = 0; news && j < ls.length(); j++)
				if (r.s("uid").equals(ls.getJSONObject(j).optString("to")) && ls.getJSONObject(j).optInt("status") == 0)
					ls.getJSONObject(j).put("status", 2);
			return Backend.ok(new JSONObject().put("total", all.size()).put("conversations", cs));
		};
		b.routes.put("ipletter/getrecents.json", recents);
		b.routes.put("ipletter/getnews.json", recents);
		Backend.Route del = r -> {
			JSONObject me = b.auth(r);
			if (me == null)
				return Backend.fail(401, "login");
			int n = 0;
			for (int i = 0; i < letters(b).length(); i++) {
				JSONObject l = letters(b).getJSONObject(i), c = letter(b, l, r.s("uid"));
				String other = r.s("uid").equals(l.getString("from")) ? l.getString("to") : l.getString("from");
				if (c != null && (r.path.endsWith("delall.json") ? other.equals(r.s("touid")) : indexOf(new JSONArray(r.s("ids").split(",")), l.get("id").toString()) >= 0)) {
					list(l, "gone").put(r.s("uid"));
					n++;
				}
			}
			return n == 0 ? Backend.fail(404, "no letters") : Backend.ok(new JSONObject().put("count", n));
		};
		b.routes.put("ipletter/dels.json", del);
		b.routes.put("ipletter/delall.json", del);
	}
}
