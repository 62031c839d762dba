/*
 * Downloads the bytes at a URL with a plain HTTP GET and stores them through
 * SolraLixDragonApp.saveIconToFile. doInBackground returns the body only for status 200, and
 * onPostExecute saves it under a name derived from the URL.
 */
package com.solralix.gd.http.task;

import android.os.AsyncTask;

import com.solralix.gd.SolraLixDragonApp;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 下载icon任务，专门下载icon
 *
 */
public class IconTask extends AsyncTask<String, Void, byte[]>{
	private String name;
	private String appid;

	@Override
	protected byte[] doInBackground(String... params) {
		// A null or empty URL returns before name is set. onPostExecute reads name only when the
		// result is non-null, which requires this check to have passed.
		if (params[0]==null || "".equals(params[0])) {
			return null;
		}
		HttpClient client = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(params[0]);
		name = params[0];

		try {
			HttpResponse response = client.execute(httpGet);
			if (response==null) {
				return null;
			} else {
				// 获取返回数据
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity entity = response.getEntity();
					return EntityUtils.toByteArray(entity);
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(byte[] result) {
		if (result!=null) {
			// The file name is the decimal string of the URL's hashCode, so it may be negative and
			// start with a minus sign, and two URLs with equal hash codes map to the same name.
			SolraLixDragonApp.saveIconToFile(Integer.toString(name.hashCode()), result);
		}
	}
	
}
