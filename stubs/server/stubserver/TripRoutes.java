package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Star trips: posts with an event date (sdDate; spDate is the same time; seeded days from today, kept in this month), listed by month and tag; the splash image. */
class TripRoutes {
	static void register(final Backend b) {
		try {
			seed(b);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		b.routes.put("starline/startrips.json", new Backend.Route() {
			@Override
			public Object handle(Backend.Req r) throws Exception {
				JSONArray slms = new JSONArray();
				SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");
				for (JSONObject p : b.posts)
					if (p.has("sdDate") && r.s("tag").equals(p.optString("tag")) && r.s("date").equals(month.format(new Date(p.getLong("sdDate"))))) {
						JSONArray s = p.optJSONArray("senders"), g = p.optJSONArray("gifts");
						if (s != null && s.length() > 0 && g != null && g.length() > 0)
							p.put("receiveGiftCount", s.length()).put("lastSender", b.userInfo(s.getJSONObject(s.length() - 1).getString("uid"))).put("lastGifts", g.get(g.length() - 1));
						slms.put(p);
					}
				return Backend.ok(new JSONObject().put("total", slms.length()).put("slms", slms));
			}
		});
	}

	static void seed(Backend b) throws Exception {
		JSONArray ts = b.seed.optJSONArray("trips");
		for (int i = 0; ts != null && i < ts.length(); i++) {
			JSONObject t = ts.getJSONObject(i);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.DAY_OF_MONTH, Math.max(1, Math.min(c.get(Calendar.DAY_OF_MONTH) + t.getInt("inDays"), c.getActualMaximum(Calendar.DAY_OF_MONTH))));
			String[] hm = t.getString("at").split(":");
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
			c.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
			c.set(Calendar.SECOND, 0);
			t.put("sdDate", c.getTimeInMillis()).put("spDate", c.getTimeInMillis()).put("user", b.userInfo("1"));
			b.posts.add(t);
		}
	}
}
