/*
 * Shows a VIP information page in a WebView and routes the user to BuyVipFragment, launched inside
 * StubActivity. The route opens from the become-vip button or when the page navigates to a link
 * ending with forwardUrl. onCreateView appends the current user's id and session token as query
 * parameters to aboutUrl. It loads the page only when the network check passes.
 */
package com.solralix.gd.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.StubActivity;
import com.solralix.gd.utils.NetUtil;
import com.solralix.gd.utils.Utils;

public class AboutVipFragment  extends Fragment {
	
	/**
	 * Ends with "?" so that "uid=...&token=..." can be appended directly as the query string.
	 */
	public static String aboutUrl = "https://www.vipsite.example/about/vip.html?";
	public static String forwardUrl = "http://www.vipsite.example/common/flag.html?ft=6";
	WebView webView;
	public AboutVipFragment() {
	}
	public AboutVipFragment(Bundle bundle) {
		
	}
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.about_vip_fragment, null);
		view.findViewById(R.id.become_vip).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// StubActivity receives the fragment class and an empty bundle under the extras
				// "fragmentclass" and "bundle"; shouldOverrideUrlLoading builds the same intent.
				Intent intent = new Intent(getActivity(), StubActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", BuyVipFragment.class);
				startActivity(intent);
			}
		});
		webView = (WebView)view.findViewById(R.id.about_vipfragment);
		webView.setWebViewClient(wbClient);
		Utils.initWebView(webView);
		webView.getSettings().setSupportZoom(true); // 是否支持缩放
		webView.getSettings().setBuiltInZoomControls(true); // 是否显示缩放按钮
		StringBuffer paramssb = new StringBuffer(AboutVipFragment.aboutUrl);   
		// Throws NullPointerException if no user is set on SolraLixDragonApp.
		paramssb.append("uid=").append(SolraLixDragonApp.user.getId()).append("&token=").append(SolraLixDragonApp.token);
		// Any exception from loading is swallowed, so the view is still returned when loading
		// fails.
		try{
			loadUrl(webView, paramssb.toString());
			}catch(Exception e){
				
			}
		return view;
	}
	private void loadUrl(WebView w, String url) {

		// Without a network the page is not loaded; a long toast reports the missing network
		// instead.
		if (NetUtil.getInstance(SolraLixDragonApp.app).checkNetwork())
			webView.loadUrl(url);
		else
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_network),
					Toast.LENGTH_LONG).show();

	}
	WebViewClient wbClient = new WebViewClient(){

		//		Web viewer中 点击网页链接时 调用
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			boolean b = false;
			// Matches by suffix, so any URL ending with the full forwardUrl opens the purchase
			// screen. Returning true keeps the WebView from loading that URL itself.
			if (url.endsWith(AboutVipFragment.forwardUrl)) {
				Intent intent = new Intent(getActivity(), StubActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", BuyVipFragment.class);
				startActivity(intent);
				b = true;
			} else {
				b = super.shouldOverrideUrlLoading(view, url);
			}
			return b;
		}

		
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);	
			
		}

	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		webView.clearView();
	}



	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
