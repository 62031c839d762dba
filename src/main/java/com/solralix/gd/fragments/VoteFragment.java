/*
 * Shows a paged vote ranking as a list whose header holds an image carousel with up to five dot
 * indicators. Each VoteGetTask fetches one page from the vote endpoint on a background thread and
 * hands it to one of two listeners on the UI thread. getModelsListener replaces the shown models
 * and getMoreListener appends to them. The first task may deliver a cached page before its network
 * page. Scrolling to the list's end starts the next page at the current model count, and refresh
 * restarts from offset zero; both listeners also publish the list to DataCarryer and rebuild the
 * carousel from the first five models.
 */
package com.solralix.gd.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.GiftActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.adapter.MediaFlipFragmentAdapter;
import com.solralix.gd.adapter.VoteAdpter;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.StarVoteRankModel;
import com.solralix.gd.entity.WebTab;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.DataCarryer;
import com.solralix.gd.utils.DialogMag;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoteFragment extends Fragment implements
		AbsListView.OnScrollListener, RefreshInterface {
	ListView voteView;
	VoteAdpter voteAdpter;
	/**
	 * Holds every loaded row. Its total comes from the server's reply, and onScrollStateChanged
	 * compares against it to decide whether more pages remain.
	 */
	ArrayList<StarVoteRankModel> models = new ArrayList<StarVoteRankModel>();
	VoteGetTask task;
	/**
	 * All tasks of this fragment share this flag. Once the first task clears it, later ones,
	 * refresh included, go straight to the network.
	 */
	boolean fromLocal = true;
	View headView;
	public static VoteFragment newInstance(Bundle data) {
		VoteFragment f = new VoteFragment();
		f.setArguments(data);
		f.webTab = (WebTab) data.getSerializable("webtab");
		return f;
	}

	private WebTab webTab;
	MediaFlipFragmentAdapter adapter;
	ViewPager pager;
	ImageView backPic, forwardPic, points[];
	TextView starName;
	String sName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vote_layout, null);
		headView = inflater.inflate(R.layout.listview_head, null);
		backPic = (ImageView) headView.findViewById(R.id.pic_back);
		forwardPic = (ImageView) headView.findViewById(R.id.pic_forward);
		pager = (ViewPager) headView.findViewById(R.id.vPager);
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) pager
				.getLayoutParams();
		// Gives the pager a 16:7 shape from the screen width using integer division. For example,
		// a width of 1080 gives 1080/16 = 67, and 67 times 7 is 469 pixels.
		params.height=SolraLixDragonApp.screenwidth/16*7;
		pager.setLayoutParams(params);
		starName = (TextView) headView.findViewById(R.id.star_name);
		points = new ImageView[] {
				(ImageView) headView.findViewById(R.id.point_a),
				(ImageView) headView.findViewById(R.id.point_b),
				(ImageView) headView.findViewById(R.id.point_c),
				(ImageView) headView.findViewById(R.id.point_d),
				(ImageView) headView.findViewById(R.id.point_e) };
		adapter = new MediaFlipFragmentAdapter(getFragmentManager(),
				getActivity(), 1, "");
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the arrows in step with a page reached by swiping: the last page has no
				// forward arrow and the first page has no back arrow. The dot at the current index
				// then turns red and the rest turn white.
				if (position == adapter.getCount() - 1) {
					forwardPic.setVisibility(View.GONE);
					backPic.setVisibility(View.VISIBLE);
				} else if (position == 0) {
					forwardPic.setVisibility(View.VISIBLE);
					backPic.setVisibility(View.GONE);
				} else {
					forwardPic.setVisibility(View.VISIBLE);
					backPic.setVisibility(View.VISIBLE);
				}
				for (int i = 0; i < points.length; i++) {
					if (i == pager.getCurrentItem())
						points[i].setImageResource(R.drawable.point_r);
					else
						points[i].setImageResource(R.drawable.point_w);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int stat) {

			}
		});
		backPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each arrow click repeats the same arrow and dot update as onPageSelected,
				// reading the position back from the pager after the move.
				pager.setCurrentItem(pager.getCurrentItem() - 1);
				if (pager.getCurrentItem() == 0) {
					forwardPic.setVisibility(View.VISIBLE);
					backPic.setVisibility(View.GONE);
				} else {
					forwardPic.setVisibility(View.VISIBLE);
					backPic.setVisibility(View.VISIBLE);
				}
				for (int i = 0; i < points.length; i++) {
					if (i == pager.getCurrentItem())
						points[i].setImageResource(R.drawable.point_r);
					else
						points[i].setImageResource(R.drawable.point_w);
				}
			}
		});
		forwardPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pager.setCurrentItem(pager.getCurrentItem() + 1);
				if (pager.getCurrentItem() == adapter.getCount() - 1) {
					forwardPic.setVisibility(View.GONE);
					backPic.setVisibility(View.VISIBLE);
				} else {
					forwardPic.setVisibility(View.VISIBLE);
					backPic.setVisibility(View.VISIBLE);
				}
				for (int i = 0; i < points.length; i++) {
					if (i == pager.getCurrentItem())
						points[i].setImageResource(R.drawable.point_r);
					else
						points[i].setImageResource(R.drawable.point_w);
				}
			}
		});
		voteView = (ListView) view.findViewById(R.id.vote_list);
		// The header has to be added before setAdapter so the list counts it as position 0. The
		// click and scroll handlers offset by one because of it.
		voteView.addHeaderView(headView);
		voteAdpter = new VoteAdpter(getActivity());
		voteView.setAdapter(voteAdpter);
		voteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header
				if (position > 0 && models.get(position-1).getStatus() != 10) {
					Intent intent = new Intent(getActivity(),
							GiftActivity.class);
					intent.putExtra("url", models.get(position-1).getVoteUrl());
					getActivity().startActivity(intent);
				}
			}
		});
		voteView.setOnScrollListener(this);
		// First page: eight rows from offset 0, delivered to the replacing listener.
		task = new VoteGetTask(getActivity(), 0, 8, getModelsListener);
		task.executeA( null, null);
		return view;
	}

	/**
	 * VoteGetTask uses this callback. fromlocal is true for a page published from the cache and
	 * false for the final network result, and the list is null when no request succeeded.
	 */
	interface onGetModelsListener {
		void onGetModels(ArrayList<StarVoteRankModel> models,
				boolean fromlocal);
	}

	onGetModelsListener getModelsListener = new onGetModelsListener() {

		@Override
		public void onGetModels(ArrayList<StarVoteRankModel> models,
				boolean fromlocal) {
			// A null list only shows a failure toast, and the current rows and carousel stay as
			// they were.
			if (models != null) {
				VoteFragment.this.models = models;
				DataCarryer.voteRankModels=models;
				voteAdpter.setModels(models);
				voteAdpter.notifyDataSetChanged();
				ArrayList<XFile> files = new ArrayList<XFile>();
				// Takes at most the first five models, one per dot. Models without a picture are
				// skipped, so the carousel can hold fewer pages than models.
				int num=models.size()<=5?models.size():5;
				for (int i = 0; i <num; i++) {
					XFile file = models.get(i).getPicDetail();
					if (file != null) {
						file.setmType(XFile.FILETYPE_IMAGE);
						files.add(file);
					}
				}
				adapter.getFiles().clear();
				adapter.getFiles().addAll(files);
				adapter.notifyDataSetChanged();
				// Only dots that have a page are made visible. files.size() is at most five, so
				// points[i] stays in range.
				for (int i = 0; i < files.size(); i++) {
					points[i].setVisibility(View.VISIBLE);
				}
				// Zero or one page needs no arrows. With more, the pager starts on page 0, so only
				// the forward arrow shows.
				switch (files.size()) {
				case 0:
				case 1:
					backPic.setVisibility(View.GONE);
					forwardPic.setVisibility(View.GONE);
					break;

				default:
					backPic.setVisibility(View.GONE);
					forwardPic.setVisibility(View.VISIBLE);
					break;
				}
				if (pager.getChildCount() > 0) {
					pager.setCurrentItem(0);
				}
				// The first dot is marked current because the pager was reset to page 0 above.
				// sName was set during the task's background work before this callback runs.
				points[0].setImageResource(R.drawable.point_r);
				starName.setText(sName);
			} else {
				Toast.makeText(
						getActivity(),
						SolraLixDragonApp.app.getString(R.string.get_data_fail),
						Toast.LENGTH_LONG).show();
			}

		}
	};

	onGetModelsListener getMoreListener = new onGetModelsListener() {

		@Override
		public void onGetModels(ArrayList<StarVoteRankModel> models,
				boolean fromlocal) {
			if (models != null) {
				// Appends the next page to the loaded rows instead of replacing them, then
				// republishes the whole list. That way the adapter and DataCarryer see every page
				// loaded so far.
				VoteFragment.this.models.addAll(models);
				DataCarryer.voteRankModels=VoteFragment.this.models;
				voteAdpter.setModels(VoteFragment.this.models);
				voteAdpter.notifyDataSetChanged();
				ArrayList<XFile> files = new ArrayList<XFile>();
				// The carousel is rebuilt from the first five rows of the combined list. Its
				// pictures therefore change only when fewer than five rows were loaded before.
				int num=VoteFragment.this.models.size()<=5?VoteFragment.this.models.size():5;
				for (int i = 0; i <num; i++) {
					XFile file = VoteFragment.this.models.get(i).getPicDetail();
					if (file != null) {
						file.setmType(XFile.FILETYPE_IMAGE);
						files.add(file);
					}
				}
				adapter.getFiles().clear();
				adapter.getFiles().addAll(files);
				adapter.notifyDataSetChanged();
				for (int i = 0; i < files.size(); i++) {
					points[i].setVisibility(View.VISIBLE);
				}
				switch (files.size()) {
				case 0:
				case 1:
					backPic.setVisibility(View.GONE);
					forwardPic.setVisibility(View.GONE);
					break;

				default:
					backPic.setVisibility(View.GONE);
					forwardPic.setVisibility(View.VISIBLE);
					break;
				}
				if (pager.getChildCount() > 0) {
					pager.setCurrentItem(0);
				}
				points[0].setImageResource(R.drawable.point_r);
				starName.setText(sName);
			} else {
				Toast.makeText(
						getActivity(),
						SolraLixDragonApp.app.getString(R.string.get_data_fail),
						Toast.LENGTH_LONG).show();
			}

		}
	};

	public class VoteGetTask extends
			com.solralix.gd.http.AsyncTask<Void, ArrayList<StarVoteRankModel>, ArrayList<StarVoteRankModel>> {
		/**
		 * start is the row offset and size the page length, both sent to the server.
		 */
		int start, size;
		onGetModelsListener listener;
		Context context;
		Dialog dialog;
		/**
		 * Stays null until a request succeeds, so a task whose every request fails returns null
		 * and the listener shows the failure toast. After a cached hit followed by a failed
		 * network request, the cached list is returned again.
		 */
		ArrayList<StarVoteRankModel> rankModels;

		public VoteGetTask(Context context, int start, int size,
				onGetModelsListener listener) {
			this.context = context;
			this.start = start;
			this.size = size;
			this.listener = listener;
		}

		@Override
		protected ArrayList<StarVoteRankModel> doInBackground(Void... values) {
			// Builds the request URL from the session id, a fixed pmtfs value, and the paging
			// offset and length. For example, the second page uses start 8 and size 8.
			HashMap<String, String> paras = new HashMap<String, String>();
			String geturl = "http://apiv3.vendor.example/app/vote/gets.json";
			paras.put("sid", Constants.SID);
			paras.put("pmtfs", "300-150,300-250");
			paras.put("start", "" + start);
			paras.put("size", "" + size);
			geturl = ServerStub.buildURL(paras, geturl);
			// Only the first task reads the cache, hit or miss, so a paging task never publishes a
			// cached page before its network page.
			if (fromLocal) {
				JSONObject tempJson = ServerStub
						.JSONRequest(geturl, false, true);
				if (tempJson != null&& tempJson.optInt("status")==Constants.REQUESTOK) {
					tempJson=tempJson.optJSONObject("attachment");
					JSONArray array=tempJson.optJSONArray("list");
					rankModels = StarVoteRankModel.getModels(array);
					rankModels.setTotal(tempJson.optInt("total"));
					// The $var placeholder in the vote_star string is replaced with the reply's
					// sname, and the result becomes the carousel title.
					sName=SolraLixDragonApp.app.getString(R.string.vote_star).replace("$var", tempJson.optString("sname"));
					publishProgress(rankModels);
				}
				fromLocal = false;
			} 
			// The network request runs on every task, even after a cached hit. On success it
			// overwrites rankModels and sName.
			JSONObject json=ServerStub.JSONRequest(geturl, true, false);
			if (json!= null&&json.optInt("status")==Constants.REQUESTOK) {
				json=json.optJSONObject("attachment");
				JSONArray array=json.optJSONArray("list");
				rankModels = StarVoteRankModel.getModels(array);
				rankModels.setTotal(json.optInt("total"));
				sName=SolraLixDragonApp.app.getString(R.string.vote_star).replace("$var", json.optString("sname"));
			}
			return rankModels;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(ArrayList<StarVoteRankModel> result) {
			super.onPostExecute(result);
			// dialog is created only in onProgressUpdate, so it may still be null here.
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			// The final result always reaches the listener marked as a network page, even when it
			// is the carried-over cached list or null.
			listener.onGetModels(result, false);
		}

		@Override
		protected void onProgressUpdate(ArrayList<StarVoteRankModel>... result) {
			super.onProgressUpdate(result);
			// A published list goes to the listener marked as a cached page. Progress without a
			// list instead opens the waiting dialog that onPostExecute dismisses.
			if (result != null && result.length > 0) {
				listener.onGetModels(result[0], true);
			}else {
				dialog = DialogMag.buildDialog2(context,
						context.getString(R.string.prompt),
						context.getString(R.string.waiting));
				dialog.show();
			}
		}
	}

	@Override
	public void refresh() {
		// Reloads from offset zero into the replacing listener, so the shown rows are replaced
		// rather than extended.
		task = new VoteGetTask(getActivity(), 0, 8, getModelsListener);
		task.executeA( null, null);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when scrolling stops with the last row visible, the server
		// total has not been reached, and no task is running. getCount includes the header, so
		// with 8 rows the count is 9 and the last position is 8.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view
						.getCount() - 1 && models.size() < models.getTotal()&&task.getStatus()!=AsyncTask.Status.RUNNING) {
			// The new offset is the number of rows already held, for example 8 after the first
			// page, so the request starts right after them.
			task = new VoteGetTask(getActivity(), models.size(), 8, getMoreListener);
			task.executeA( null, null);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels and drops only a task that is still running; a finished task is left as it is.
		if (task != null&&task.getStatus()==AsyncTask.Status.RUNNING) {
			task.cancel(true);
			task = null;
		}
	}
}
