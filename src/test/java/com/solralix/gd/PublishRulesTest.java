/*
 * Checks the stub server's own rules, with no app and no Robolectric runner, over HTTP and raw
 * sockets. get() reads JSON from api.example paths, and the static Backend b lets the test read
 * server state. An upload takes two steps: allinone checks the token, size and quota and returns
 * an upid, ip and port; send() then writes a header line and the bytes to that port. The tests
 * cover the status codes for refused uploads, a repeated md5 returning the stored mid, the file
 * served back from the picture host, savesp refusals, the admin-only splash and post routes, and
 * the review flag on a fan's news.
 */
package com.solralix.gd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;

import stubserver.Backend;

/** The server's rules for uploads and publishing: who may, what is refused, what is kept. */
public class PublishRulesTest {
	static Backend b;

	@BeforeClass
	public static void server() throws Exception {
		b = AppDriver.server();
	}

	static JSONObject get(String q) throws Exception {
		return new JSONObject(new String(new URL("http://api.example/" + q).openStream().readAllBytes(), "UTF-8"));
	}

	static JSONObject send(JSONObject prep, String upid, byte[] data) throws Exception {
		try (Socket s = new Socket("127.0.0.1", prep.getJSONObject("attachment").getInt("port"))) {
			OutputStream out = s.getOutputStream();
			// The header is upid, 0 and the byte count, so upid 12 with 3 bytes sends "12 0 3" and
			// a newline.
			out.write((upid + " 0 " + data.length + "\n").getBytes());
			out.write(data);
			InputStream in = s.getInputStream();
			// readAllBytes returns only when the server closes its side, so the whole JSON reply
			// is read before the socket closes.
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	@Test
	public void anUploadIsKeptServedAndNotSentTwice() throws Exception {
		assertEquals(401, get("apiv2/allinone.json?uid=2&token=bad&md5=a1&size=3&suffix=jpg").getInt("status"));
		// A size of 0 gives -3, while a bad token was refused first with 401.
		assertEquals(-3, get("apiv2/allinone.json?uid=2&token=tok-fan&md5=a0&size=0&suffix=jpg").getInt("status"));
		assertEquals("too big for the space left", 5, get("apiv2/allinone.json?uid=2&token=tok-fan&md5=a2&size=99999999&suffix=jpg").getInt("status"));
		JSONObject prep = get("apiv2/allinone.json?uid=2&token=tok-fan&md5=a1&size=3&suffix=jpg");
		assertEquals(200, prep.getInt("status"));
		assertEquals("127.0.0.1", prep.getJSONObject("attachment").getString("ip"));
		assertEquals("an unknown upload is refused", 404, send(prep, "999999", new byte[] { 1 }).getInt("status"));
		// The upid handed out by the prepare call is accepted, and the reply carries the new mid.
		String mid = send(prep, prep.getJSONObject("attachment").getString("upid"), new byte[] { 7, 8, 9 }).getJSONObject("attachment").getString("mid");
		JSONObject again = get("apiv2/allinone.json?uid=2&token=tok-fan&md5=a1&size=3&suffix=jpg");
		assertEquals("the same file is already there", 1, again.getInt("status"));
		assertEquals(mid, again.getJSONObject("attachment").getString("mid"));
		// The stored bytes come back unchanged from the picture host under the mid.
		assertArrayEquals(new byte[] { 7, 8, 9 }, new URL("http://img.cdn.example/up/" + mid + ".jpg").openStream().readAllBytes());

		assertEquals("a picture that was never uploaded", 404, get("app/istarline/savesp.json?uid=2&token=tok-fan&mids=424242&title=x").getInt("status"));
		// A title of one encoded space counts as none.
		assertEquals("no title", 400, get("app/istarline/savesp.json?uid=2&token=tok-fan&mids=" + mid + "&title=%20").getInt("status"));
		// User 2 gets 450 on this route, while user 1 succeeds on the fanclub route below, which
		// also takes a padmid.
		assertEquals(450, get("star/imanager/editor/saveappimg.json?uid=2&token=tok-fan&phonemid=" + mid).getInt("status"));
		assertEquals(200, get("fanclub/imanager/editor/saveappimg.json?uid=1&token=tok-star&phonemid=" + mid + "&padmid=" + mid).getInt("status"));
		assertEquals(mid, b.seed.getJSONObject("square").getJSONObject("splash").getString("phonemid"));
	}

	@Test
	public void newsFromAFanWaitsForReviewAndTheAdminRouteNeedsTheRight() throws Exception {
		// The title is percent-encoded UTF-8, and photos and tags are left empty.
		String q = "&title=%E6%96%B0&story=s&pmids=&tags=";
		// The admin post route refuses the fan with 450 before the same fields are tried on the
		// public route.
		assertEquals(450, get("star/imanager/starline/savesp.json?uid=2&token=tok-fan" + q).getInt("status"));
		// An empty story is refused with 400.
		assertEquals(400, get("star/istarline/pubsavesp.json?uid=2&token=tok-fan&title=t&story=").getInt("status"));
		assertEquals(200, get("star/istarline/pubsavesp.json?uid=2&token=tok-fan" + q).getInt("status"));
		// The newest post sits at index 0; a fan's news waits with review 1.
		assertEquals(1, b.posts.get(0).getInt("review"));
		assertEquals(200, get("star/imanager/starline/savesp.json?uid=1&token=tok-star" + q).getInt("status"));
		assertEquals(0, b.posts.get(0).getInt("review"));
		// Through the admin route, the post is live with review 0 and belongs to user 1.
		assertEquals("1", b.posts.get(0).getJSONObject("user").getString("uid"));
	}
}
