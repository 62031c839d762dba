/*
 * Shows a page in a full-screen portrait WebView with zoom enabled, taking the address from the
 * "url" extra. It shows a spinner while pages load and sends oauth-scheme links to an external
 * ACTION_VIEW intent before closing. Back steps through the page history first. A static helper
 * also builds a cache-busting query suffix.
 */
package com.solralix.gd;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solralix.gd.utils.NetUtil;
import com.solralix.gd.utils.Utils;

public class GiftActivity extends Activity {
	WebView wb;
	ProgressBar progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.gift);
		progress = (ProgressBar) findViewById(R.id.progress);
		wb = (WebView) findViewById(R.id.giftview);
		wb.setTag(progress);
		wb.setWebViewClient(wbClient);
		Utils.initWebView(wb);
		wb.getSettings().setSupportZoom(true);

		wb.getSettings().setBuiltInZoomControls(true);
		String url = getIntent().getStringExtra("url");
		loadUrl(wb, url);
	}
	WebViewClient wbClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links that start with "oauth" are sent to whatever handles them and this screen
			// closes. Returning true stops the WebView from loading them itself; any other URL
			// falls through to normal WebView loading.
			if (url.startsWith("oauth")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);    
		        intent.setData(Uri.parse(url));   
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        GiftActivity.this.startActivity(intent);
		        GiftActivity.this.finish(); 

				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progress.setVisibility(View.GONE);
			
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			System.out.println("page start:"+url);
			progress.setVisibility(View.VISIBLE);
		}

	};
	private void loadUrl(WebView view,String url){
		if(NetUtil.getInstance(getApplicationContext()).checkNetwork()){
			if(!url.startsWith("oauth") && !url.startsWith("http")){
				url = "http://" + url;
			}
			wb.loadUrl(url);
		}else {
			Toast.makeText(this, SolraLixDragonApp.app.getString(R.string.no_network), Toast.LENGTH_LONG).show();
		}
	}
	
	public static long refreshIntval = 5;

	public static String getUrlFix() {
		// Whole minutes divided by refreshIntval, so the value changes once every five minutes.
		// For example, 600000 ms is 10 minutes, which gives 2. A refreshIntval of zero would throw
		// ArithmeticException.
		long time = System.currentTimeMillis() / (60 * 1000) / refreshIntval;
		return "&rand=" + time;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Child views are detached before destroy releases the WebView.
		wb.removeAllViews();
		wb.destroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Back goes back through the page history and only closes the activity at the first
			// page. Returning true consumes the key.
			if(wb.canGoBack()){
				wb.goBack();
			}else{
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
