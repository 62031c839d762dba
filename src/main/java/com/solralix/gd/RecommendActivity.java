/*
 * Shows a web page in a WebView, and the intent extras control the title, the title bar and a
 * reload button. onCreate wires up the views and a client that shows a progress bar during page
 * loads. It then calls loadUrl, which adds uid and token to the URL when a network is present.
 * Download links open outside the app, and the back key walks the WebView history before closing.
 * getUrlFix gives a time-bucketed query parameter to any caller.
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
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.utils.NetUtil;
import com.solralix.gd.utils.Utils;

public class RecommendActivity extends Activity{
	/**
	 * Minutes per bucket in getUrlFix. It is static, so a change affects every caller.
	 */
	public static long refreshIntval = 5;
	
	
	/**
	 * The progress bar becomes visible at each page start and hidden at each page finish, so
	 * redirects and link clicks show it too.
	 */
	WebViewClient wbClient = new WebViewClient(){
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
	
	
	ImageView backButton, updataButton;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去标题
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//取消横屏
		setContentView(R.layout.recommend);
		noTitle = getIntent().getBooleanExtra("no_title", false);
		if(noTitle){
			findViewById(R.id.title_layout).setVisibility(View.GONE);
		}
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.url_title);
		
		// The "title" extra may be a string resource id or a plain string. Reading a string with
		// getIntExtra returns the default R.string.apps, and the string extra then replaces the
		// text.
		int titleRes = getIntent().getIntExtra("title", R.string.apps);
		
		title.setText(titleRes);
		if(titleRes == R.string.apps){
			title.setText(getIntent().getStringExtra("title"));
		}
		progress = (ProgressBar) findViewById(R.id.progress);
		
		wb = (WebView) findViewById(R.id.applist);
		wb.setTag(progress);
		wb.setWebViewClient(wbClient);
		
		wb.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		
		Utils.initWebView(wb);
		loadUrl(wb, getIntent().getStringExtra("url"));
		
		updataButton = (ImageView) findViewById(R.id.updata);
		// When "updata" is true the reload button is shown, and reload requests the current page
		// with its uid and token.
		boolean updata = getIntent().getBooleanExtra("updata", false);
		if(updata){
			updataButton.setVisibility(View.VISIBLE);
		}else{
			updataButton.setVisibility(View.GONE);
		}
		updataButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				wb.reload();
			}
		});
		
		// A download URL is handed to whichever app handles ACTION_VIEW for it, not fetched in the
		// WebView.
		wb.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Intent i = new Intent("android.intent.action.VIEW");
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Child views are removed from the WebView before it is destroyed.
		wb.removeAllViews();
		wb.destroy();
	}
	
	ProgressBar progress;
	WebView wb;
	TextView title;
	private boolean noTitle = false;
	private void loadUrl(WebView view, String url){
		// With no network nothing is loaded, and only a toast is shown.
		if(NetUtil.getInstance(getApplicationContext()).checkNetwork()){
			StringBuffer params = new StringBuffer();
			// The separator depends on whether the URL already has a query. For example, "list"
			// becomes "list?uid=7&token=t", while "list?p=1" becomes "list?p=1&uid=7&token=t".
			if(url.contains("?")){
				params.append("&uid=")
				.append(SolraLixDragonApp.user.getId())
				.append("&token=")
				.append(SolraLixDragonApp.token);
			}else{
				params.append("?uid=")
				.append(SolraLixDragonApp.user.getId())
				.append("&token=")
				.append(SolraLixDragonApp.token);
			}
			wb.loadUrl(url + params.toString());
		}else{
			Toast.makeText(this, SolraLixDragonApp.app.getString(R.string.no_network), Toast.LENGTH_LONG).show();	
		}
	}
	
	public static String getUrlFix(){
		// Integer division puts the time into buckets. For example, 600000 ms gives 10 minutes,
		// and 10 / 5 gives "&rand=2", which stays the same within each 5-minute span. The leading
		// "&" expects the URL to already have a query.
		long time = System.currentTimeMillis() / 60000 / refreshIntval;
		return "&rand=" + time;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page while there is one. Returning true consumes the key, so
		// the default handling does not also run.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(wb.canGoBack()){
				wb.goBack();
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
