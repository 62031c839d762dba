/*
 * Lists score-earning tasks and whether each has been claimed. GotScoresTask fetches them when the
 * view is created and again whenever a local broadcast with UPDATE_ACTION arrives. Each fetch
 * replaces scores, sorts it and refreshes ScoreAdapter. Unclaimed rows are clickable and open the
 * screen where that task can be done: the user info screen for profile tasks, or the albums screen
 * for album creation.
 */
package com.solralix.gd.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.UserAlbumsActivity;
import com.solralix.gd.UserInfoActivity;
import com.solralix.gd.data.AddScore;
import com.solralix.gd.http.task.GotScoresTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HasGetScoreFragment extends Fragment {
	ListView mListView;
	GotScoresTask mGotScoresTask;
	private ScoreAdapter mAdapter;
	private ArrayList<AddScore> scores = new ArrayList<AddScore>();
	/**
	 * Action that triggers a refetch; it only reaches receivers registered through
	 * LocalBroadcastManager, as the one below is.
	 */
	public static final String UPDATE_ACTION = "com.solralix.update.scoreaction";
	/**
	 * Registered in onCreate and removed in onDestroy, both through the LocalBroadcastManager of
	 * the application context.
	 */
	BroadcastReceiver reveiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			getScoresRequest();
		}
	};
	/**
	 * The bundle is ignored; the no-argument constructor is the one the framework uses when it
	 * recreates the fragment.
	 */
	public HasGetScoreFragment(Bundle bundle){}
	public HasGetScoreFragment(){}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(reveiver, new IntentFilter(UPDATE_ACTION));
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(reveiver);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.has_get_score_fragment, null);
		mListView = (ListView) view.findViewById(R.id.score_list);
		mAdapter = new ScoreAdapter();
		mListView.setAdapter(mAdapter);
		
		getScoresRequest();
		
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Each call builds a new task, and its result replaces the whole list rather than appending,
	 * so repeated refreshes don't duplicate rows.
	 */
	private void getScoresRequest() {
		mGotScoresTask = new GotScoresTask(getActivity(), new GotScoresTask.GetScoreListener(){

			@Override
			public void getScores(ArrayList<AddScore> s) {
					scores.clear();
					scores.addAll(s);
					// The comparator reports an entry with a negative got value as smaller and
					// treats every other pair as equal.
					Collections.sort(scores, new Comparator<AddScore>() {

						@Override
						public int compare(AddScore lhs, AddScore rhs) {
							if(lhs.getGot()<0)
								return -1;
							return 0;
						
						}
						
					});
					mAdapter.notifyDataSetChanged();
				
			}
			
			
		});
		
		mGotScoresTask.executeA(null,null);
	}
	
	class ScoreAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return scores.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the AddScore; rows read scores directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A row is inflated only when no recycled view is offered; its two TextViews are
			// looked up once and kept in a Holder set as the row's tag.
			if(null == convertView){
				convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.get_score_item, null);
				holder = new Holder();
				holder.textIntr = (TextView) convertView.findViewById(R.id.score_text);
				holder.textScore = (TextView) convertView.findViewById(R.id.score_value);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			holder.textIntr.setText(scores.get(position).getScoreIntro());
			final AddScore score = scores.get(position);
			// A got value above zero means claimed: grey and not clickable. The listener is
			// cleared because a recycled row may still carry one from an unclaimed item. Zero and
			// negative got values both take the clickable branch.
			if(score.getGot()>0){
				convertView.setOnClickListener(null);
				holder.textScore.setText(("已获取")+"\n "+ scores.get(position).getScore()+("分"));
				holder.textScore.setBackgroundColor(0xff828282);
			}else{
				holder.textScore.setText("\n+"+ scores.get(position).getScore()+("分"));
				holder.textScore.setBackgroundColor(0xffff0000);
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The three profile tasks open UserInfoActivity, album creation opens
						// UserAlbumsActivity, and any other type does nothing.
						switch (score.getType()) {
						case AddScore.UPDATE_HEADFACE_SCORE:
							startUserActivity();
							break;
						case AddScore.UPDATE_INFO_SCORE:
							startUserActivity();
							break;
						case AddScore.UPDATE_BG_SCORE:
							startUserActivity();
							break;
						case AddScore.CREATE_ALBUMS:
							Intent intent = new Intent(getActivity(),UserAlbumsActivity.class);
							startActivity(intent);
							break;
						default:
							break;
						}
							
					}
				});
			}
			return convertView;
		}
		
	}
	/**
	 * Cached child views of one row, stored as that row's tag.
	 */
	class Holder{
		TextView textIntr;
		TextView textScore;
	}
	private void startUserActivity(){
		Intent rIntent = new Intent(getActivity(), UserInfoActivity.class);
		startActivity(rIntent);
	}
}
