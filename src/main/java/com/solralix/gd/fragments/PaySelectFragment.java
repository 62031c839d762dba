/*
 * Shows a payment-choice web page in a WebView and passes the links the user picks to
 * AlipayRechareActivity. The page address carries the current user's id and token and the app id.
 * The WebViewClient catches three payment link patterns and shows the progress bar while a page
 * loads. A local broadcast receiver lives from onCreate to onDestroy and closes the host activity
 * when PAY_ACTION arrives.
 */
package com.solralix.gd.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solralix.gd.AlipayRechareActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.http.Constants;
import com.solralix.gd.utils.NetUtil;
import com.solralix.gd.utils.Utils;

public class PaySelectFragment extends Fragment {
	
	/**
	 * Sent as the "pay_mode" extra: the shortcut link gets ALIPAY_CLIENT_PAY, and both other
	 * payment links get WEB_PAY.
	 */
	public static final int ALIPAY_CLIENT_PAY = 1;
	public static final int WEB_PAY = 2;
	private WebView wb;
	public static final String PAY_ACTION = "com.solralix.gd.pay.action";
	private ProgressBar progress;
	/**
	 * The Bundle argument is not read, so this behaves like the no-argument constructor.
	 */
	public PaySelectFragment(Bundle b) {
		
	}
	public PaySelectFragment(){
		
	}
	WebViewClient wbClient=new WebViewClient(){
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Matching uses contains, so the pattern may sit anywhere in the url. Returning true
			// stops the WebView from loading the link, and the full url, query included, goes to
			// the activity.
			if(url.contains("http://www.appsite.example/ixpay/shotcutalipayrecharge.html?")){
				final Intent intent = new Intent(PaySelectFragment.this.getActivity(),AlipayRechareActivity.class);
				intent.putExtra("pay_mode", ALIPAY_CLIENT_PAY);
				intent.putExtra("url", url);
				startActivity(intent);
				return true;
			}else if(url.contains("http://www.appsite.example/ixpay/alipayrecharge.html?")){
				final Intent intent = new Intent(PaySelectFragment.this.getActivity(),AlipayRechareActivity.class);
				intent.putExtra("pay_mode", WEB_PAY);
				intent.putExtra("url", url);
				startActivity(intent);
				return true;
			}else if(url.contains("http://www.appsite.example/ixpay/yeepayrecharge.html?")){
				final Intent intent = new Intent(PaySelectFragment.this.getActivity(),AlipayRechareActivity.class);
				intent.putExtra("pay_mode", WEB_PAY);
				intent.putExtra("url", url);
				startActivity(intent);
				return true;
			}else{
				// Any other link falls back to the default handling, so the WebView loads it
				// itself.
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// progress is set in onCreateView, before the client is attached and any page starts.
			progress.setVisibility(View.GONE);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progress.setVisibility(View.VISIBLE);
		}
		
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.pay_select_fragment,null);
		progress=(ProgressBar)view.findViewById(R.id.progress);
		wb=(WebView)view.findViewById(R.id.my_webview);
		wb.setWebViewClient(wbClient);
		Utils.initWebView(wb);
		// Builds the query as uid, token, appid and then a fixed sa=0.
		StringBuffer sb = new StringBuffer();
		wb.getSettings().setSupportZoom(true);
		wb.getSettings().setBuiltInZoomControls(true);
		sb.append("http://www.appsite.example/ixpay/selectpay.html?");
		sb.append("uid=").append(SolraLixDragonApp.user.getId()).append("&token=").append(SolraLixDragonApp.token);
		sb.append("&appid=").append(Constants.PID).append("&sa=0");
		// Any exception from loading is caught and dropped, so the view is still returned.
		try {
			loadUrl(wb, sb.toString());
		} catch (Exception e) {
			
		}
		return view;
	}
	private void loadUrl(WebView wb, String url) {
		// Nothing loads without a network; a toast with duration 1 (Toast.LENGTH_LONG) is shown
		// instead.
		if(NetUtil.getInstance(SolraLixDragonApp.app).checkNetwork()) {
				String URL; 
				if(!url.startsWith("http"))
					URL = "http://"+url;
				else 
					URL = url;
				wb.loadUrl(URL);
			
		}else {
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_network), 1).show();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here and unregistering in onDestroy ties the receiver to the fragment
		// instance, not to its view.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(payReceive, new IntentFilter(PAY_ACTION));
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(payReceive);
	}
	BroadcastReceiver payReceive = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's contents are not read; any PAY_ACTION broadcast closes the host
			// activity.
			PaySelectFragment.this.getActivity().finish();
		}
	};
	
}
