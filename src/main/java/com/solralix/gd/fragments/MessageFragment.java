/*
 * Shows the user's notices in a pull-to-refresh list and hands its comment-input views to the
 * host. The host must be a MessageActivity, since every use of getActivity here is cast to it.
 * startRequest fetches notices through GetNoticeTask, replacing the list on refresh or appending
 * when the user rests at the bottom, with the last notice's id as the cursor. One receiver removes
 * a notice named by an invite or apply broadcast. The other posts a sticker comment through the
 * activity while the fragment is resumed.
 */
package com.solralix.gd.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.MessageActivity;
import com.solralix.gd.NotifyBroadcastReceiver;
import com.solralix.gd.R;
import com.solralix.gd.VoiceBaseActivity;
import com.solralix.gd.adapter.MessageAdapter;
import com.solralix.gd.emoji.MotionItem;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Comment;
import com.solralix.gd.entity.Notice;
import com.solralix.gd.http.task.GetNoticeTask;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class MessageFragment extends Fragment implements AbsListView.OnScrollListener{
	/**
	 * The list the adapter is built with; the scroll handler reads its last element for the paging
	 * cursor.
	 */
	private List<Notice> notices = new ArrayList<Notice>();
	ListView messageList;
	private MessageAdapter msgAdapter;
	private GetNoticeTask noticeTask;
	View selectedView ;
	public View commentLayout;
	PullToRefreshListView pullToRefreshListView;
	View view;
	ArrayList<Comment> comments = new ArrayList<Comment>();
	boolean commentVoice = true;
	EditText commentText;
	Button comment;
	Button commentChoice;
	public static MessageFragment newInstance(){
		return new MessageFragment();
	}
	
	/**
	 * Builds a sticker comment from the sent MotionItem. It takes the comment type, target id and
	 * selected ids from the activity and runs the activity's AddCommentTask.
	 */
	BroadcastReceiver sendMotionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			MotionItem item = (MotionItem) intent.getSerializableExtra("motionitem");
			((MessageActivity)getActivity()).new AddCommentTask(SolraLixDragonApp.app,
					((MessageActivity)getActivity()).commentType, VoiceBaseActivity.commentMid, 
					item.getAdid(), (((MessageActivity)getActivity()).getSelectedIds()).toString(), Comment.CTYPE_STICKER, "").executeA(null,null);
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		// Registered on resume and removed on pause, so stickers are only sent while this fragment
		// is in the foreground.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(sendMotionReceiver, new IntentFilter("com.solralix.action.motion.send"));
				
	}
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(sendMotionReceiver);
		
	}
	/**
	 * Removes from the adapter the first notice whose id matches the broadcast notice; an intent
	 * without a notice extra is ignored.
	 */
	private BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Notice n = (Notice)intent.getSerializableExtra("notice");
			if(n!=null){
				List<Notice> notices = msgAdapter.getNotices();
				for (Notice notice : notices) {
					if(notice.getId().equals(n.getId())){
						// The break right after the removal is required, because advancing the
						// for-each iterator after a removal throws
						// ConcurrentModificationException.
						notices.remove(notice);
						msgAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	};
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// One unregister call removes the receiver for both filters registered in onCreateView.
		getActivity().unregisterReceiver(notifyReceiver);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message_fragment, null);
		 selectedView = view.findViewById(R.id.recommend);
		commentLayout = view.findViewById(R.id.comment_layout);
		pullToRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.message_listview);
		pullToRefreshListView.setLoadingViewBackgroundColor(0xffeeeeee);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A refresh reloads from "0" and drops the cached lists under keys 11 and
						// 77 in NotifyBroadcastReceiver.noticesMap. It then sends a global
						// "new_string" broadcast.
						startRequest("0", GetNoticeTask.PULL);
						java.util.ArrayList<Notice>notices = NotifyBroadcastReceiver.noticesMap.get(11);
						if(notices!=null)
							NotifyBroadcastReceiver.noticesMap.remove(11);
						java.util.ArrayList<Notice> notices1 = NotifyBroadcastReceiver.noticesMap.get(77);
						if(notices1!=null)
							NotifyBroadcastReceiver.noticesMap.remove(77);
						Intent intent = new Intent("new_string");
						SolraLixDragonApp.app.sendBroadcast(intent);
					}
				});

		msgAdapter = new MessageAdapter(getActivity(), notices, selectedView, commentLayout);

		messageList = pullToRefreshListView.getRefreshableView();
		messageList.setClickable(true);
		messageList.setAdapter(msgAdapter);
		messageList.setOnScrollListener(this);
		
		((MessageActivity)getActivity()).comments = comments;
		((MessageActivity)getActivity()).msgAdapter = msgAdapter;
		((MessageActivity)getActivity()).vu = (ImageView) view.findViewById(R.id.vu);
		((MessageActivity)getActivity()).micStatus = view.findViewById(R.id.mic_status);
		((MessageActivity)getActivity()).timeLeft = (TextView) view.findViewById(R.id.time_left);
		((MessageActivity)getActivity()).clearView = view.findViewById(R.id.clear);
		((MessageActivity)getActivity()).selectedView = selectedView;
		((MessageActivity)getActivity()).showSelected = (TextView)view.findViewById(R.id.show_selected);
		((MessageActivity)getActivity()).comment = (ImageButton)view.findViewById(R.id.comment);
		((MessageActivity)getActivity()).commentText = (EditText)view.findViewById(R.id.comment_text);
		((MessageActivity)getActivity()).sendButton = (TextView) view.findViewById(R.id.send);
		((MessageActivity)getActivity()).initCommentButton(1);
		((MessageActivity)getActivity()).initSend();
		((MessageActivity)getActivity()).initClean();
		// The first page is requested as a refresh, so the adapter is cleared before it is filled.
		startRequest("0", GetNoticeTask.PULL);
		view.findViewById(R.id.comment_layout).setVisibility(View.GONE);
		// Registered on the activity rather than through LocalBroadcastManager, so it receives
		// app-wide broadcasts for both actions.
		getActivity().registerReceiver(notifyReceiver, new IntentFilter("com.solralix.action.invited"));
		getActivity().registerReceiver(notifyReceiver, new IntentFilter("com.solralix.action.apply"));
		return view;
	}
	/**
	 * id is the cursor ("0" for the start) and tag picks replace or append in the callback; every
	 * request also hides the comment layout and selected view.
	 */
	private void startRequest(String id,final int tag) {
		noticeTask = new GetNoticeTask(new GetNoticeTask.GetNoticesCallback() {

			@Override
			public void postNotices(List<Notice> notices,int re_tag) {
				// a refresh (tag 0) replaces the list, otherwise the results are appended
				if (re_tag == GetNoticeTask.PULL)
					msgAdapter.clearNotices();
				msgAdapter.addData(notices);
				msgAdapter.notifyDataSetChanged();
				// The refresh indicator is closed after either kind of load.
				if (pullToRefreshListView != null)
					pullToRefreshListView.onRefreshComplete();
			}
		}, tag);
		noticeTask.executeA(id);
		if(commentLayout!=null&&selectedView!=null)
		{
			commentLayout.setVisibility(View.GONE);
			selectedView.setVisibility(View.GONE);
			
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the adapter's own work and cancels a still-running notice request, so its callback
		// doesn't run after the fragment is destroyed.
		if(msgAdapter!=null)
			msgAdapter.stopTask();
		if (noticeTask != null&&noticeTask.getStatus() == AsyncTask.Status.RUNNING) {
			noticeTask.cancel(true);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Loads the next page only when the list rests with its last row visible, the adapter
			// is non-empty and no request is running. For example, with 20 notices the id of
			// notices.get(19) is sent with PUSH and the results are appended.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if (msgAdapter != null
						&& msgAdapter.getNotices().size() > 0
						&& noticeTask.getStatus() != AsyncTask.Status.RUNNING)
					startRequest(
							String.valueOf(notices.get(notices.size() - 1)
									.getId()), GetNoticeTask.PUSH);
			}
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
