/*
 * Hosts a three-tab screen. The top_100, join_game_song and game_intro views each swap a different
 * fragment into mila_container and restyle the three tabs. currentFragmentPositon records the
 * active tab (1, 2 or 3), so tapping the active tab does nothing. The view starts on
 * GameTop100Fragment. Tapping mila_title starts StubActivity with GameIntroFragment as the
 * fragment class.
 */
package com.solralix.mila.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solralix.gd.R;
import com.solralix.gd.StubActivity;

public class MiLaForwardFragment extends Fragment{

	TextView mTop100Rank;
	TextView mJoinGameSongs;
	TextView mGameIntro;
	
	public static MiLaForwardFragment newInstance(){
		return new MiLaForwardFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.game_detail_activity, null);
		mTop100Rank = (TextView) view.findViewById(R.id.top_100);
		mJoinGameSongs = (TextView) view.findViewById(R.id.join_game_song);
		mGameIntro = (TextView) view.findViewById(R.id.game_intro);
		
		// Reset to 1 whenever the view is built, to match the fragment that initFragment adds
		// next.
		currentFragmentPositon = 1;
		initFragment(GameTop100Fragment.newInstance());
		
		mTop100Rank.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With tab 1 already active, tapping it again skips the switch, and the current
				// fragment stays.
				if(currentFragmentPositon != 1){
					switchFragment(GameTop100Fragment.newInstance());
					// The active tab gets white text and the tab_on background; the others get
					// 0xff242424 text and tab_close.
					mTop100Rank.setTextColor(Color.WHITE);
					mJoinGameSongs.setTextColor(0xff242424);
					mGameIntro.setTextColor(0xff242424);
					mTop100Rank.setBackgroundResource(R.drawable.game_detail_tab_on);
					mJoinGameSongs.setBackgroundResource(R.drawable.game_detail_tab_close);
					mGameIntro.setBackgroundResource(R.drawable.game_detail_tab_close);
					currentFragmentPositon = 1;
				}
				
			}
		});
		
		mJoinGameSongs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(currentFragmentPositon != 2){
					switchFragment(MiLaSongRankFragment.newInstance());
					mTop100Rank.setTextColor(0xff242424);
					mJoinGameSongs.setTextColor(Color.WHITE);
					mGameIntro.setTextColor(0xff242424);
					mTop100Rank.setBackgroundResource(R.drawable.game_detail_tab_close);
					mJoinGameSongs.setBackgroundResource(R.drawable.game_detail_tab_on);
					mGameIntro.setBackgroundResource(R.drawable.game_detail_tab_close);
					currentFragmentPositon = 2;
				}
			}
		});
		
		mGameIntro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(currentFragmentPositon != 3){
					// The game_intro tab shows SingersRankFragment.
					switchFragment(SingersRankFragment.newInstance());
					mTop100Rank.setTextColor(0xff242424);
					mJoinGameSongs.setTextColor(0xff242424);
					mGameIntro.setTextColor(Color.WHITE);
					mTop100Rank.setBackgroundResource(R.drawable.game_detail_tab_close);
					mJoinGameSongs.setBackgroundResource(R.drawable.game_detail_tab_close);
					mGameIntro.setBackgroundResource(R.drawable.game_detail_tab_on);
					currentFragmentPositon = 3;
				}
			}
		});
		view.findViewById(R.id.mila_title).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes an empty Bundle under "bundle" and the GameIntroFragment class under
				// "fragmentclass".
				Intent intent = new Intent(getActivity(),  StubActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", GameIntroFragment.class);
				startActivity(intent);
				
			}
		});
		return view;
	}
	
	/**
	 * Removes whatever fragment already sits in mila_container and adds the new one in the same
	 * transaction, so two fragments never share the container.
	 */
	public void initFragment(Fragment fragment){
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		Fragment current = fm.findFragmentById(R.id.mila_container);
		if(current != null){
			transaction.remove(current);
		}
		transaction.add(R.id.mila_container, fragment);
		transaction.commitAllowingStateLoss();
	}
	/**
	 * replace swaps the container's fragment in one step. commitAllowingStateLoss lets a tab tap
	 * commit even after the state is saved.
	 */
	public void switchFragment(Fragment fragment){
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.mila_container, fragment);
		transaction.commitAllowingStateLoss();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 1 = GameTop100Fragment, 2 = MiLaSongRankFragment, 3 = SingersRankFragment.
	 */
	private int currentFragmentPositon = 1;
}
