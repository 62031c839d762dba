/*
 * Shows a paged, pull-to-refresh list of comments for the current user, fetched from the server 20
 * at a time. onCreateView builds the adapter around the shared comments list and hands that list,
 * the adapter and the input widgets to the hosting MessageActivity. It then starts a first load at
 * offset 0. A pull-to-refresh replaces the list through commentListener, and scrolling to the end
 * while fewer than the total are held appends the next page through moreCommentListener. Three
 * broadcast receivers live from onCreateView to onDestroyView and adjust comment or like counts on
 * matching media items in place.
 */
package com.solralix.gd.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.solralix.gd.ContentActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.MessageActivity;
import com.solralix.gd.R;
import com.solralix.gd.adapter.CommentAdapter;
import com.solralix.gd.emoji.InputViewUtil;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Comment;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.DialogMag;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;

import org.json.JSONObject;

public class CommentMegFragment extends Fragment implements AbsListView.OnScrollListener{

	/**
	 * Custom list that carries a server-reported total separate from its size; the paging check
	 * compares the two. The same instance is given to the adapter and to MessageActivity, so it is
	 * only ever mutated in place, never reassigned.
	 */
	ArrayList<Comment> comments = new ArrayList<Comment>();
	
	CommentAdapter commentAdapter;
	
	View view;
	EditText commentText;
	
	Button comment;
	
	PullToRefreshListView pullToRefreshListView;
	
	ListView commentList;
	
	/**
	 * Latest fetch task; onScrollStateChanged reads its status so a second page request is not
	 * started while one is still running.
	 */
	GetMyMessageTask myMessageTask;
	
	View commentLayout, selectedView;
	
	Button commentChoice;
	
	boolean commentVoice = true;
	
	public static CommentMegFragment newInstance(Bundle arguments){
		CommentMegFragment fragment = new CommentMegFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.comment_mesg_frag, null);
		selectedView = view.findViewById(R.id.recommend);
		commentLayout = view.findViewById(R.id.comment_layout);
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.message_listview);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				myMessageTask = new GetMyMessageTask(getActivity(), commentListener);
				// Reloads from offset 0 and routes the result to commentListener, which replaces
				// the whole list.
				myMessageTask.executeA(new Integer[]{0,null});
				
			}
		});
		commentAdapter = new CommentAdapter(getActivity(), comments, "message",false,SolraLixDragonApp.imageLoader, selectedView, commentLayout);
		commentList = pullToRefreshListView.getRefreshableView();
		commentList.setClickable(true);
		commentList.setAdapter(commentAdapter);
		commentList.setOnScrollListener(this);
		((MessageActivity)getActivity()).comments = comments;
		((MessageActivity)getActivity()).commentAdapter = commentAdapter;
		
		((MessageActivity)getActivity()).vu = (ImageView) view.findViewById(R.id.vu);
		((MessageActivity)getActivity()).micStatus = view.findViewById(R.id.mic_status);
		((MessageActivity)getActivity()).timeLeft = (TextView) view.findViewById(R.id.time_left);
		((MessageActivity)getActivity()).clearView = view.findViewById(R.id.clear);
		((MessageActivity)getActivity()).selectedView = selectedView;
		((MessageActivity)getActivity()).showSelected = (TextView) view.findViewById(R.id.show_selected);
		((MessageActivity)getActivity()).comment = (ImageButton) view.findViewById(R.id.comment);
		((MessageActivity)getActivity()).commentText = (EditText) view.findViewById(R.id.comment_text);
		((MessageActivity)getActivity()).sendButton = (TextView) view.findViewById(R.id.send);
		((MessageActivity)getActivity()).initCommentButton(1);
		((MessageActivity)getActivity()).initSend();
		((MessageActivity)getActivity()).initClean();
		myMessageTask = new GetMyMessageTask(getActivity(), commentListener);
		myMessageTask.executeA(new Integer[]{0,null});
		// Each registration here is matched by an unregister in onDestroyView, so every recreation
		// of the view registers each receiver exactly once.
		getActivity().registerReceiver(receiver, new IntentFilter("photo_comment_success_string"));
		getActivity().registerReceiver(likeReceiver, new IntentFilter("photo_like_success_string"));
		getActivity().registerReceiver(delCommentReceiver, new IntentFilter("photo_del_comment_success_string"));
		InputViewUtil.initInputView(getActivity(), view.findViewById(R.id.comment_layout), getFragmentManager());
		return view;
	}
	
	/**
	 * Runs getMyMessage off the UI thread and passes a non-null page to the listener it was built
	 * with; a null page shows an error dialog instead, and the listener is not called.
	 */
	public class GetMyMessageTask extends com.solralix.gd.http.AsyncTask<Integer, Void, ArrayList<Comment>>{
		int start;
		Context context;
		ContentActivity.GetCommentListener listener;
		
		public GetMyMessageTask(Context context, ContentActivity.GetCommentListener listener) {
			this.context = context;
			this.listener = listener;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected ArrayList<Comment> doInBackground(Integer... params) {
			return getMyMessage(params);
		}
		
		@Override
		protected void onPostExecute(ArrayList<Comment> result) {
			super.onPostExecute(result);
			if(result != null){
				listener.onGetComment(result);
			}else {
				DialogMag.buildOKButtonDialog(context, context.getString(R.string.error),context.getString(R.string.error));
			}
		}
		
		/**
		 * Only params[0] is read, as the start offset; the page size is fixed at 20. For example,
		 * with 20 items loaded the next call sends start=20 and size=20. The query map is turned
		 * into a URL by ServerStub.buildURL and the JSON reply is parsed by Comment.fromMeJSON,
		 * whose null return leads to the error dialog.
		 */
		ArrayList<Comment> getMyMessage(Integer[] params){
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://api.example/icomment/commentme.json";
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("type", "0,2");
			// String concatenation means a null first element is sent as the text "null" rather
			// than failing.
			paras.put("start", "" + params[0]);
			paras.put("size", "20");
			paras.put("appid", Constants.PID);
			paras.put("mediamtfs", "300-150|");
			paras.put("mtfs", "400-300");
		    JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras,url),false);
		    return Comment.fromMeJSON(json);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling has stopped, the last row is visible, fewer items are
		// held than the total, and no fetch is running. Example: with 20 of 45 loaded it asks for
		// start=20; at 40 it asks for start=40; at 45 it stops.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			if(view.getLastVisiblePosition() == view.getCount() -1 && comments.size()<comments.getTotal() && myMessageTask.getStatus() != AsyncTask.Status.RUNNING){
				myMessageTask = new GetMyMessageTask(getActivity(), moreCommentListener);
				myMessageTask.executeA(new Integer[]{comments.size(),null});
			}
		}
	}
	
	/**
	 * Adds one to the comment count of the first media comment whose mid matches the broadcast's
	 * "mid", ignoring case. A missing extra gives null, which equalsIgnoreCase never matches, so
	 * nothing changes.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("mid");
			for (Comment comment : comments){
				if(comment.getType() == Comment.TYPE_MEDIA && comment.getPhotoFile().getMid().equalsIgnoreCase(id)){
					comment.getPhotoFile().setCommentCount(comment.getPhotoFile().getCommentCount() + 1);
					break;
				}
			}
		}
	};
	
	@Override
	public void onDestroyView() {
		super.onDestroy();
		getActivity().unregisterReceiver(likeReceiver);
		getActivity().unregisterReceiver(receiver);
		getActivity().unregisterReceiver(delCommentReceiver);
	}
	
	/**
	 * Mirror of the comment receiver: subtracts one from the first matching media item's comment
	 * count.
	 */
	private BroadcastReceiver delCommentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("mid");
			for (Comment comment : comments) {
				if(comment.getType() == Comment.TYPE_MEDIA && comment.getPhotoFile().getMid().equalsIgnoreCase(id)){
					comment.getPhotoFile().setCommentCount(comment.getPhotoFile().getCommentCount() - 1);
					break;
				}
			}
		}
	};
	
	/**
	 * Sets the like count to the broadcast's absolute value rather than adding to it; a missing
	 * "collectCount" extra sets it to 0.
	 */
	private BroadcastReceiver likeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("mid");
			int collectCount = intent.getIntExtra("collectCount", 0);
			for(Comment comment : comments){
				if(comment.getType() == Comment.TYPE_MEDIA && comment.getPhotoFile().getMid().equalsIgnoreCase(id)){
					comment.getPhotoFile().setLikeCount(collectCount);
					break;
				}
			}
		}
	};
	
	/**
	 * Full reload: clears the list, resets the adapter's selection to -1 because old positions no
	 * longer apply, and copies the new total that the paging check uses. The refresh spinner is
	 * stopped only if the list view exists.
	 */
	ContentActivity.GetCommentListener commentListener = new ContentActivity.GetCommentListener() {
		
		@Override
		public void onGetComment(ArrayList<Comment> danyouComments) {
			comments.clear();
			commentAdapter.selected = -1;
			comments.addAll(danyouComments);
			comments.setTotal(danyouComments.getTotal());
			commentAdapter.notifyDataSetChanged();
			if(pullToRefreshListView != null){
				pullToRefreshListView.onRefreshComplete();
			}
		}
	};
	
	/**
	 * Appends a page without touching the total, so the total set by the last full reload still
	 * bounds paging.
	 */
	ContentActivity.GetCommentListener moreCommentListener = new ContentActivity.GetCommentListener() {
		
		@Override
		public void onGetComment(ArrayList<Comment> danyouComments) {
			comments.addAll(danyouComments);
			commentAdapter.notifyDataSetChanged();
			if(pullToRefreshListView != null){
				pullToRefreshListView.onRefreshComplete();
			}
		}
	};


}
