/*
 * Turns parameter maps into query strings or form bodies and fetches JSON replies through
 * HttpClients, with an offline byte cache in OfflineUtil behind the network. The buildURL forms
 * put client=Android, pname and appid from Constants ahead of the caller's URL-encoded pairs.
 * buildWeiboURL appends only the caller's pairs, and buildSpecialURL, buildMainURL and
 * buildAppIdURL add client=Android to the site before delegating to it. JSONRequest reads the
 * server first, then the cache, parses the bytes as UTF-8 JSON and writes server replies back into
 * the cache. Network and parse failures are printed or logged and surface as null.
 */
package com.solralix.gd.http;

import android.content.Context;
import android.util.Log;

import com.solralix.gd.utils.OfflineUtil;
import com.solralix.gd.utils.Utils;
import com.solralix.gd.utils.dLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerStub {
	
	
	
	
	public static String buildURL(HashMap<String, String> paras, String site) {
		StringBuilder sb = new StringBuilder();
		sb.append(site);
		
		
		if (paras.isEmpty()) {
			sb.append("?client=Android");

		} else {
			if (site.indexOf("?") > 0) {
				sb.append("&client=Android" + "&");
			} else {
				sb.append("?client=Android" + "&");
			}
			sb.append("pname=").append(Constants.PACKAGENAME).append("&")
			.append("appid=").append(Constants.PID).append("&");
			Iterator<?> iter = paras.entrySet().iterator();
			while (iter.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, String> para = (Map.Entry<String, String>) iter
				.next();
				sb.append(para.getKey());
				sb.append("=");
				try {
					sb.append(URLEncoder.encode(para.getValue(),"utf-8"));
				} catch (Exception e) {
					sb.append(para.getValue());
				}
				if (iter.hasNext()) {
					sb.append("&");
				}
			}
		}
		return sb.toString();
	}
	
	
	
	/**
	 * Adds only the caller's pairs, UTF-8 encoded and joined by "&", and adds a "?" only when site
	 * has none past its first character.
	 */
	public static String buildWeiboURL(HashMap<String, String> paras, String site) {
		StringBuilder sb = new StringBuilder();
		sb.append(site);
		if (site.indexOf("?") > 0) {
		} else {
			sb.append("?");
		}
		Iterator<?> iter = paras.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, String> para = (Map.Entry<String, String>) iter
					.next();
			sb.append(para.getKey());
			sb.append("=");
			try {
				sb.append(URLEncoder.encode(para.getValue(),"utf-8"));
			} catch (Exception e) {
				sb.append(para.getValue());
			}
			if (iter.hasNext()) {
				sb.append("&");
			}
		}
		return sb.toString();
	}

	/**
	 * Same layout as the public buildURL, but when encode is false the values go in raw, so an "&"
	 * or "=" inside a value splits it.
	 */
	private static String buildURL(HashMap<String, String> paras, String site, boolean encode) {
		StringBuilder sb = new StringBuilder();
		sb.append(site);
		if (paras.isEmpty()) {
			sb.append("?client=Android");
		} else {
			if (site.indexOf("?") > 0) {
				sb.append("&client=Android" + "&");
			} else {
				sb.append("?client=Android" + "&");
			}
			sb.append("pname=").append(Constants.PACKAGENAME).append("&")
			.append("appid=").append(Constants.PID).append("&");
			Iterator<?> iter = paras.entrySet().iterator();
			while (iter.hasNext()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, String> para = (Map.Entry<String, String>) iter
				.next();
				sb.append(para.getKey());
				sb.append("=");
				try {
					if (encode)
						sb.append(URLEncoder.encode(para.getValue(), "utf-8"));
					else 
						sb.append(para.getValue());
					
				} catch (Exception e) {
					sb.append(para.getValue());
				}
				if (iter.hasNext()) {
					sb.append("&");
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Builds a form body rather than a URL: it has no leading "?" but the same client, pname and
	 * appid prefix, and with an empty map it ends in a trailing "&".
	 */
	public static String buildParams(HashMap<String, String> paras) {
		StringBuffer sb = new StringBuffer();
		sb.append("client=Android"  + "&");
		sb.append("pname=").append(Constants.PACKAGENAME).append("&")
		.append("appid=").append(Constants.PID).append("&");
		Iterator<?> iter = paras.entrySet().iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, String> para = (Map.Entry<String, String>) iter
			.next();
			sb.append(para.getKey());
			sb.append("=");
			try {
				// The value is turned into default-charset bytes and read back as UTF-8 before
				// encoding; with UTF-8 as the default, as on Android, the text is unchanged.
				sb.append(URLEncoder.encode(new String(para.getValue().getBytes(),"utf-8"),"utf-8"));
			} catch (Exception e) {
				sb.append(para.getValue());
			}
			if (iter.hasNext()) {
				sb.append("&");
			}
		}
		
		return sb.toString();
	}
	
	public static String buildSpecialURL(HashMap<String, String> paras, String site) {
		return buildWeiboURL(paras, site + "?client=Android&");
	}

	public static String buildMainURL(HashMap<String, String> paras, String site) {
		return buildSpecialURL(paras, site);
	}

	public static String buildAppIdURL(HashMap<String, String> paras, String site, String appId) {
		// Writes appid into the caller's map, which keeps it after the call.
		paras.put("appid", appId);
		return buildSpecialURL(paras, site);
	}

	/**
	 * Reads only the offline cache for url, with no server request. If that yields nothing, the
	 * JSON comes from the asset file at path, and if both fail the result is null.
	 */
	public static JSONObject JSONLocalRequest(Context context, String url, String path) {
		JSONObject json = JSONRequest(url, false, true);
		try {
			if (json == null)
				json = new JSONObject(new String(Utils.read(context.getAssets().open(path)), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject JSONRequest(String url) {
		return JSONRequest(url, true);
	}

	public static JSONObject JSONRequest(String url, boolean tryLocal) {
		return JSONRequest(url, true, tryLocal);
	}

	public static JSONObject JSONRequest(String url, boolean fromServer, boolean tryLocal) {
		// 尝试从服务器获取数据
		InputStream stream = null;
		if (fromServer) {
			stream = getFromServer(url);
		}

		// tryLocal && 远程网络读取失败, 则尝试从本地读取数据
		if (stream == null && tryLocal) {
			stream = getFromLocal(url);
		}

		JSONObject json = null;

		// 成功获取到数据
		if (stream != null) {
			byte[] bytes = Utils.read(stream);
			
			// 解析JSON数据
			try {
				String text = new String(bytes, "UTF-8");
				json = new JSONObject(text);
				// Saving happens only after the text parsed as JSON, so unparseable replies never
				// reach the cache. The flag, not the source, decides the save, so cache bytes read
				// after a server failure are written back unchanged.
				if (fromServer) {
					OfflineUtil.saveFile(url, bytes);
				}
			} catch (UnsupportedEncodingException e) {
				// can't reach
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 返回数据
		return json;
	}

	/**
	 * Sends body with no cache fallback and no caching of the reply, and logs both. It returns
	 * null when the request fails or the reply is not JSON.
	 */
	public static JSONObject postJSON(String url, String body) {
		Log.i("postbody", body);
		InputStream stream = getFromServer(url, null, false, body);
		JSONObject json = null;
		if (stream != null) {
			byte[] bytes = Utils.read(stream);
			// 解析JSON数据
			try {
				String text = new String(bytes, "UTF-8");
				Log.i("postbody", "result:" + text);
				json = new JSONObject(text);
			} catch (UnsupportedEncodingException e) {
				// can't reach
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// 返回数据
		return json;
	}

	public static InputStream getFromLocal(String url) {
		byte[] bytes = OfflineUtil.loadFile(url);
		return bytes == null ? null : new ByteArrayInputStream(bytes);
	}

	public static InputStream getFromServer(String url, Context context, boolean addImei){
		return getFromServer(url, context, addImei, null);
	}

	public static InputStream getFromServer(String url, Context context,
			boolean addImei, String post) {
		try {
			HttpClients mHc;
			dLog.d("url=", url);
			if (addImei) {
				// The imei is joined with "&", so url must already carry a query.
				mHc = new HttpClients(url + "&imei=" + Constants.imei,
						context);
			} else {
				mHc = new HttpClients(url, context);
			}
			if (post != null) {
				mHc.openConnection(post);
			} else {
				mHc.openConnection();
			}
			mHc.postRequest(null);
			// A status of 400 or more is only logged; only an exception from getResponseCode makes
			// this return null.
			try {
				int httpcode = mHc.getResponseCode();
				if (httpcode >= 400) {
					Log.d("url=", "server err:" + httpcode + " " + url);
				}
			} catch (Exception e) {
				return null;
			}
			if (!mHc.hasNoResponse()) {
			}
			return mHc.getInputStream();

		} catch (Exception ex) {
			System.out.println("getfromservererror=" + ex.getMessage());
		}
		return null;

	}

	public static InputStream getFromServer(String url) {
		try {
			HttpClients mHc;
			mHc = new HttpClients(url, null);
			dLog.d("url=", url);
			mHc.openConnection();
			mHc.postRequest(null);
			try {
				int httpcode = mHc.getResponseCode();
				if (httpcode >= 400) {
					Log.d("url=", "server err:" + httpcode + " " + url);
				}
			} catch (Exception e) {
				return null;
			}
			return mHc.getInputStream();
		} catch (Exception ex) {
			System.out.println("getfromservererror=" + ex.getMessage());
		}
		return null;

	}
	
	
	/**
	 * When isPost is true, the buildParams body goes to url unchanged and fromServer and tryLocal
	 * are ignored. Otherwise a buildURL GET goes through JSONRequest with both flags.
	 */
	public static JSONObject getJSON(Boolean isPost , String url , HashMap<String, String> paras , boolean fromServer, boolean tryLocal){
		return isPost?postJSON(url, buildParams(paras)):JSONRequest(ServerStub.buildURL(paras, url), fromServer, tryLocal);
	}
}
