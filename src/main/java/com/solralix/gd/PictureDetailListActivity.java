/*
 * Shows the photos of one star point, received as the "slm" extra, in a list with an author
 * header. Tapping the header opens the author's homepage fragment in StubActivity. PhotoListTask
 * loads the star point details: a cached copy is published first and the network copy follows.
 * Both pass through updateUI, which replaces pictures and the adapter data. Three broadcast
 * receivers adjust like and comment counts in pictures by mid. They are registered in onCreate and
 * unregistered in onDestroy, and onResume refreshes the adapter so changed counts appear.
 */
package com.solralix.gd;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.gd.Analytics.AnalyticBaseActivity;
import com.solralix.gd.adapter.PhotoAdapter;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.fragments.HomepageFragment;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.FontSizeUtil;
import com.solralix.gd.utils.WidgetUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PictureDetailListActivity extends AnalyticBaseActivity {

	ListView photoView;
	TextView photoTitle,photoTitleDeatil,photoContent;
	ImageView back;
	PhotoAdapter photoAdapter;
	TextView authName;
	ImageView authorImage;
	/**
	 * updateUI replaces this whole list. The receivers always search the current one.
	 */
	private List<XFile> pictures = new ArrayList<XFile>();
	PhotoListTask photoListTask;
	private StarPoint starPoint;
	private StarPoint loadedPoint=new StarPoint();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏
		setContentView(R.layout.photo_list);
		// The star point and its user must be present, since the header, the adapter and the
		// request all read them without null checks.
		starPoint = (StarPoint) getIntent().getSerializableExtra("slm");
		photoView = (ListView) findViewById(R.id.photolist);
		View headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.photo_header_layout, null);
		photoTitleDeatil=(TextView)headerView.findViewById(R.id.title_detail);
		photoContent=(TextView)headerView.findViewById(R.id.photo_content);
		// The header is added before setAdapter, which ListView required before API 19.
		photoView.addHeaderView(headerView);
		authName=(TextView)headerView.findViewById(R.id.author_name);
		authorImage=(ImageView)headerView.findViewById(R.id.author_image);
		WidgetUtils.setEmojiText(authName, starPoint.getUser().getNickname());
		Picasso.with(SolraLixDragonApp.app).load(starPoint.getUser().getHeadimage()).
		placeholder(R.drawable.default_user).into(authorImage);
		headerView.findViewById(R.id.publisher_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PictureDetailListActivity.this,
						StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("guid", starPoint.getUser().getId());
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", HomepageFragment.class);
				startActivity(intent);
			}
		});
		photoAdapter = new PhotoAdapter(this, (ArrayList<XFile>) pictures, 3, starPoint.getId());
		// Both constructors ignore every argument except context. With a null context no waiting
		// dialog is shown.
		photoListTask = new PhotoListTask(0, 21, "300-550,300-150", null);
		photoView.setAdapter(photoAdapter);
		photoListTask.executeA(null, null);
		photoTitle=(TextView)findViewById(R.id.photo_title);
		back=(ImageView)findViewById(R.id.photo_list_back);
		FontSizeUtil.setFontSize(photoTitle, 20, 25);
		FontSizeUtil.setFontSize(photoTitleDeatil, 20, 25);
		FontSizeUtil.setFontSize(photoContent);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Each of these receivers is paired with an unregister call in onDestroy.
		registerReceiver(likeReceiver, new IntentFilter(
				"photo_like_success_string"));

		registerReceiver(commentReceiver, new IntentFilter(
				"photo_comment_success_string"));

		registerReceiver(delCommentReceiver, new IntentFilter(
				"photo_del_comment_success_string"));
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The receivers change counts only in the model and never notify the adapter, so returning
		// to this screen redraws them here.
		photoAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(likeReceiver);
		unregisterReceiver(commentReceiver);
		unregisterReceiver(delCommentReceiver);
		System.gc();
	}
	/**
	 * Sets the like count of the first picture whose mid matches, ignoring case. It uses the
	 * broadcast's collectCount, or 0 when that extra is absent.
	 */
	private BroadcastReceiver likeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String id = intent.getStringExtra("mid");
			int collectCount = intent
					.getIntExtra("collectCount", 0);
			for (XFile file : pictures) {

				if (file.getMid().equalsIgnoreCase(String.valueOf(id))) {
					file.setLikeCount(collectCount);
					break;
				}

			}
			return;
		}
	};
	/**
	 * Adds one to the matching picture's comment count. Only the first match changes.
	 */
	private BroadcastReceiver commentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String id = intent.getStringExtra("mid");
			for (XFile file : pictures) {

				if (file.getMid().equalsIgnoreCase(String.valueOf(id))) {
					file.setCommentCount(file.getCommentCount() + 1);
					break;
				}

			}
			return;
		}
	};
	/**
	 * Subtracts one from the matching picture's comment count without a lower bound.
	 */
	private BroadcastReceiver delCommentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String id = intent.getStringExtra("mid");
			for (XFile file : pictures) {

				if (file.getMid().equalsIgnoreCase(String.valueOf(id))) {
					file.setCommentCount(file.getCommentCount() - 1);
					break;
				}

			}
			return;
		}
	};
	/**
	 * Loads the star point details off the main thread. The cached result arrives through
	 * onProgressUpdate and the network result through onPostExecute.
	 */
	public class PhotoListTask extends
	AsyncTask<Void, StarPoint, StarPoint> {

		private Dialog waiting;
		private Context context;

		public PhotoListTask(long showDate, int type, String ptmfs, Context context,
				boolean setMark) {
			this.context = context;
		}

		public PhotoListTask(long showDate, int type, String ptmfs, Context context) {
			this.context = context;
		}

		@Override
		protected StarPoint doInBackground(Void... params) {
			return getStarPoint();
		}

		@Override
		protected void onPostExecute(StarPoint result) {
			super.onPostExecute(result);
			if (waiting != null && waiting.isShowing()) {
				waiting.dismiss();
			}
			updateUI(result);
		}

		/**
		 * May run twice, once for the cached copy and once for the network copy. A null network
		 * result leaves the cached display in place. A title or content that is empty or blank
		 * hides its header field.
		 */
		private void updateUI(StarPoint result) {
			if (result != null) {
				loadedPoint=result;
				pictures = loadedPoint.getPhotos();
				photoAdapter.resetData((ArrayList<XFile>) pictures);
				photoTitle.setText(result.getTitle());
				if(result.getTitle()==null||result.getTitle().equals("")){
					photoTitleDeatil.setVisibility(View.GONE);
				}
				if(result.getContent()==null||result.getContent().trim().equals("")){
					photoContent.setVisibility(View.GONE);
				}
				photoTitleDeatil.setText(result.getTitle());
				photoContent.setText(Html.fromHtml(result.getContent()));
			}
		}

		@Override
		protected void onProgressUpdate(StarPoint... values) {
			super.onProgressUpdate(values);
			if (values != null && values.length > 0) {
				updateUI(values[0]);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The waiting dialog exists only when a context was passed in. The dismissal in
			// onPostExecute checks for that.
			if (context != null) {
				waiting = DialogMag.buildDialog2(context,
						context.getString(R.string.prompt),
						context.getString(R.string.waiting));
				waiting.show();
			}
		}

		/**
		 * Builds the request URL from the user id, token, star point id and a pmtfs value. The
		 * response is used only when its status equals REQUESTOK, and the data is read from
		 * "attachment". Returns null if the network request fails or reports another status.
		 */
		StarPoint getStarPoint(){
			StarPoint point = null;
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://apiv3.photohost.example/app/starline/getspd.json";
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("spid", starPoint.getId());
			paras.put("pmtfs", "300-250,300-150,300-0");
			url = ServerStub.buildURL(paras, url);
			// cached copy first, shown right away
			JSONObject localJson = ServerStub.JSONRequest(url, false, true);
			if (localJson != null) {
				if (localJson.optInt("status") == Constants.REQUESTOK) {
					localJson = localJson.optJSONObject("attachment");
					StarPoint localPoint = new StarPoint();
					localPoint.fillThis(localJson);
					publishProgress(localPoint);
				}
			}
			JSONObject json = ServerStub.JSONRequest(url, false);
			if (json != null) {
				if (json.optInt("status") == Constants.REQUESTOK) {
					json = json.optJSONObject("attachment");
					point = new StarPoint();
					point.fillThis(json);
				}
			}
			return point;
		}

	}
}
