/*
 * Shows four sections of a star's archive (basics, memorabilia, honour and showreel) as tabs above
 * one StarFileFragment. onCreate builds the views and the fragment, then starts GetStarDataTask.
 * The task shows a waiting dialog, fetches the archive JSON in the background into four StarPoint
 * fields, and on completion shows the basics point. A tab click recolours the four tabs and passes
 * the matching StarPoint to setStarFileValue, which shows the no_data text while that point is
 * null.
 */
package com.solralix.gd;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.fragments.StarFileFragment;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.DIYAppUtil;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.FontSizeUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class StarDataActivity extends
		AnalyticBaseFragmentActivity implements OnClickListener {

	private ImageView back;
	private TextView title;
	private TextView basic;
	private TextView bignews;
	private TextView honour;
	private TextView works;
	/**
	 * Filled by GetStarDataTask in the background; each one stays null when the response lacks its
	 * section or the request fails.
	 */
	private StarPoint basicPoint, bignewsPoint, honourPoint, worksPoint;

	/**
	 * Held as a Fragment but always cast to StarFileFragment in setStarFileValue.
	 */
	private Fragment starFileFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.star_data);
		setupViews();
		
		starDataTask = new GetStarDataTask();
		// Both Void arguments go to doInBackground, which ignores them.
		starDataTask.executeA((Void)null, (Void)null);
		

	}

	private void setupViews() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.share_star_file);
		basic = (TextView) findViewById(R.id.basic);
		basic.setTextColor(Color.RED);
		bignews = (TextView) findViewById(R.id.bignews);
		honour = (TextView) findViewById(R.id.honour);
		works = (TextView) findViewById(R.id.works);
		
		basic.setOnClickListener(this);
		bignews.setOnClickListener(this);
		honour.setOnClickListener(this);
		works.setOnClickListener(this);
		
		starFileFragment = StarFileFragment.getInstance();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.star_file_container, starFileFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		ft.commit();
		
		TextView[] views = new TextView[]{title, basic, bignews, honour, works};
		DIYAppUtil.setStarData(views, this, R.array.putian_data);
		fitFontSize();
	}
	

	private void fitFontSize(){
		FontSizeUtil.setFontSize(title, 20, 25);
		FontSizeUtil.setFontSize(basic, 13, 20);
		FontSizeUtil.setFontSize(bignews, 13, 20);
		FontSizeUtil.setFontSize(honour, 13, 20);
		FontSizeUtil.setFontSize(works, 13, 20);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Each tab case sets its own text red with its select drawable, resets the other three to
	 * black with their normal drawables, and then shows that tab's point. The outer tabs use the
	 * left_ and right_ drawables and the two middle tabs use mid_.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.basic:
			basic.setTextColor(Color.RED);
			basic.setBackgroundResource(R.drawable.left_select);
			bignews.setTextColor(Color.BLACK);
			bignews.setBackgroundResource(R.drawable.mid_normal);
			honour.setTextColor(Color.BLACK);
			honour.setBackgroundResource(R.drawable.mid_normal);
			works.setTextColor(Color.BLACK);
			works.setBackgroundResource(R.drawable.right_normal_1);
			// A tap before the task has finished shows no_data, because the point is still null.
			setStarFileValue(basicPoint);
			break;
		case R.id.bignews:
			basic.setTextColor(Color.BLACK);
			basic.setBackgroundResource(R.drawable.left_normal_1);
			bignews.setTextColor(Color.RED);
			bignews.setBackgroundResource(R.drawable.mid_select);
			honour.setTextColor(Color.BLACK);
			honour.setBackgroundResource(R.drawable.mid_normal);
			works.setTextColor(Color.BLACK);
			works.setBackgroundResource(R.drawable.right_normal_1);
			setStarFileValue(bignewsPoint);
			break;
		case R.id.honour:
			basic.setTextColor(Color.BLACK);
			basic.setBackgroundResource(R.drawable.left_normal_1);
			honour.setTextColor(Color.RED);
			honour.setBackgroundResource(R.drawable.mid_select);
			bignews.setTextColor(Color.BLACK);
			bignews.setBackgroundResource(R.drawable.mid_normal);
			works.setTextColor(Color.BLACK);
			works.setBackgroundResource(R.drawable.right_normal_1);
			setStarFileValue(honourPoint);
			break;
		case R.id.works:
			basic.setTextColor(Color.BLACK);
			basic.setBackgroundResource(R.drawable.left_normal_1);
			bignews.setTextColor(Color.BLACK);
			bignews.setBackgroundResource(R.drawable.mid_normal);
			honour.setTextColor(Color.BLACK);
			honour.setBackgroundResource(R.drawable.mid_normal);
			works.setTextColor(Color.RED);
			works.setBackgroundResource(R.drawable.right_select);
			setStarFileValue(worksPoint);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Calls the setContent overload with photos only when the list is non-empty. A null point
	 * shows no_data as both title and content.
	 */
	private void setStarFileValue(StarPoint point) {
		if (point != null) {
			if (point.getPhotos() != null && point.getPhotos().size() > 0) {
				((StarFileFragment)starFileFragment).setContent(point.getTitle(), point.getContent(), point.getPhotos());
			} else {
				((StarFileFragment)starFileFragment).setContent(point.getTitle(), point.getContent());
			}
		} else {
			((StarFileFragment)starFileFragment).setContent(SolraLixDragonApp.app.getString(R.string.no_data), SolraLixDragonApp.app.getString(R.string.no_data));
		}
	}
	
	GetStarDataTask starDataTask;
	/**
	 * The result type is unused, and doInBackground always returns null.
	 */
	public class GetStarDataTask extends AsyncTask<Void, Void, ArrayList<Void>> {

		Dialog dialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// When the activity is finishing no dialog is built, so onPostExecute finds a null
			// dialog.
			if (isFinishing()) {
				return;
			}
			dialog = DialogMag.buildDialog2(StarDataActivity.this,
					getString(R.string.prompt), getString(R.string.waiting));
			dialog.show();
		}

		@Override
		protected ArrayList<Void> doInBackground(Void... params) {
			getStarPoint();
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<Void> result) {
			super.onPostExecute(result);
			// basicPoint is shown whatever state the dialog is in; the dialog is dismissed only
			// while it is still showing.
			if (isFinishing() || dialog == null || !dialog.isShowing()) {
				setStarFileValue(basicPoint);
				return;
			}
			dialog.dismiss();
			setStarFileValue(basicPoint);
		}

		/**
		 * Runs on the background thread. It requests the archive with the user id, token, size
		 * keys and SID, and on status 200 fills each StarPoint whose JSON section is present. A
		 * null response or any other status leaves the points untouched.
		 */
		void getStarPoint() {
			String url = "http://apiv3.example/app/starline/getarchive.json";
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("pmtfs", "300-550");
			paras.put("mmtfs", "400-300");
			paras.put("vmtfs", "200-100,300-550");
			paras.put("sid", Constants.SID);
			url = ServerStub.buildURL(paras, url);
			JSONObject json = ServerStub.JSONRequest(url, false);
			if (json != null) {
				int status = json.optInt("status");
				if (status == 200) {
					// With status 200 the attachment object must be present, because it is
					// dereferenced immediately.
					json = json.optJSONObject("attachment");
					JSONObject basicsJson = json.optJSONObject("basics");
					JSONObject memorabiliaJson = json.optJSONObject("memorabilia");
					JSONObject honourJson = json.optJSONObject("honour");
					JSONObject showreelJson = json.optJSONObject("showreel");
					if (basicsJson != null) {
						basicPoint = new StarPoint();
						basicPoint.fillThis(basicsJson);
					}
					if (memorabiliaJson != null) {
						bignewsPoint = new StarPoint();
						bignewsPoint.fillThis(memorabiliaJson);
					}
					if (honourJson != null) {
						honourPoint = new StarPoint();
						honourPoint.fillThis(honourJson);
					}
					if (showreelJson != null) {
						worksPoint = new StarPoint();
						worksPoint.fillThis(showreelJson);
					}
				}
			}
		}
	}
	
}
