// Stand-in for the Sina Weibo Android SDK: its calls go to the replacement server.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.net.RequestListener;

public class CommentsAPI extends WeiboAPI {
	public CommentsAPI(Oauth2AccessToken token) {
		super(token);
	}

	public void create(String comment, long id, boolean commentOri, RequestListener listener) {
		WeiboParameters p = new WeiboParameters();
		p.add("comment", comment);
		p.add("id", String.valueOf(id));
		p.add("comment_ori", commentOri ? "1" : "0");
		request("comments/create.json", p, "POST", listener);
	}

	public void show(long id, long sinceId, long maxId, int count, int page, AUTHOR_FILTER filter, RequestListener listener) {
		WeiboParameters p = new WeiboParameters();
		p.add("id", String.valueOf(id));
		p.add("since_id", String.valueOf(sinceId));
		p.add("max_id", String.valueOf(maxId));
		p.add("count", String.valueOf(count));
		p.add("page", String.valueOf(page));
		// The author filter is ignored here, whereas the Weibo SDK sends it as filter_by_author.
		request("comments/show.json", p, "GET", listener);
	}
}
