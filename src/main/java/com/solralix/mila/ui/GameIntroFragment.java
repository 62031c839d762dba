/*
 * Builds a game's detail screen: onCreateView wires a ViewPager of "master" pages with
 * previous/next arrows, attaches an adapter with an empty page list, and starts a GameDetailTask
 * for Constants.cid. When the task returns GameDetailData, update fills the picture, title, name
 * and intro, places a WebViewFragment for the game's rule page in game_intro_container, and splits
 * the masters into pages of three that it appends to the adapter's list. The adapter is attached
 * before the request starts because update writes into it. onDestroy cancels a pending request.
 */
package com.solralix.mila.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.fragments.WebViewFragment;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.task.GameDetailTask;
import com.solralix.snake.entity.GameDetailData;
import com.solralix.snake.entity.UserModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GameIntroFragment extends Fragment {

	private ImageView gameImage;
	private TextView gameName;
	private TextView gameIntro;
	private ViewPager masterPager;
	private ImageView leftArraw;
	private ImageView rightArraw;
	private GameMasterPagerAdapter masterPagerAdapter;
	private TextView title;

	private View masterLayout;

	public static GameIntroFragment newInstance() {
		return new GameIntroFragment(null);
	}

	public GameIntroFragment() {
	}

	public GameIntroFragment(Bundle args) {
	}

	GameDetailTask mTask;

	ArrayList<ArrayList<UserModel>> groupMasters = new ArrayList<ArrayList<UserModel>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.game_intro_fragment, null);
		gameImage = (ImageView) v.findViewById(R.id.game_image);
		title = (TextView) v.findViewById(R.id.content_title);

		masterLayout = v.findViewById(R.id.master_layout);
		masterPager = (ViewPager) v.findViewById(R.id.game_master_pager);
		leftArraw = (ImageView) v.findViewById(R.id.prev_page_master);
		rightArraw = (ImageView) v.findViewById(R.id.next_page_master);

		// Arrow visibility follows the selected page: with 3 pages, selecting 0 hides only the
		// left arrow, selecting 2 hides only the right, and selecting 1 shows both.
		masterPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == 0) {
					leftArraw.setVisibility(View.INVISIBLE);
				} else {
					leftArraw.setVisibility(View.VISIBLE);
				}

				if (arg0 == masterPagerAdapter.getCount() - 1) {
					rightArraw.setVisibility(View.INVISIBLE);
				} else {
					rightArraw.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		leftArraw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ViewPager clamps the index to the page range, so stepping back from page 0, or
				// forward from the last page, stays on the same page.
				masterPager.setCurrentItem(masterPager.getCurrentItem() - 1);
			}
		});

		rightArraw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				masterPager.setCurrentItem(masterPager.getCurrentItem() + 1);
			}
		});

		gameName = (TextView) v.findViewById(R.id.game_name);
		gameIntro = (TextView) v.findViewById(R.id.game_intro);

		// The pager starts empty; update later adds pages into this same list through
		// getGroupMasters.
		masterPagerAdapter = new GameMasterPagerAdapter(getFragmentManager(),
				new ArrayList<ArrayList<UserModel>>());
		masterPager.setAdapter(masterPagerAdapter);
		// Called only after the adapter is attached, since update reads masterPagerAdapter.
		requestGameDetail();
		v.findViewById(R.id.join_game_song).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Every press opens the same fixed page through MiLaUtil, using package
						// name Constants.MILA_PACKAGENAME.
						MiLaUtil.startMiLaActivity(getActivity(), Constants.MILA_PACKAGENAME, "http://m.game.example/m.html?apple=0");
					}
				});
		return v;
	}

	/**
	 * Puts the rule id between a fixed prefix and ".html", so rule id 7 gives a path ending in
	 * "rule/7.html".
	 */
	private String getUrl(int ruleid) {
		return "http://apiv5.service.example/contest/rule/" + ruleid
				+ ".html";
	}

	private void requestGameDetail() {
		// The task is kept in mTask so onDestroy can cancel it; its listener passes the result to
		// update.
		mTask = new GameDetailTask(Constants.cid,
				new GameDetailTask.GameDetailListener() {

					@Override
					public void onPostReuslt(GameDetailData data) {
						update(data);
					}
				});
		mTask.executeA(null, null);
	}

	private void update(GameDetailData data) {
		Picasso.with(SolraLixDragonApp.app)
				.load(MiLaUtil.getPictureUrl(data.getGameModel().getHmid(),
						480, 480, 2, 80, "jpg"))
				.placeholder(R.drawable.loadingimage).into(gameImage);
		title.setText(data.getGameModel().getgName());
		gameName.setText(data.getGameModel().getgName());
		gameIntro.setText(data.getGameModel().getIntro());
		// Replaces whatever is in game_intro_container with a web view of this game's rule page.
		addFragment(WebViewFragment.newInstance(getUrl(data.getGameModel()
				.getRuidId())));
		ArrayList<UserModel> masters = data.getMasters();
		ArrayList<ArrayList<UserModel>> groupMasters = new ArrayList<ArrayList<UserModel>>();
		// A page is added only when a fourth master arrives. With 7 masters the loop adds [0..2]
		// at i=3 and [3..5] at i=6, and the check after the loop adds [6]. With 6 masters the loop
		// adds only the first page, and the check adds the second.
		ArrayList<UserModel> temp = new ArrayList<UserModel>();
		if (masters != null && masters.size() > 0) {
			// Split the masters into pages of three
			for (int i = 0; i < masters.size(); i++) {
				if (temp.size() == 3) {
					groupMasters.add(temp);
					temp = new ArrayList<UserModel>();
				}
				temp.add(masters.get(i));
			}
			if (temp != null && temp.size() > 0) {
				groupMasters.add(temp);
			}
			// The pages are appended to the list the adapter reads, and notifyDataSetChanged makes
			// the pager rebuild its pages from it.
			masterPagerAdapter.getGroupMasters().addAll(groupMasters);
			masterPagerAdapter.notifyDataSetChanged();
			masterLayout.setVisibility(View.VISIBLE);
			// The right arrow is shown only when a second page exists. The left arrow is left to
			// onPageSelected.
			if (groupMasters.size() > 1) {
				rightArraw.setVisibility(View.VISIBLE);
			}
		} else {
			// With a null or empty master list, the whole master section is removed from the
			// layout.
			masterLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the popanim_in enter animation and no_anim exit animation, with an empty tag.
	 * commitAllowingStateLoss does not throw if the state is already saved, but the change can
	 * then be lost on restore.
	 */
	private void addFragment(Fragment f) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setCustomAnimations(R.anim.popanim_in, R.anim.no_anim);
		transaction.replace(R.id.game_intro_container, f, "");
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the request, if any, and drops the reference so update is not asked for again
		// through this task.
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
	}
}
