/*
 * Holds one OAuth 1.0a client's consumer key and secret and its current token pair, shared through
 * getInstance. getAuthorizUrl first fetches a request token and builds the page where it is
 * granted. Once the verifier is set, getAccessToken trades that request token for the access
 * token, and request replaces token and tokenSecret each time. setKeyAndSecret must come before
 * either call, because every request is signed with the consumer secret.
 */
package com.taldador.data;

import android.util.Base64;

import com.taldador.utils.ConfigUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** OAuth 1.0a (HMAC-SHA1) client state for the Sina login: request token, verifier, access token. */
public class OAuth {
	private static final String BASE = "http://api.t.sina.com.cn/oauth/";
	private static OAuth instance;
	/**
	 * token and tokenSecret hold the request pair first and then the access pair; clear resets
	 * them and the verifier for a new login.
	 */
	private String key, secret, token, tokenSecret, verifier;

	public static synchronized OAuth getInstance() {
		if (instance == null)
			instance = new OAuth();
		return instance;
	}

	public void clear() {
		token = tokenSecret = verifier = null;
	}

	public void setKeyAndSecret(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}

	public void setOauthVerifier(String verifier) {
		this.verifier = verifier;
	}

	public String getOauth_token() {
		return token;
	}

	public String getOauth_token_secret() {
		return tokenSecret;
	}

	/** Gets a request token and returns the page where the user grants it, or null. */
	public String getAuthorizUrl() {
		// The callback URL goes out as oauth_callback; on success, the token just stored is put
		// into the authorize link.
		return request("request_token", "oauth_callback", String.valueOf(ConfigUtil.callBackUrl))
				? BASE + "authorize?oauth_token=" + enc(token) : null;
	}

	/** Trades the granted request token and the verifier for the access token; null on failure. */
	public String getAccessToken() {
		// Needs the request token from getAuthorizUrl still in place, since it is sent with the
		// call and its secret signs it.
		return request("access_token", "oauth_verifier", verifier) ? token : null;
	}

	/** A signed GET of BASE+path; its form reply sets token and tokenSecret. Runs off the UI thread. */
	private boolean request(final String path, final String name, final String value) {
		FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// A TreeMap keeps the parameters sorted by name, as the signature base string
				// requires; sorting by key alone is enough because each name occurs only once.
				TreeMap<String, String> p = new TreeMap<String, String>();
				p.put("oauth_consumer_key", key);
				// Masking off the sign bit keeps the nonce non-negative.
				p.put("oauth_nonce", Long.toString(new Random().nextLong() & Long.MAX_VALUE));
				p.put("oauth_signature_method", "HMAC-SHA1");
				p.put("oauth_timestamp", Long.toString(System.currentTimeMillis() / 1000));
				p.put("oauth_version", "1.0");
				// Left out on the first call, when no token is held yet.
				if (token != null)
					p.put("oauth_token", token);
				p.put(name, value);
				StringBuilder q = new StringBuilder();
				for (Map.Entry<String, String> e : p.entrySet())
					q.append(q.length() == 0 ? "" : "&").append(enc(e.getKey())).append('=').append(enc(e.getValue()));
				Mac mac = Mac.getInstance("HmacSHA1");
				// The signing key is the encoded consumer secret, then &, then the encoded token
				// secret, or nothing after the & before a token exists.
				mac.init(new SecretKeySpec((enc(secret) + "&" + (tokenSecret == null ? "" : enc(tokenSecret))).getBytes("UTF-8"), "HmacSHA1"));
				// The base string joins the method, the encoded URL and the encoded query with &;
				// the same query goes on the wire so the server can rebuild the same string.
				String sig = Base64.encodeToString(mac.doFinal(("GET&" + enc(BASE + path) + "&" + enc(q.toString())).getBytes("UTF-8")), Base64.NO_WRAP);
				HttpURLConnection c = (HttpURLConnection) new URL(BASE + path + "?" + q + "&oauth_signature=" + enc(sig)).openConnection();
				if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
					return false;
				String t = null, s = null;
				// Reads the whole body through the \A delimiter, then splits the form reply on &
				// and each pair on its first =.
				for (String kv : new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().trim().split("&")) {
					String[] a = kv.split("=", 2);
					if (a.length == 2 && a[0].equals("oauth_token"))
						t = URLDecoder.decode(a[1], "UTF-8");
					else if (a.length == 2 && a[0].equals("oauth_token_secret"))
						s = URLDecoder.decode(a[1], "UTF-8");
				}
				// Both values must be present, or the stored pair is left unchanged.
				if (t == null || s == null)
					return false;
				token = t;
				tokenSecret = s;
				return true;
			}
		});
		// task.get blocks the calling thread until the worker finishes; any exception, including
		// one thrown inside call, gives false.
		new Thread(task).start();
		try {
			return task.get();
		} catch (Exception e) {
			return false;
		}
	}

	private static String enc(String s) {
		try {
			// Percent-encoding as OAuth signs it: a space becomes %20 rather than +, * becomes
			// %2A, and ~ is left bare.
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
