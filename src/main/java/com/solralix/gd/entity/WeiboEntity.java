/*
 * Turns a Weibo status JSON object into fields with fillThis, which fills a SinaUserInfo for the
 * author and recurses into itself for a reposted status, so reposts nest as deep as the JSON does.
 * parseDate converts the text dates into milliseconds for this class and for WeiboCommentEntity.
 */
package com.solralix.gd.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

/** A Weibo status as the Weibo API returns it, with the reposted status if any. */
public class WeiboEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id, createAt;
	private String text, source, thumbnailPic, bMiddlePic;
	private int repostsCount, commentsCount;
	private SinaUserInfo user;
	private WeiboEntity retWeibo;

	public void fillThis(JSONObject json) {
		id = json.optLong("id");
		createAt = parseDate(json.optString("created_at"));
		text = json.optString("text");
		source = json.optString("source");
		// The null default makes a status without a picture give null rather than "", so callers
		// test for null.
		thumbnailPic = json.optString("thumbnail_pic", null);
		bMiddlePic = json.optString("bmiddle_pic", null);
		repostsCount = json.optInt("reposts_count");
		commentsCount = json.optInt("comments_count");
		JSONObject o = json.optJSONObject("user");
		// user and retWeibo stay null when their objects are absent.
		if (o != null) {
			user = new SinaUserInfo();
			user.fillThis(o);
		}
		o = json.optJSONObject("retweeted_status");
		if (o != null) {
			retWeibo = new WeiboEntity();
			retWeibo.fillThis(o);
		}
	}

	/** Weibo dates look like "Tue May 31 17:46:55 +0800 2011"; an unreadable one gives 0. */
	static long parseDate(String s) {
		try {
			// Locale.US is needed to read the English day and month names on a device set to
			// another locale; a fresh formatter per call shares no state between threads.
			return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(s).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	public long getId() {
		return id;
	}

	public long getCreateAt() {
		return createAt;
	}

	public String getText() {
		return text;
	}

	public String getSource() {
		return source;
	}

	public String getThumbnailPic() {
		return thumbnailPic;
	}

	public String getbMiddlePic() {
		return bMiddlePic;
	}

	public int getRepostsCount() {
		return repostsCount;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public SinaUserInfo getUser() {
		return user;
	}

	public WeiboEntity getRetWeibo() {
		return retWeibo;
	}
}
