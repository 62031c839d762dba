/*
 * Shows a web page in a WebView with a progress bar, pinch zoom, and a back button that appears
 * only when there is history. Downloads are handed to another app. The URL comes from a WebTab in
 * the fragment arguments, and refresh reloads the current page.
 */
package com.solralix.gd.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.WebTab;
import com.solralix.gd.utils.NetUtil;
import com.solralix.gd.utils.Utils;

public class WebViewFragment extends SquareBaseFragment {

	public static WebViewFragment newInstance(Bundle data) {
		WebViewFragment f = new WebViewFragment();
		f.setArguments(data);
		f.webTab = (WebTab) data.getSerializable("webtab");
		return f;
	}

	/**
	 * Wraps a bare URL in a WebTab under the "webtab" key, the same key onCreateView reads back.
	 */
	public static WebViewFragment newInstance(String url) {
		WebTab tab = new WebTab();
		tab.setUrl(url);
		Bundle data = new Bundle();
		data.putSerializable("webtab", tab);
		return newInstance(data);
	}

	View view;
	ProgressBar progress;
	WebView wb;
	private WebTab webTab;
	private View webback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.gift, null);
		progress = (ProgressBar) view.findViewById(R.id.progress);
		wb = (WebView) view.findViewById(R.id.giftview);
		
		webback = view.findViewById(R.id.back);
		webback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (wb.canGoBack()) {
					wb.goBack();
				}
			}
		});
		
		wb.setTag(progress);
		wb.setWebViewClient(wbClient);
		Utils.initWebView(wb);
		wb.getSettings().setSupportZoom(true);
		wb.getSettings().setBuiltInZoomControls(true);
		// The field set in newInstance is lost when the system recreates the fragment, but the
		// arguments survive. The tab is therefore read again from them.
		if (webTab == null && getArguments() != null) {
			webTab = (WebTab) getArguments().getSerializable("webtab");
		}


			try {
				loadUrl(wb, webTab.getUrl());
			} catch (Exception e) {
				// a missing tab or url leaves the page empty
			}

		wb.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Any download the page starts is sent out as an ACTION_VIEW intent for its URL
				// instead of being fetched here.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		return view;

	}

	private void loadUrl(WebView view, String url) {
		// Without a network, only a toast is shown and nothing is loaded.
		if (NetUtil.getInstance(
				getActivity().getApplicationContext()).checkNetwork()) {
			String s;
			if (!url.startsWith("http")) {
				s = "http://" + url;
			} else {
				s = url;
			}

			wb.loadUrl(s);
		} else {
			Toast.makeText(getActivity(), SolraLixDragonApp.app.getString(R.string.no_network),
					Toast.LENGTH_LONG).show();
		}
	}

	public static long refreshIntval = 5;

	/**
	 * Returns a query suffix that changes once every refreshIntval minutes. At 600000 ms the
	 * minute count is 10, and 10/5 gives "&rand=2", which stays until minute 15. A refreshIntval
	 * of zero throws ArithmeticException.
	 */
	public static String getUrlFix() {
		long min = System.currentTimeMillis() / 60000;
		long refresh = min / refreshIntval;
		return "&rand=" + refresh;
	}

	WebViewClient wbClient = new WebViewClient() {
		public boolean shouldOverrideUrlLoading(android.webkit.WebView view,
				String url) {

			return super.shouldOverrideUrlLoading(view, url);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progress.setVisibility(android.view.View.GONE);
			
			// The back button shows only when the WebView has history to return to.
			if (wb.canGoBack()) {
				webback.setVisibility(View.VISIBLE);
			}else {
				webback.setVisibility(View.GONE);
			}
		};

		public void onPageStarted(WebView view, String url,
				android.graphics.Bitmap favicon) {
			progress.setVisibility(android.view.View.VISIBLE);
		};

	};

	@Override
	public void onDestroyView() {
		// Releases the WebView together with the fragment's view.
		super.onDestroyView();
		wb.removeAllViews();
		wb.destroy();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void updateUI(boolean successed) {
		
	}

	@Override
	public void refresh() {
		wb.reload();
	}
}
