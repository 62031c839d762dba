package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Gifts (with their icons), VIP and coins (pay pages answer unpaid), points, check-in, invites and share records. */
class ShopRoutes {
	static final int SIGN_SCORE = 5, INVITE_SCORE = 50, INVITED_SCORE = 20;
	/** Gifts sent: {uid, tid, xptype, n}; purchases: {uid, what, price}; shares: {uid, spid, mid, types, content}. */
	static final List<JSONObject> sent = new ArrayList<JSONObject>(), bills = new ArrayList<JSONObject>(), shares = new ArrayList<JSONObject>();

	static JSONArray vips() throws Exception {
		JSONArray a = new JSONArray();
		int[][] v = { { 601, 1, 100 }, { 603, 3, 270 }, { 612, 12, 960 } };
		for (int[] x : v)
			a.put(new JSONObject().put("xptype", x[0]).put("month", x[1]).put("price", x[2]).put("title", x[1] + "个月").put("intro", "会员" + x[1] + "个月"));
		return a;
	}

	static JSONObject find(JSONArray a, String k, int v) {
		for (int i = 0; a != null && i < a.length(); i++)
			if (a.optJSONObject(i).optInt(k) == v)
				return a.optJSONObject(i);
		return null;
	}

	/** The points tasks: type and points; each is earned once, under its type in the user's "got". */
	static final int[][] TASKS = { { 160, 2 }, { 170, 5 }, { 180, 5 }, { 190, 5 }, { 200, 10 }, { 210, 20 } };

	static void task(JSONObject u, int type) throws Exception {
		for (int[] k : TASKS)
			if (k[0] == type && (u.optJSONObject("got") == null || !u.getJSONObject("got").has(String.valueOf(type))))
				earn(u, String.valueOf(type), k[1]);
	}

	static void earn(JSONObject u, String type, int score) throws Exception {
		u.put("score", u.optInt("score") + score);
		JSONObject got = u.optJSONObject("got") == null ? new JSONObject() : u.optJSONObject("got");
		u.put("got", got.put(type, got.optInt(type) + score));
	}

	/** Spends coins for a purchase: 403 with too few. */
	static JSONObject spend(JSONObject u, String what, int price) throws Exception {
		if (u.optInt("xcoinRest") < price)
			return Backend.fail(403, "balance too low");
		u.put("xcoinRest", u.optInt("xcoinRest") - price);
		JSONObject x = new JSONObject().put("uid", u.getString("uid")).put("what", what).put("price", price);
		bills.add(x);
		return Backend.ok(new JSONObject().put("xpurchase", x));
	}

	static String page(String title, String body) {
		return "<html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	/** Gifts on a post as props (numberValue = how many), or its senders as users (sum = how many). */
	static JSONObject gifts(Backend b, Backend.Req r, boolean senders) throws Exception {
		JSONArray list = new JSONArray(), seeded = null;
		JSONObject by = new JSONObject(), p = FeedRoutes.post(b, r.s("tid"));
		if (p != null)
			seeded = p.optJSONArray(senders ? "senders" : "gifts");
		for (int i = 0; seeded != null && i < seeded.length(); i++)
			by.put(seeded.getJSONObject(i).optString(senders ? "uid" : "xptype"), seeded.getJSONObject(i).optInt(senders ? "sum" : "numberValue"));
		for (JSONObject g : sent)
			if (g.getString("tid").equals(r.s("tid")) && (!r.p.containsKey("xptype") || g.getInt("xptype") == r.i("xptype", 0))) {
				String k = senders ? g.getString("uid") : g.getString("xptype");
				by.put(k, by.optInt(k) + g.getInt("n"));
			}
		for (java.util.Iterator<String> it = by.keys(); it.hasNext();) {
			String k = it.next();
			if (senders)
				list.put(b.userInfo(k).put("sum", by.getInt(k)));
			else
				list.put(new JSONObject(find(b.seed.getJSONArray("gifts"), "xptype", Integer.parseInt(k)).toString()).put("numberValue", by.getInt(k)));
		}
		return Backend.ok(new JSONObject().put("total", list.length()).put("list", list));
	}

	/** The Weibo API's state: the star's statuses (reposts too, newest first) and comments by status id. */
	static final List<JSONObject> weibo = new ArrayList<JSONObject>();
	static final java.util.Map<Long, JSONArray> weiboComments = new java.util.HashMap<Long, JSONArray>();

	static JSONObject sinaUser(long id, String name) throws Exception {
		return new JSONObject().put("id", id).put("screen_name", name).put("name", name).put("profile_image_url", "http://img.service.example/sina/" + id + ".png");
	}

	static JSONObject status(JSONObject user, String text) throws Exception {
		long id = 3600000000L + weibo.size();
		JSONObject st = new JSONObject().put("id", id).put("text", text).put("created_at", new java.util.Date().toString()).put("source", "星迹")
				.put("comments_count", 0).put("reposts_count", 0).put("user", user);
		weibo.add(0, st);
		weiboComments.put(id, new JSONArray());
		return st;
	}

	static JSONObject weiboStatus(Backend.Req r) throws Exception {
		for (JSONObject st : weibo)
			if (String.valueOf(st.getLong("id")).equals(r.s("id")))
				return st;
		return null;
	}

	static void register(final Backend b) {
		try {
			JSONObject star = sinaUser(1251000504L, "星迹官方");
			for (int i = 0; weibo.size() == i && i < 2; i++)
				status(star, i == 0 ? "新专辑今天上线，谢谢大家一直以来的支持！" : "北京站演唱会彩排中，周末见～");
			// each gift's icon, at the address the app builds for it (original size, full quality): a plain square in a colour of its own
			JSONArray gs = b.seed.getJSONArray("gifts");
			for (int i = 0; i < gs.length(); i++)
				b.files.put("/c/" + gs.getJSONObject(i).getInt("icon") + "_0_0_1_100.png", Backend.png(java.awt.Color.HSBtoRGB(i / (float) gs.length(), 0.45f, 0.95f)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Always lists the statuses of the fixed star account 1251000504 and ignores any uid,
		// screen_name or access_token in the request; the Weibo API's user_timeline instead
		// returns the timeline of the user it is asked for.
		b.routes.put("statuses/user_timeline.json", r -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject st : weibo)
				if (st.getJSONObject("user").getLong("id") == 1251000504L)
					l.add(st);
			JSONArray a = new JSONArray();
			int count = r.i("count", 20), from = (Math.max(1, r.i("page", 1)) - 1) * count;
			for (int i = from; i < l.size() && i < from + count; i++)
				a.put(l.get(i));
			return new JSONObject().put("statuses", a).put("total_number", l.size());
		});
		// Answers without checking any access_token and returns every comment of the status at
		// once, ignoring count and page; the Weibo API requires a token for this call and pages
		// its comments.
		b.routes.put("comments/show.json", r -> {
			JSONObject st = weiboStatus(r);
			return st == null ? new JSONObject().put("error", "target weibo does not exist").put("error_code", 20101)
					: new JSONObject().put("comments", weiboComments.get(st.getLong("id"))).put("total_number", weiboComments.get(st.getLong("id")).length());
		});
		Backend.Route say = r -> {
			JSONObject st = weiboStatus(r);
			if (st == null || r.s("access_token").isEmpty())
				return new JSONObject().put("error", st == null ? "target weibo does not exist" : "auth failed").put("error_code", st == null ? 20101 : 21301);
			// The commenter is a made-up account whose id comes from the token's hash, so any
			// non-empty token is accepted; the Weibo API instead resolves the token to its own
			// account and rejects a token it does not know.
			JSONObject me = sinaUser(Math.abs(r.s("access_token").hashCode()), "微博用户");
			boolean repost = r.path.endsWith("repost.json");
			JSONObject c = new JSONObject().put("id", b.ids.incrementAndGet()).put("text", repost ? r.s("status") : r.s("comment")).put("created_at", new java.util.Date().toString()).put("user", me);
			if (!repost || "1".equals(r.s("is_comment"))) {
				weiboComments.get(st.getLong("id")).put(c);
				st.put("comments_count", st.getInt("comments_count") + 1);
			}
			if (!repost)
				return c.put("status", st);
			st.put("reposts_count", st.getInt("reposts_count") + 1);
			return status(me, r.s("status")).put("retweeted_status", st);
		};
		b.routes.put("comments/create.json", say);
		b.routes.put("statuses/repost.json", say);
		// Returns every account of this backend as a friend, ignoring uid, screen_name and cursor,
		// and always reports a cursor of 0; the Weibo API returns only the accounts the given user
		// follows and pages them by cursor.
		b.routes.put("friendships/friends.json", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject u : b.users.values())
				a.put(sinaUser(Long.parseLong(u.getString("uid")), u.optString("nick")));
			return new JSONObject().put("users", a).put("next_cursor", 0).put("previous_cursor", 0).put("total_number", a.length());
		});
		b.routes.put("igift/list.json", r -> b.auth(r) == null ? Backend.fail(401, "login")
				: Backend.ok(new JSONObject().put("total", b.seed.getJSONArray("gifts").length()).put("list", b.seed.getJSONArray("gifts"))));
		b.routes.put("igift/send.json", r -> {
			JSONObject u = b.auth(r), g = find(b.seed.getJSONArray("gifts"), "xptype", r.i("xptype", -1));
			if (u == null)
				return Backend.fail(401, "login");
			if (g == null || r.s("tid").isEmpty() || r.i("n", 0) < 1)
				return Backend.fail(400, "bad gift");
			JSONObject res = spend(u, "gift " + g.getString("name") + "×" + r.i("n", 0), g.getInt("price") * r.i("n", 0));
			if (res.getInt("status") == 200) {
				sent.add(new JSONObject().put("uid", u.getString("uid")).put("tid", r.s("tid")).put("xptype", g.getInt("xptype")).put("n", r.i("n", 0)));
				res.getJSONObject("attachment").put("count", r.i("n", 0));
			}
			return res;
		});
		b.routes.put("igift/received.json", r -> gifts(b, r, false));
		b.routes.put("igift/senders.json", r -> gifts(b, r, true));
		b.routes.put("igift/sendcount.json", r -> gifts(b, r, true));
		b.routes.put("ixpay/vips.json", r -> {
			JSONObject u = b.auth(r);
			return u == null ? Backend.fail(401, "login") : Backend.ok(new JSONObject().put("rest", u.optInt("xcoinRest")).put("vips", vips()));
		});
		Backend.Route buyVip = r -> {
			JSONObject u = b.auth(r), v = find(vips(), "xptype", r.i("xptype", -1));
			if (u == null)
				return Backend.fail(401, "login");
			if (v == null)
				return Backend.fail(400, "no such price");
			JSONObject res = spend(u, "vip " + v.getString("title"), v.getInt("price"));
			if (res.getInt("status") == 200)
				u.put("vip", 1).put("vipMonths", u.optInt("vipMonths") + v.getInt("month"));
			return res;
		};
		b.routes.put("pay/buyvip.json", buyVip);
		b.routes.put("ixpay/buyvip.json", buyVip);
		b.routes.put("ixpay/addorder.json", r -> {
			JSONObject u = b.auth(r);
			return u == null ? Backend.fail(401, "login") : Backend.ok(new JSONObject().put("order", new JSONObject().put("id", b.ids.incrementAndGet())
					.put("uid", u.getString("uid")).put("xcid", r.i("xcid", 0)).put("payType", r.i("paytype", 0)).put("status", 0).put("xcoin", 0)));
		});
		for (String p : new String[] { "ixpay/selectpay.html", "ixpay/alipayrecharge.html", "ixpay/shotcutalipayrecharge.html", "ixpay/yeepayrecharge.html" })
			b.routes.put(p, r -> page("充值", "<p>支付服务暂不可用，订单未支付。</p>"));
		b.routes.put("about/vip.html", r -> page("会员特权", "<p>会员可享受专属标识、更多饭团名额和免费下载。</p>"));
		b.routes.put("common/flag.html", r -> page("开通会员", "<p>在客户端中用米币开通会员。</p>"));
		b.routes.put("mdown/appdown.html", r -> page("下载客户端", "<p>请在应用市场搜索下载。</p>"));
		b.routes.put("32/s.html", r -> {
			String[] seg = r.path.split("/");
			JSONObject p = seg.length > 2 ? FeedRoutes.post(b, seg[seg.length - 3]) : null;
			if (p != null)
				return page(p.optString("title"), "<p>" + p.optString("content") + "</p>");
			return page("星迹", "<p>内容不存在</p>");
		});
		b.routes.put("iorder/mbills.html", r -> {
			StringBuilder s = new StringBuilder();
			for (JSONObject x : bills)
				if (x.getString("uid").equals(r.s("uid")))
					s.append("<p>").append(x.getString("what")).append(" -").append(x.getInt("price")).append("米</p>");
			return page("我的账单", s.length() == 0 ? "<p>暂无账单</p>" : s.toString());
		});
		b.routes.put("iorder/mgifts.html", r -> {
			StringBuilder s = new StringBuilder();
			for (JSONObject g : sent)
				if (g.getString("uid").equals(r.s("uid")))
					s.append("<p>").append(find(b.seed.getJSONArray("gifts"), "xptype", g.getInt("xptype")).getString("name")).append(" ×").append(g.getInt("n")).append("</p>");
			return page("我的礼物", s.length() == 0 ? "<p>暂无礼物</p>" : s.toString());
		});
		b.routes.put("itruelove/love.json", r -> {
			JSONObject u = b.auth(r);
			String today = LocalDate.now().toString();
			if (u == null)
				return Backend.fail(401, "login");
			if (today.equals(u.optString("signDay")))
				return Backend.fail(403, "signed today");
			u.put("loveDayCount", LocalDate.now().minusDays(1).toString().equals(u.optString("signDay")) ? u.optInt("loveDayCount") + 1 : 1);
			u.put("signDay", today);
			earn(u, "1", SIGN_SCORE);
			int rank = 1;
			for (JSONObject o : b.users.values())
				if (today.equals(o.optString("signDay")) && o != u && o.optInt("loveDayCount") >= u.getInt("loveDayCount"))
					rank++;
			u.put("loveRank", rank);
			return Backend.ok(new JSONObject().put("score", SIGN_SCORE).put("loveDayCount", u.getInt("loveDayCount")).put("loveRank", rank));
		});
		b.routes.put("itruelove/rank.json", r -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject o : b.users.values())
				if (o.has("signDay"))
					l.add(b.userInfo(o.getString("uid")));
			l.sort((x, y) -> y.optInt("loveDayCount") - x.optInt("loveDayCount"));
			JSONArray a = new JSONArray();
			for (int i = r.i("start", 0); i < l.size() && a.length() < r.i("size", 30); i++)
				a.put(l.get(i).put("loveRank", i + 1));
			return Backend.ok(new JSONObject().put("users", a));
		});
		b.routes.put("istarline/gotscores.json", r -> {
			JSONObject u = b.auth(r);
			if (u == null)
				return Backend.fail(401, "login");
			JSONArray t = new JSONArray();
			JSONObject got = u.optJSONObject("got") == null ? new JSONObject() : u.optJSONObject("got");
			for (int[] k : TASKS)
				t.put(new JSONObject().put("type", k[0]).put("score", k[1]).put("got", got.has(String.valueOf(k[0])) ? 1 : 0));
			return Backend.ok(new JSONObject().put("types", t));
		});
		Backend.Route markets = r -> {
			JSONObject u = b.auth(r);
			return u == null ? Backend.fail(401, "login") : Backend.ok(new JSONObject().put("markets", u.optJSONObject("got") == null ? 0 : u.getJSONObject("got").optInt("3")));
		};
		b.routes.put("scores/gotappsocres.json", markets);
		b.routes.put("istarline/gotappsocres.json", markets);
		b.routes.put("starline/apprecommend.json", r -> {
			JSONObject u = b.auth(r);
			JSONArray a = new JSONArray(b.seed.getJSONArray("apps").toString());
			for (int i = 0; i < a.length(); i++)
				a.getJSONObject(i).put("isInstalled", u != null && u.optJSONObject("installed") != null && u.getJSONObject("installed").has(a.getJSONObject(i).getString("id")) ? 1 : 0);
			return Backend.ok(new JSONObject().put("list", a).put("unReadNum", 0));
		});
		b.routes.put("istarline/install.json", r -> {
			JSONObject u = b.auth(r);
			if (u == null)
				return Backend.fail(401, "login");
			JSONObject in = u.optJSONObject("installed") == null ? new JSONObject() : u.getJSONObject("installed");
			u.put("installed", in);
			for (String id : r.s("instappids").split(",")) {
				JSONObject app = find(b.seed.getJSONArray("apps"), "id", id.matches("\\d+") ? Integer.parseInt(id) : -1);
				if (app != null && !in.has(id)) {
					in.put(id, 1);
					earn(u, "3", app.optInt("score"));
				}
			}
			return Backend.ok(new JSONObject());
		});
		b.routes.put("istarline/imap.json", r -> {
			JSONObject u = b.auth(r);
			if (u == null)
				return Backend.fail(401, "login");
			earn(u, "4", Math.max(0, r.i("z", 0)));
			return Backend.ok(new JSONObject().put("score", u.getInt("score")));
		});
		b.routes.put("invite/rank.json", r -> {
			JSONObject u = b.auth(r);
			if (u == null)
				return Backend.fail(401, "login");
			int rank = 1;
			for (JSONObject o : b.users.values())
				if (o.optInt("invites") > u.optInt("invites"))
					rank++;
			return Backend.ok(new JSONObject().put("inviteScore", INVITE_SCORE).put("invitedScore", INVITED_SCORE).put("limiteScore", 1000).put("expireDay", 7)
					.put("myCount", u.optInt("invites")).put("myRank", rank).put("myScore", u.optJSONObject("got") == null ? 0 : u.getJSONObject("got").optInt("2")));
		});
		b.routes.put("invite/input.json", r -> {
			JSONObject u = b.auth(r), by = b.users.get(r.s("iuid"));
			if (u == null)
				return Backend.fail(401, "login");
			if (!r.s("iuid").matches("\\d+"))
				return Backend.fail(400, "bad id");
			if (by == null)
				return Backend.fail(401, "no such id");
			if (by == u)
				return Backend.fail(402, "self");
			if (u.optInt("invited") != 0)
				return Backend.fail(403, "taken");
			u.put("invited", 1).put("invitedBy", r.s("iuid"));
			earn(u, "2", INVITED_SCORE);
			earn(by, "2", INVITE_SCORE);
			by.put("invites", by.optInt("invites") + 1);
			return Backend.ok(new JSONObject().put("score", INVITED_SCORE));
		});
		Backend.Route share = r -> {
			JSONObject u = b.auth(r);
			if (u == null)
				return Backend.fail(401, "login");
			if (r.s("types").isEmpty())
				return Backend.fail(400, "no sns");
			JSONObject x = new JSONObject().put("uid", u.getString("uid")).put("spid", r.s("spid")).put("mid", r.s("mid")).put("types", r.s("types")).put("content", r.s("content"));
			shares.add(x);
			JSONObject p = FeedRoutes.post(b, r.s("spid"));
			if (p != null)
				p.put("shareCount", p.optInt("shareCount") + 1).append("shares", x);
			return Backend.ok(x);
		};
		b.routes.put("svc/addxjshare.json", share);
		b.routes.put("fanclub/addxjshare.json", share);
		b.routes.put("svc/addpubshare.json", share);
		b.routes.put("third/addsinafollow.json", r -> {
			JSONObject u = b.auth(r);
			return u == null ? Backend.fail(401, "login") : Backend.ok(new JSONObject().put("sinafollow", u.put("sinafollow", r.s("sinauid")).getString("sinafollow")));
		});
	}
}
