/*
 * Checks that buildURL appends client, pname and appid, then the parameters URL-encoded in UTF-8
 * with a space as +. It joins with & when the URL already has a query. An empty map adds only
 * client=Android.
 */
package com.solralix.gd.http;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ServerStubTest {

	@Test
	public void buildURLAddsClientAndAppAndEncodesValues() {
		Constants.PACKAGENAME = "com.solralix.gd";
		Constants.PID = "1001";
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("key", "饭 团");
		assertEquals("http://h/a.json?client=Android&pname=com.solralix.gd&appid=1001&key=%E9%A5%AD+%E5%9B%A2",
				ServerStub.buildURL(paras, "http://h/a.json"));
		assertEquals("http://h/a.json?x=1&client=Android&pname=com.solralix.gd&appid=1001&key=%E9%A5%AD+%E5%9B%A2",
				ServerStub.buildURL(paras, "http://h/a.json?x=1"));
		assertEquals("http://h/a.json?client=Android", ServerStub.buildURL(new HashMap<String, String>(), "http://h/a.json"));
	}
}
