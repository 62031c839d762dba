// Small working replacement for the umeng feedback SDK's page: a text field and the app's
// feedback_name and feedback_email fields (layout umeng_fb_send_feedback, found by name as the SDK
// finds its resources). Sending runs the app's FeedBackListener, then posts the text with the
// contact and remark maps over plain http, which the proxy setting takes to the replacement server.
package com.umeng.fb;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class SendFeedbackActivity extends Activity {
	static final String URL = "http://fb.umeng.com/feedback/post";

	private int id(String name, String type) {
		return getResources().getIdentifier(name, type, getPackageName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(id("umeng_fb_send_feedback", "layout"));
		View back = findViewById(id("umeng_fb_back", "id"));
		back.setVisibility(UMFeedbackService.goBack ? View.VISIBLE : View.GONE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(id("umeng_fb_send", "id")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	void send() {
		String text = ((EditText) findViewById(id("umeng_fb_content", "id"))).getText().toString().trim();
		if (text.length() == 0) {
			Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (UMFeedbackService.listener != null)
			UMFeedbackService.listener.onSubmitFB(this);
		final String body;
		try {
			body = "content=" + URLEncoder.encode(text, "UTF-8")
					+ "&contact=" + URLEncoder.encode(new JSONObject(UMFeedbackService.contact).toString(), "UTF-8")
					+ "&remark=" + URLEncoder.encode(new JSONObject(UMFeedbackService.remark).toString(), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		findViewById(id("umeng_fb_send", "id")).setEnabled(false);
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... none) {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(URL).openConnection();
					c.setDoOutput(true);
					c.getOutputStream().write(body.getBytes("UTF-8"));
					InputStream in = c.getInputStream();
					ByteArrayOutputStream reply = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;)
						reply.write(buf, 0, n);
					return new JSONObject(reply.toString("UTF-8")).optInt("status") == 200;
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean sent) {
				Toast.makeText(SendFeedbackActivity.this, sent ? "感谢你的反馈" : "反馈发送失败", Toast.LENGTH_SHORT).show();
				if (sent)
					finish();
				else
					findViewById(id("umeng_fb_send", "id")).setEnabled(true);
			}
		}.execute();
	}
}
