// Stand-in for the Sina Weibo Android SDK: sends the call over plain http, so the proxy setting takes it to the replacement server.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpManager {
	public static String openUrl(String url, String method, WeiboParameters params, String file) throws WeiboException {
		try {
			StringBuilder q = new StringBuilder();
			for (Map.Entry<String, String> e : params.values().entrySet())
				if (e.getValue() != null)
					q.append(q.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			boolean post = "POST".equals(method);
			// The file argument is ignored and https goes out as plain http, where the Weibo SDK
			// uploads the named file as multipart over https.
			HttpURLConnection c = (HttpURLConnection) new URL(url.replaceFirst("^https:", "http:") + (post ? "" : "?" + q)).openConnection();
			if (post) {
				c.setDoOutput(true);
				c.getOutputStream().write(q.toString().getBytes("UTF-8"));
			}
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; in != null && (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			String body = out.toString("UTF-8");
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK || body.contains("\"error_code\""))
				throw new WeiboException();
			return body;
		} catch (java.io.IOException e) {
			throw new WeiboException();
		}
	}
}
