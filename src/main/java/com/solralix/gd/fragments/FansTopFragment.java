/*
 * Shows a fan leaderboard: the first three users of the first page fill a header with avatars, and
 * the rest go into a list below it. request starts a FansTopTask whose callback passes into
 * update. update rebuilds or extends itemUserInfos, the list handed to the adapter, and removes
 * the loading footer. Scrolling idle at the last row fetches the next batch, with an offset equal
 * to the number of users shown.
 */
package com.solralix.gd.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.StubActivity;
import com.solralix.gd.adapter.FansTopAdapter;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.FansEntity;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.http.task.FansTopTask;
import com.solralix.gd.utils.WidgetUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class FansTopFragment extends SquareBaseFragment {

	private ListView fansListView;
	private FansTopAdapter adapter;
	private ImageView firstImg;
	private ImageView secondImg;
	private ImageView thirdImg;
	private TextView firstName;
	private TextView firstScore;
	private TextView secondName;
	private TextView secondScore;
	private TextView thirdName;
	private TextView thirdScore;
	private FansTopTask task;


	/**
	 * The adapter is created with this list. update changes its contents in place and then
	 * notifies the adapter.
	 */
	private List<UserInfo> itemUserInfos = new ArrayList<UserInfo>();
	public static FansTopFragment newInstance(Bundle bundle) {
		return new FansTopFragment();
	}


	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// Becoming visible always reloads from offset "0" and not as a load-more.
		if (menuVisible) {
			//使用功能的时候
			request("0", false);
		}else {
			//不使用功能的时候
			if (mImageFetcher != null) {

			}
		}

	}
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initImageFetcher(100,R.drawable.top_item_default);
	}

	private void request(String itemId, final boolean isLoadMore) {
		task = new FansTopTask(itemId, new FansTopTask.FansCallback() {

			@Override
			public void postFans(FansEntity fansListEntity, boolean isLoadMore) {
				update(fansListEntity, isLoadMore);
			}
		}, isLoadMore, getActivity());		
		task.executeA(null,null);
	}

	/**
	 * On a fresh load the first three users go to the header and only users from index 3 on fill
	 * the list. The footer is removed only when there are more than three users. A load-more
	 * appends every user returned.
	 */
	private void update(FansEntity fans, boolean isLoadMore) {
		// A non-null fansEntity marks that a first result has arrived, which the scroll handler
		// requires before paging.
		fansEntity = fans;
		if (!isLoadMore) {
			itemUserInfos.clear();
			if (fans.getUsers().size() > 3) {
				itemUserInfos.addAll(fans.getUsers().subList(3, fans.getUsers().size()));
				fansListView.removeFooterView(footerView);
			}
			adapter.notifyDataSetChanged();
			
			updateHeader(fans.getUsers());
		}else {
			itemUserInfos.addAll(fans.getUsers());
			adapter.notifyDataSetChanged();
			fansListView.removeFooterView(footerView);
		}
	}

	FansEntity fansEntity;

	@Override
	public View onCreateView(LayoutInflater inflater,final ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fans_list, null);
		fansListView = (ListView) view.findViewById(R.id.fans_top_list);
		// The footer shows a loading message until the first result with more than three users, or
		// a load-more result, removes it.
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_view,
				null);
		((TextView)footerView.findViewById(R.id.comment_footer_tip)).setText(SolraLixDragonApp.app.getString(R.string.loading_top_fans));
		fansListView.addFooterView(footerView);
		
		header = LayoutInflater.from(getActivity()).inflate(R.layout.fans_top_header, null);
		initHeader(header);
		// The footer and header are added before setAdapter so the list includes them in its row
		// count.
		fansListView.addHeaderView(header);

		adapter = new FansTopAdapter(itemUserInfos, getActivity(),mImageFetcher);
		fansListView.setAdapter(adapter);

		fansListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// getCount() includes the header and footer, so this is true once the very
						// last row is visible.
						if (view.getCount() - 1 == view
								.getLastVisiblePosition()
								&& task.getStatus() != AsyncTask.Status.RUNNING
								&& fansEntity != null) {

							// The offset counts the three header users: after a first batch of 20
							// users the list holds 17, so the next request asks from "20". Paging
							// stops once the offset reaches 90. At 87 listed users the offset is
							// 90, so no request is sent.
							if (itemUserInfos.size() + 3 < 90) {
								request(String.valueOf(itemUserInfos.size() + 3), true);
							}
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		return view;
	}

	View footerView;
	
	View header;

	private void initHeader(View view) {
		firstImg = (ImageView) view.findViewById(R.id.first_img);
		secondImg = (ImageView) view.findViewById(R.id.second_img);
		thirdImg = (ImageView) view.findViewById(R.id.third_img);
		firstName = (TextView) view.findViewById(R.id.first_name);
		firstScore = (TextView) view.findViewById(R.id.first_score);
		secondName = (TextView) view.findViewById(R.id.second_name);
		secondScore = (TextView) view.findViewById(R.id.second_score);
		thirdName = (TextView) view.findViewById(R.id.third_name);
		thirdScore = (TextView) view.findViewById(R.id.third_score);
		
		// Row heights follow the screen height: one third for the first-place row and one fifth
		// for the second row.
		view.findViewById(R.id.first_row).getLayoutParams().height = SolraLixDragonApp.screenheight/3;
		view.findViewById(R.id.second_row).getLayoutParams().height = SolraLixDragonApp.screenheight/5;
	}

	private void updateHeader(List<UserInfo> users) {
		// Only the first three users are shown, and fewer than three leaves the remaining slots
		// untouched. First place gets its own placeholder image, while second and third share one.
		for (int i = 0; i < users.size(); i++) {
			if (i < 3) {

				if (i == 0) {
					DisplayImageOptions options_1 = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.top_1_default)
					.showImageForEmptyUri(R.drawable.top_1_default)
					.cacheInMemory()
					.cacheOnDisc()
					.build();
					showHeaderItem(firstName, firstScore, firstImg, users.get(i), options_1);
				}
				else {
					DisplayImageOptions options_2 = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.top_2_3_default)
					.showImageForEmptyUri(R.drawable.top_2_3_default)
					.cacheInMemory()
					.cacheOnDisc()
					.build();

					if (i == 1) {
						showHeaderItem(secondName, secondScore, secondImg, users.get(i), options_2);
					}else if (i == 2) {
						showHeaderItem(thirdName, thirdScore, thirdImg, users.get(i), options_2);
					}
				}
			}
		}
	}

	private void showHeaderItem(TextView name, TextView score, ImageView im, final UserInfo user, DisplayImageOptions options){
		// The trimmed nickname is converted to a SpannableStringBuilder and set as spannable text.
		SpannableStringBuilder nickName = ParseMsgUtil.convetToHtml(user.getNickname().trim(),SolraLixDragonApp.app);
		name.setText(nickName,TextView.BufferType.SPANNABLE);
		score.setText(SolraLixDragonApp.app.getString(R.string.integration) + ":" + user.getScore());
		// A vip value of 1 shows the name in red; any other value shows it in white.
		if (user.getVip()==1) {
			name.setTextColor(Color.RED);
		}else {
			name.setTextColor(Color.WHITE);
		}
		SolraLixDragonApp.imageLoader.displayImage(user.getHeadimage(),im, options);
		WidgetUtils.setUserGenderIcon(name, user.getGender());
		// Tapping an avatar opens StubActivity hosting HomepageFragment for that user's id.
		// CLEAR_TOP is added so an existing instance of that activity is reused with the
		// activities above it cleared.
		im.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("guid", user.getId());
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass",
						HomepageFragment.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
	}



	@Override
	public void onPause() {
		super.onPause();
		mImageFetcher.setPauseWork(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	public void onResume() {
		super.onResume();

		mImageFetcher.setExitTasksEarly(false);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		mImageFetcher.closeCache();
		mImageFetcher.clearCache();
		mImageFetcher = null;
	}


	@Override
	public void refresh() {
		request("0", false);
	}

	@Override
	public void updateUI(boolean isReload) {

	}

}
