package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/** Sticker packs: the store's list and detail, buying one with coins, and the items the app downloads. */
class StickerRoutes {
	static JSONObject pack(Backend b, String aid) throws Exception {
		JSONArray a = b.seed.getJSONObject("stickers").getJSONArray("packs");
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getString("aid").equals(aid))
				return a.getJSONObject(i);
		return null;
	}

	/** The pack holding the item, or null. */
	static JSONObject packOf(Backend b, String adid) throws Exception {
		JSONArray a = b.seed.getJSONObject("stickers").getJSONArray("packs");
		for (int i = 0; i < a.length(); i++)
			for (int j = 0; j < a.getJSONObject(i).getJSONArray("items").length(); j++)
				if (a.getJSONObject(i).getJSONArray("items").getString(j).equals(adid))
					return a.getJSONObject(i);
		return null;
	}

	static boolean owns(JSONObject u, JSONObject p) {
		return p.optInt("free") == 1 || p.optInt("vip") == 1 && u != null && u.optInt("vip") == 1
				|| u != null && u.optJSONObject("aimojis") != null && u.optJSONObject("aimojis").has(p.optString("aid"));
	}

	static JSONObject item(Backend b, String aid, String adid) throws Exception {
		String path = "/aimoji/" + adid + ".png", url = "http://img.starline.example" + path;
		b.files.putIfAbsent(path, Backend.png(0x40a0ff ^ Integer.parseInt(adid) * 7919));
		JSONObject f = new JSONObject();
		for (String k : new String[] { "300-0", "300-150", "300-350", "300-550" })
			f.put(k, new JSONObject().put("url", url).put("width", 64).put("height", 64));
		return new JSONObject().put("adid", adid).put("aid", aid).put("mediaDetail", new JSONObject().put("mid", adid).put("suffix", "png").put("mtypeFormat", f));
	}

	static JSONArray items(Backend b, JSONObject p) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = 0; i < p.getJSONArray("items").length(); i++)
			a.put(item(b, p.getString("aid"), p.getJSONArray("items").getString(i)));
		return a;
	}

	/** A pack in Sticker.fillOne's shape, available as the user holds it. */
	static JSONObject model(Backend b, JSONObject u, JSONObject p, boolean list) throws Exception {
		JSONObject m = new JSONObject().put("aid", p.getString("aid")).put("name", p.getString("name")).put("free", p.optInt("free")).put("available", owns(u, p) ? 1 : 0)
				.put("descrp", p.optString("descrp")).put("author", b.userInfo(p.optString("author"))).put("cover", items(b, p).get(0));
		return list ? m.put("list", items(b, p)) : m;
	}

	static void register(final Backend b) {
		try {
			JSONObject s = b.seed.getJSONObject("stickers");
			b.seed.getJSONObject("square").put("buyAimoji", new JSONObject().put("xptype", 200).put("price", s.getInt("price")).put("vPrice", s.getInt("vPrice")));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		b.routes.put("iaimoji/gets.json", r -> {
			JSONObject u = b.auth(r);
			if (u == null)
				return Backend.fail(401, "login");
			JSONArray vip = new JSONArray(), all = new JSONArray(), a = b.seed.getJSONObject("stickers").getJSONArray("packs");
			for (int i = 0; i < a.length(); i++)
				(a.getJSONObject(i).optInt("vip") == 1 ? vip : all).put(model(b, u, a.getJSONObject(i), false));
			return Backend.ok(new JSONObject().put("vipAimojis", vip).put("aimojiminis", all));
		});
		b.routes.put("iaimoji/getlist.json", r -> {
			JSONObject u = b.auth(r), p = pack(b, r.s("aid"));
			if (u == null)
				return Backend.fail(401, "login");
			if (p == null)
				return Backend.fail(404, "no such pack");
			return owns(u, p) ? Backend.ok(new JSONObject().put("aimojidetails", items(b, p))) : Backend.fail(403, "not bought");
		});
		b.routes.put("iaimoji/getbuy.json", r -> {
			JSONObject p = pack(b, r.s("aid"));
			return p == null ? Backend.fail(404, "no such pack") : Backend.ok(new JSONObject().put("aimojimodel", model(b, b.auth(r), p, true)));
		});
		b.routes.put("ixpay/buyaimoji.json", r -> {
			JSONObject u = b.auth(r), p = pack(b, r.s("aid")), s = b.seed.getJSONObject("stickers");
			if (u == null)
				return Backend.fail(401, "login");
			if (p == null || r.i("xptype", 0) != 200 || p.optInt("vip") == 1 || owns(u, p))
				return Backend.fail(400, "not for sale");
			JSONObject res = ShopRoutes.spend(u, "sticker " + p.getString("name"), s.getInt(u.optInt("vip") == 1 ? "vPrice" : "price"));
			if (res.getInt("status") == 200)
				u.put("aimojis", (u.optJSONObject("aimojis") == null ? new JSONObject() : u.getJSONObject("aimojis")).put(p.getString("aid"), 1));
			return res;
		});
	}
}
