/*
 * Shows a sign-in ranking as a paged list of users, stopping after 90 entries. The first
 * GetSignRankTask starts in onCreate; later ones start when scrolling stops on the last row. Every
 * callback goes through showData, which appends to the shared visitors list and refreshes the
 * adapter. It then either removes the loading footer or, if the list is still empty, changes the
 * footer text. Tapping a non-footer row opens HomepageFragment inside StubActivity for that user.
 */
package com.solralix.gd.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.StubActivity;
import com.solralix.gd.adapter.VisitorListAdapter;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.http.task.GetSignRankTask;

import java.util.ArrayList;
import java.util.List;

public class SignRankFragment extends UserListFragment {

	private ListView vistorList;
	/**
	 * Shared with the adapter. Its size is the offset passed to the next page request.
	 */
	private List<UserInfo> visitors = new ArrayList<UserInfo>();
	View footerView;

	GetSignRankTask task;

	public static SignRankFragment newInstance() {
		return new SignRankFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// visitors is still empty here, so the first page is requested from offset "0".
		task = new GetSignRankTask(String.valueOf(visitors.size()), false, getActivity(), new GetSignRankTask.SignRankCallback(){

			@Override
			public void getSignRank(ArrayList<UserInfo> list) {
				showData(list);
			}
		});
		task.executeA(null,null);

	}

	private void showData(ArrayList<UserInfo> list){
		// The page is appended before the checks, so visitors.size() already counts it.
		visitors.addAll(list);
		adapter.notifyDataSetChanged();
		if(visitors.size()>0){
			// Once any row exists the footer is removed, and an empty later page also shows a
			// toast. If nothing has loaded at all, the footer stays and only its text changes.
			vistorList.removeFooterView(footerView);
			if(list==null||list.size()==0){
				Toast.makeText(SolraLixDragonApp.app, "没有取到更多记录", Toast.LENGTH_SHORT).show();
			}
		}else{
			TextView footTip = (TextView) footerView.findViewById(R.id.comment_footer_tip);
			footTip.setText("还没有人签到哦!");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.vistor_fragment, null);
		vistorList = (ListView) v.findViewById(R.id.vistor_list);
		vistorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps on the footer row are ignored.
				if(view!=footerView){
					Intent detail = new Intent(getActivity(), StubActivity.class);
					Bundle b = new Bundle();
					b.putString("guid", visitors.get(position).getId());
					detail.putExtra("bundle", b);
					detail.putExtra("fragmentclass", HomepageFragment.class);
					detail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(detail);
				}

			}
		});
		vistorList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_FLING){
					mImageFetcher.setPauseWork(true);
				}else {
					mImageFetcher.setPauseWork(false);
					// load the next page at the list end, up to 90 entries
					if(view.getCount()-1==view.getLastVisiblePosition()&&task.getStatus()!=AsyncTask.Status.RUNNING&&visitors.size()<90){
						task = new GetSignRankTask(String.valueOf(visitors.size()), false, getActivity(), new GetSignRankTask.SignRankCallback(){
							@Override
							public void getSignRank(ArrayList<UserInfo> list) {
								showData(list);
							}
						});
						task.executeA(null,null);
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// The footer is added before setAdapter. It shows a loading tip until showData removes it
		// or replaces the text.
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.foot_view, null);	
		TextView footTip = (TextView) footerView.findViewById(R.id.comment_footer_tip);
		footTip.setText("正在加载签到列表...");

		vistorList.addFooterView(footerView);

		adapter = new VisitorListAdapter(visitors, getActivity(),SolraLixDragonApp.user.getId(),mImageFetcher);
		adapter.setSignList(true);
		vistorList.setAdapter(adapter);

		return v;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
