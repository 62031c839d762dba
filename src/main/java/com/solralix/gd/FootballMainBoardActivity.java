/*
 * Shows a single horizontal row of app covers, with each column one fifth of the screen wide, so
 * the grid's width grows with the number of apps. The app list apps, readLocalAppList and update
 * come from the parent class; update is overridden here to size the grid and refresh the adapter.
 * Tapping a cell switches to that app's pid. With more than five apps, the last one is taken out
 * of the grid and opened from the world cup image instead. Covers load from assets by name, or
 * else from a remote URL through Picasso.
 */
package com.solralix.gd;

import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solralix.gd.entity.AppInfo;
import com.solralix.mila.ui.MiLaUtil;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class FootballMainBoardActivity extends InternationalMainBoardActivity{
	ImageView worldCupImage;
	GridView gridView;
	FootballPlayerAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.footerball_mainboard);
		worldCupImage = (ImageView) findViewById(R.id.fifa_world_cup);
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new FootballPlayerAdapter();
		gridView.setAdapter(adapter);
		readLocalAppList("football_star_app_list.json");
		// Taps are handled by the click listener each item view gets in getView.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		
	}

	private void updateViewWidth() {
		// Example: a screen width of 1080 gives cells of 216, and five apps give a grid 1080 wide
		// with 5 columns, which is one row. With no apps, the width and the column count are both
		// 0.
		int allWidth = (  SolraLixDragonApp.screenwidth/5)* apps.size();
		int itemWidth = (  SolraLixDragonApp.screenwidth/5);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		gridView.setLayoutParams(params);
		gridView.setHorizontalSpacing(0);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setColumnWidth(itemWidth);
		gridView.setNumColumns(apps.size());
	}
	
	@Override
	public void update(){
		// with more than five apps, the last one is opened from the world cup image instead of the grid
		if (apps.size() > 5) {
			final AppInfo appInfo = apps.get(apps.size() - 1);
			apps.remove(apps.size() - 1);
			worldCupImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SolraLixDragonApp.switchApp(FootballMainBoardActivity.this,
							appInfo.getPid());
				}
			});
		}
		// Sizes the grid to the new count before notifying, so the new columns are laid out at the
		// right width.
		updateViewWidth();
		adapter.notifyDataSetChanged();
	}
	/**
	 * Loads a drawable from the app assets by file name; on an IOException the image is left
	 * unchanged.
	 */
	void loadImage(ImageView image,String name){
		AssetManager assetManager = SolraLixDragonApp.app.getAssets();
		try {
			Drawable d = Drawable.createFromStream(assetManager.open(name), null);
			image.setImageDrawable(d);
		} catch (IOException e) {
		}
	}

	class FootballPlayerAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final AppInfo appInfo = apps.get(position);
			
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.football_item,
						null);
				holder.multiItemPic = (ImageView) convertView
						.findViewById(R.id.timeline_multi_pic_item);
				convertView.setTag(holder);

			} else {
				holder = (Holder) convertView.getTag();
			}
			// Each cell is one fifth of the screen wide and the full screen height tall, the same
			// size the remote URL requests below.
			holder.multiItemPic.getLayoutParams().width = (  SolraLixDragonApp.screenwidth/5);
			holder.multiItemPic.getLayoutParams().height = (  SolraLixDragonApp.screenheight);
			// A non-empty cover name means a bundled asset; otherwise the cover is built into a
			// sized jpg URL by MiLaUtil.
			if (!TextUtils.isEmpty(appInfo.getAppCoverName())) {
				loadImage(holder.multiItemPic, appInfo.getAppCoverName());
			} else {
				Picasso.with(SolraLixDragonApp.app)
						.load(MiLaUtil.getPictureUrl(
								appInfo.getAppCover(),
								 (  SolraLixDragonApp.screenwidth/5),
								SolraLixDragonApp.screenheight,
								2, 80, "jpg"))
						.into(holder.multiItemPic);
			}
			// Set again on every bind, so a recycled view opens the app now at this position, not
			// the one it held before.
			convertView.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					SolraLixDragonApp.switchApp(FootballMainBoardActivity.this,
							appInfo.getPid());
				}
				
			});
			return convertView;
		}
		
		/**
		 * Caches the image view lookup so recycled cells skip findViewById.
		 */
		class Holder{
			ImageView multiItemPic;
		}
		
	}
	
}
