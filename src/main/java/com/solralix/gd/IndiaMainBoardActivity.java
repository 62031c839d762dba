/*
 * India variant of the international board: a list of apps under a banner header that cannot be
 * selected, filled from the local file india_star_app_list.json and then, through the parent,
 * possibly from the server. Tapping a row switches to that app by its pid.
 */
package com.solralix.gd;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solralix.gd.adapter.InternationalStarListAdapter;
import com.solralix.gd.entity.AppInfo;

public class IndiaMainBoardActivity extends InternationalMainBoardActivity{
	InternationalStarListAdapter adapter;
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.international_mainboard);
		listView = (ListView) findViewById(R.id.internal_star_list);

		/*
		 * 为listview添加一个headview
		 */
		LinearLayout headerView = new LinearLayout(SolraLixDragonApp.app);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ImageView img = new ImageView(SolraLixDragonApp.app);
		img.setScaleType(ScaleType.CENTER_CROP);
		img.setImageResource(R.drawable.india_star_banner);
		headerView.addView(img, params);
		listView.addHeaderView(headerView, null, false);

		// The adapter must be set before readLocalAppList, because that call invokes update(),
		// which notifies this adapter.
		adapter = new InternationalStarListAdapter(apps, this);
		listView.setAdapter(adapter);
		readLocalAppList("india_star_app_list.json");
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions count the header row, so the header count is subtracted; with one
				// header, position 1 maps to apps.get(0).
				AppInfo si = apps.get(position
						- listView.getHeaderViewsCount());
				SolraLixDragonApp.switchApp(IndiaMainBoardActivity.this, si.getPid());
			}
		});
	}

	@Override
	public void update() {
		adapter.notifyDataSetChanged();
	}
}
