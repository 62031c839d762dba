/*
 * Shows the comments for one media item inside a PhotoCommentActivity and loads them page by page
 * from the server. onCreateView hands the input and list views to the host activity, builds the
 * expandable adapter and starts the first GetCommentTask at offset 0. Scrolling that comes to rest
 * on the last row starts another task, with the offset set to how many group-1 comments the
 * adapter holds. Each finished task merges its two lists into allComments, passes them to the
 * adapter and gives group 1 to commentListener, which sets the activity total that the paging
 * check compares against.
 */
package com.solralix.gd.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.solralix.gd.PhotoCommentActivity;
import com.solralix.gd.R;
import com.solralix.gd.adapter.ExpandableCommentAdapter;
import com.solralix.gd.emoji.InputViewUtil;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Comment;
import com.solralix.gd.entity.CommentDate;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.DialogMag;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Must be attached to a PhotoCommentActivity, because most methods cast getActivity() to it and
 * read or write its fields.
 */
public class PhotoCommentFrag extends Fragment implements AbsListView.OnScrollListener {
	private View footer;
	PullToRefreshListView pullToRefreshListView;
	ListView commentList;
	private ExpandableListView myExpandableListView;
	View view;
	boolean commentVoice = true;
	protected ImageFetcher mImageFetcher;
	XFile mediaData;
	Button commentChoice;
	Button comment;
	EditText commentText;
	/**
	 * Holds every page merged so far; it starts empty, so the first non-null result is used as it
	 * is and later results are appended list by list.
	 */
	private ArrayList<ArrayList<Comment>> allComments = new ArrayList<ArrayList<Comment>>();
	public static PhotoCommentFrag newInstance(XFile mediaData, ImageFetcher mImageFetcher) {
		PhotoCommentFrag f = new PhotoCommentFrag();
		// Kept in the arguments, so a fragment the system makes anew still has its picture.
		Bundle args = new Bundle();
		args.putSerializable("mediaData", mediaData);
		f.setArguments(args);
		f.mImageFetcher = mImageFetcher;
		return f;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Holds the latest comment request; onScrollStateChanged checks its status so it does not
	 * start a page while one is running.
	 */
	private AsyncTask task;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The item stored by newInstance; its getMid() names the item in every comment request.
		mediaData = (XFile) getArguments().getSerializable("mediaData");
		// Inflated with no parent; the views found in it are set on the activity's fields before
		// the activity's initCommentButton, initSend and initClean are called.
		view = inflater.inflate(R.layout.photo_comment_frag, null);
		((PhotoCommentActivity)getActivity()).vu = (ImageView) view.findViewById(R.id.vu);
		((PhotoCommentActivity)getActivity()).micStatus = view.findViewById(R.id.mic_status);
		((PhotoCommentActivity)getActivity()).timeLeft = (TextView) view.findViewById(R.id.time_left);
		((PhotoCommentActivity)getActivity()).clearView = view.findViewById(R.id.clear);
		((PhotoCommentActivity)getActivity()).selectedView = view.findViewById(R.id.recommend);
		((PhotoCommentActivity)getActivity()).showSelected = (TextView) view.findViewById(R.id.show_selected);
		((PhotoCommentActivity)getActivity()).comment = (ImageButton) view.findViewById(R.id.comment);
		((PhotoCommentActivity)getActivity()).commentText = (EditText) view.findViewById(R.id.comment_text);
		((PhotoCommentActivity)getActivity()).sendButton = (TextView) view.findViewById(R.id.send);
		((PhotoCommentActivity)getActivity()).initCommentButton(1);
		((PhotoCommentActivity)getActivity()).commentType = 0;
		((PhotoCommentActivity)getActivity()).initSend();
		((PhotoCommentActivity)getActivity()).initClean();
		myExpandableListView = (ExpandableListView) view.findViewById(R.id.comment_list);
		((PhotoCommentActivity)getActivity()).eCommentList = myExpandableListView;
		// The footer is added before setAdapter and also passed to the adapter; commentListener
		// removes it once a page reports a non-zero total.
		footer = LayoutInflater.from(getActivity()).inflate(R.layout.foot_view, null);
		((PhotoCommentActivity)getActivity()).footer = footer;
		((PhotoCommentActivity)getActivity()).eCommentList.addFooterView(((PhotoCommentActivity)getActivity()).footer);
		((PhotoCommentActivity)getActivity()).eCommentAdapter = new ExpandableCommentAdapter(getActivity(), ((PhotoCommentActivity)getActivity()).fillCommentData(), "content", false,
				mImageFetcher, ((PhotoCommentActivity)getActivity()).selectedView, mediaData, myExpandableListView, footer);
		((PhotoCommentActivity)getActivity()).eCommentList.setAdapter(((PhotoCommentActivity)getActivity()).eCommentAdapter);
		((PhotoCommentActivity)getActivity()).eCommentList.setOnScrollListener(this);
		((PhotoCommentActivity)getActivity()).eCommentList.setItemsCanFocus(false);
		((PhotoCommentActivity)getActivity()).eCommentList.expandGroup(0);
		((PhotoCommentActivity)getActivity()).eCommentList.expandGroup(1);
		setOnCommentItemClickListener();
		// The first page starts at offset 0.
		task = new GetCommentTask(getActivity(), mediaData.getMid(), "0", commentListener).executeA((String) null, null);
		InputViewUtil.initInputView(getActivity(), view.findViewById(R.id.comment_layout), getFragmentManager());
		return view;
	}


	/**
	 * Required by OnScrollListener; paging reacts only to changes of scroll state.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// load the next page once the list rests at its last item and more comments remain
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// The null checks guard the chained reads; the total on the right comes from the
			// activity, and commentListener sets it from each page.
			if (view.getLastVisiblePosition() == view.getCount() - 1 && 
					((PhotoCommentActivity)getActivity()).eCommentAdapter != null && 
					((PhotoCommentActivity)getActivity()).eCommentAdapter.getDatas().get(1) != null && 
					((CommentDate)((PhotoCommentActivity)getActivity()).eCommentAdapter.getDatas().get(1)).getComments() != null && 
					((CommentDate)((PhotoCommentActivity)getActivity()).eCommentAdapter.getDatas().get(1)).getComments().size() < ((PhotoCommentActivity)getActivity()).getComments().getTotal()) {
				if(task.getStatus() != android.os.AsyncTask.Status.RUNNING) {
					// Example: with 20 comments in group 1 and an activity total of 45, 20 < 45
					// holds, so this task asks from start "20".
					task = new GetCommentTask(getActivity(), mediaData.getMid(), 
							 ((CommentDate)((PhotoCommentActivity)getActivity()).eCommentAdapter.getDatas().get(1)).getComments().size() + "", commentListener).executeA((String) null, null);
				}
			}
		}
	}

	/**
	 * Runs one page request off the main thread and merges the reply into the fragment's
	 * allComments, which is shared by every task instance.
	 */
	public class GetCommentTask extends com.solralix.gd.http.AsyncTask<String, String, ArrayList<ArrayList<Comment>>> {
		private String mid;
		Context context;
		String start;
		GetCommentListener listener;
		public GetCommentTask(Context context, String mid, String start, GetCommentListener listener) {
			this.mid = mid;
			this.context = context;
			this.start = start;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<ArrayList<Comment>> doInBackground(String... params) {
			// Only id and start change between requests; size asks for 20 comments per page.
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://apiv3.appsite.example/comment/gethot.json";
			paras.put("type", "0");
			paras.put("ctype", "-1");
			paras.put("id", mid);
			paras.put("start", start);
			paras.put("size", "20");
			paras.put("mtfs", "400-300");
			paras.put("appid", Constants.PID);
			paras.put("pmtfs", "300-0");
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), false);
			// The rest of the task reads index 0 and index 1 of this parsed list of lists.
			return Comment.fromJSON_new(json);
		}

		@Override
		protected void onPostExecute(ArrayList<ArrayList<Comment>> result) {
			super.onPostExecute(result);
			if (result != null) {
				// Later pages extend both existing lists in place.
				if(allComments.size() > 0) {
					allComments.get(0).addAll(result.get(0));
					allComments.get(1).addAll(result.get(1));
				}else{
					allComments = result;
				}
				// If the fragment is detached or the adapter is missing, only allComments changes,
				// and the listener is not called.
				if(getActivity() != null && ((PhotoCommentActivity)getActivity()).eCommentAdapter != null) {
					((PhotoCommentActivity)getActivity()).eCommentAdapter.setSrcData(allComments);
					listener.onGetComment(result.get(1));
				}

				
			} else {
				// A null result shows an error dialog, and the paging state stays as it was.
				DialogMag.buildOKButtonDialog(context, context.getString(R.string.error), context.getString(R.string.error));
			}
		}
	}
	public interface GetCommentListener {
		public void onGetComment(ArrayList<Comment> comments);
	}
	GetCommentListener commentListener = new GetCommentListener() {

		@Override
		public void onGetComment(ArrayList<Comment> comments) {
			// A zero total leaves the footer, the activity total and the activity list as they
			// are; otherwise the footer is removed and the page is appended to the activity list,
			// whose total limits further paging.
			if (comments.getTotal() != 0) {
				((PhotoCommentActivity)getActivity()).eCommentList.removeFooterView(((PhotoCommentActivity)getActivity()).footer);
				((PhotoCommentActivity)getActivity()).getComments().setTotal(comments.getTotal());
				((PhotoCommentActivity)getActivity()).getComments().addAll(comments);
			}
		}
	};
	public void setOnCommentItemClickListener() {
		((PhotoCommentActivity)getActivity()).eCommentList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the tap, so the groups expanded in onCreateView do not
				// collapse when tapped.
				return true;
			}
		});
		((PhotoCommentActivity)getActivity()).eCommentList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
				((PhotoCommentActivity)getActivity()).showCommentPopupWindow(view, groupPosition, childPosition);
				// Returning false lets the list's own child-click handling run after the popup is
				// shown.
				return false;
			}
		});
	}
}
