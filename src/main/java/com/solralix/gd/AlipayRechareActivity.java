/*
 * Shows a recharge either as a web page or as a native order view with a confirm button. onCreate
 * picks the mode from the intent. In client mode it builds the layout, then starts
 * GetPayOrderInfoTask with the url's xcid, and the task's callbacks fill orderView and the order
 * field. The buy button reads that field: on a paid order it sends PAY_ACTION as a local broadcast
 * and closes, otherwise it shows the unpaid toast.
 */
package com.solralix.gd;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.Analytics.AnalyticBaseActivity;
import com.solralix.gd.entity.PayOrder;
import com.solralix.gd.fragments.PaySelectFragment;
import com.solralix.gd.http.task.GetPayOrderInfoTask;
import com.solralix.gd.utils.Utils;

/**
 * The recharge page. Web pay ("pay_mode" 2) shows the page at "url"; client pay (1) shows the
 * order made for the url's xcid, and paying succeeds only once the order's status is 1 (paid),
 * which the billing stand-in never answers.
 */
public class AlipayRechareActivity extends AnalyticBaseActivity implements GetPayOrderInfoTask.GetPayOrderInfoListener {

	private TextView orderView;
	private PayOrder order;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("url");
		// A missing pay_mode counts as web pay, so url is needed in both modes. The return skips
		// the order layout, which leaves orderView null in web mode.
		if (getIntent().getIntExtra("pay_mode", PaySelectFragment.WEB_PAY) == PaySelectFragment.WEB_PAY) {
			WebView wb = new WebView(this);
			Utils.initWebView(wb);
			wb.setWebViewClient(new WebViewClient());
			wb.loadUrl(url);
			setContentView(wb);
			return;
		}
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		orderView = new TextView(this);
		layout.addView(orderView);
		Button pay = new Button(this);
		pay.setText(R.string.buy);
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// order stays null until onPostPayOrderInfo runs, so a tap before the reply, or
				// after onError, shows the unpaid toast.
				if (order != null && order.getStatus() == 1) {
					LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(new Intent(PaySelectFragment.PAY_ACTION));
					finish();
				} else {
					Toast.makeText(SolraLixDragonApp.app, R.string.unpaid, Toast.LENGTH_SHORT).show();
				}
			}
		});
		layout.addView(pay);
		setContentView(layout);
		// Started after setContentView, so orderView already exists when either callback writes to
		// it.
		new GetPayOrderInfoTask(Uri.parse(url).getQueryParameter("xcid"), this).executeA();
	}

	@Override
	public void onPostPayOrderInfo(PayOrder payOrder) {
		order = payOrder;
		// The stored rmb value is divided by 100.0 for display: 1250 shows as ¥12.5 and 1200 as
		// ¥12.0.
		orderView.setText(payOrder.getName() + "\n" + payOrder.getAmount() + "  ¥" + payOrder.getRmb() / 100.0);
	}

	@Override
	public void onError() {
		orderView.setText(R.string.get_data_fail);
	}
}
