/*
 * Shows one vote as the header of an expandable comment list, lets a registered user pick an
 * option and vote, and then shows per-option results. The vote arrives as the "vote" extra or is
 * fetched by id through GetVoteDetailTask. The shared fields vote and vid tie the header, comment
 * paging and comment posting together. onCreate must read the extras before initParentViews,
 * because the comment id and the first fetch use vid. Comments load in pages as the list is
 * scrolled. Emoji broadcasts and file-send broadcasts each post a new comment.
 */
package com.solralix.gd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.adapter.ExpandableCommentAdapter;
import com.solralix.gd.emoji.InputViewUtil;
import com.solralix.gd.emoji.MotionItem;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Comment;
import com.solralix.gd.entity.CommentDate;
import com.solralix.gd.entity.RPicture;
import com.solralix.gd.entity.Vote;
import com.solralix.gd.entity.VoteDetail;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.http.task.GetVoteDetailTask;
import com.solralix.gd.http.task.VoteTask;
import com.solralix.gd.utils.TimeUtil;
import com.solralix.gd.utils.media.StreamingMediaPlayer;
import com.solralix.mila.ui.MiLaUtil;
import com.solralix.widget.AnimationView;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;

public class VoteDetailActivity extends BaseCommentActivity implements OnScrollListener{

	private GetVoteDetailTask mVoteDetailTask;
	private AsyncTask mTask;
	private Vote vote;
	private View header;
	private LayoutInflater mInfalter;

	private TextView voteTitle,voteEndTime,voteCount,voteBtn,voteContent;
	private ImageView votePic;
	private RadioGroup radioGroup;
	private LinearLayout voteResultLayout,voteLayout;
	/**
	 * A value of -1 makes setValues refetch the vote before building the voting or results area;
	 * other values use the passed vote as is.
	 */
	private int login = 0;
	private long vid = -1;
	boolean[] pause = {false};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
		setRequestedOrientation(getResources().getConfiguration().ORIENTATION_PORTRAIT);
		setContentView(R.layout.vote_detail_activity);
		vote = (Vote)getIntent().getSerializableExtra("vote");
		login = getIntent().getIntExtra("login",0);
		// When a Vote object is passed, its own vid overrides the "id" extra.
		vid = getIntent().getLongExtra("id", -1);
		if (vote != null) {
			vid = vote.getVid();
		}
		if (mInfalter == null) {
			mInfalter = LayoutInflater.from(SolraLixDragonApp.app);
		}
		initParentViews();
	}

	private void initParentViews() {
		isShowNew=true;
		// The long id goes through a string into an int; -1 stays -1, and an id above
		// Integer.MAX_VALUE would throw NumberFormatException.
		commentMid = Integer.valueOf(String.valueOf(vid));
		comment = (ImageButton) findViewById(R.id.comment);
		commentText = (EditText) findViewById(R.id.comment_text);
		sendButton = (TextView) findViewById(R.id.send);
		selectedView = findViewById(R.id.recommend);
		showSelected = (TextView) findViewById(R.id.show_selected);
		clearView = findViewById(R.id.clear);
		initCommentButton(TYPE_COMMENT);
		
		commentType = 229;
		
		initSend();
		initClean();
		micStatus = findViewById(R.id.mic_status);
		timeLeft = (TextView) findViewById(R.id.time_left);
		vu = (ImageView) findViewById(R.id.vu);
		// The header must be inflated before initHeadView, which looks up all its views inside it.
		header = mInfalter.inflate(R.layout.vote_detail_header, null);

		initHeadView();
		eCommentList = (ExpandableListView) findViewById(R.id.comment_list);
		// The header is added before setAdapter, which older list views require.
		eCommentList.addHeaderView(header);
		eCommentList.setHeaderDividersEnabled(false);
		eCommentAdapter = new ExpandableCommentAdapter(this, fillCommentData(), "content", false,selectedView,null);
		eCommentAdapter.setCommentCount(0);
		eCommentList.setAdapter(eCommentAdapter);
		eCommentList.setOnScrollListener(this);
		eCommentList.setItemsCanFocus(true);
		// Group 1 holds the comment list used throughout this class; both groups stay open because
		// group clicks are consumed below.
		eCommentList.expandGroup(0);
		eCommentList.expandGroup(1);
		setOnCommentItemClickListener();
		// The first page starts at offset "0"; mTask is kept so scroll paging can skip a request
		// while one is running.
		mTask = new GetCommentTask(this, "0", commentListener,
				String.valueOf(vid),commentType).executeA(new String[] { null, null });
		InputViewUtil.initInputView(this, findViewById(R.id.comment_layout), getSupportFragmentManager());
	}

	private void initHeadView() {

		voteTitle = (TextView)header.findViewById(R.id.vote_title);
		voteEndTime = (TextView)header.findViewById(R.id.vote_endtime);
		voteCount = (TextView)header.findViewById(R.id.vote_count);
		voteBtn = (TextView)header.findViewById(R.id.vote);
		voteContent = (TextView)header.findViewById(R.id.vote_content);
		votePic = (ImageView)header.findViewById(R.id.vote_pic);
		radioGroup = (RadioGroup)header.findViewById(R.id.vote_list_group);
		voteResultLayout = (LinearLayout)header.findViewById(R.id.vote_result_layout);
		voteLayout = (LinearLayout)header.findViewById(R.id.vote_layout);
		// With a passed vote the header fills at once; otherwise the vote is fetched and setValues
		// runs from the callback.
		if (vote != null) {
			setValues();
		}else {
			request(true);
		}
	}

	private void setValues() {
		voteTitle.setText(vote.getName());
		voteCount.setText(getString(R.string.vote_members_count).replace("$var", String.valueOf(vote.getTotalCount())));
		voteEndTime.setText(getString(R.string.vote_end)+TimeUtil.getTime(vote.getEndTime(), "yyyy-MM-dd"));
		if (!TextUtils.isEmpty(vote.getDescrp())) {
			voteContent.setVisibility(View.VISIBLE);
			voteContent.setText(vote.getDescrp());
		}
		if (vote.getFile() != null) {
			votePic.setVisibility(View.VISIBLE);
			// A missing "300-150" entry or an unparsable mid throws inside this try, so sizing and
			// loading are skipped while the click listener below is still set.
			try {
				RPicture picture = vote.getFile().getMediaInfoHashMap().get("300-150");
				int pHeight = picture.getHeight();
				int pWidth = picture.getWidth();
				int vHeight;
				int vWidth;
				// The box starts at a third of the screen height by the screen width minus 80. On
				// a 1080x1920 screen that is 1000x640. A 300-wide, 600-high picture is taller than
				// wide, so its scale is 600/640 = 0.9375 and the width becomes 320. A 600x300
				// picture scales by 600/1000 = 0.6 to a height of 500. A square picture gets a
				// height of a third of the screen width.
				vHeight = SolraLixDragonApp.screenheight/3;
				vWidth = SolraLixDragonApp.screenwidth-80;
				if (pHeight>pWidth) {
					float postScale = pHeight*1.f/vHeight;	
					vWidth = (int) (pWidth/postScale);
				}else if(pHeight<pWidth) {
					float postScale = pWidth*1.f/vWidth;
					vHeight = (int) (pHeight/postScale);		
				}else {
					vHeight = SolraLixDragonApp.screenwidth/3;
					vWidth = SolraLixDragonApp.screenwidth-80;
				}
				votePic.getLayoutParams().width = vWidth;
				votePic.getLayoutParams().height = vHeight;
				Picasso.with(SolraLixDragonApp.app).load(MiLaUtil.getPictureUrl(Long.parseLong(vote.getFile().getMid()), vWidth, vHeight, 2, 80, "jpg")).into(votePic);
			} catch (Exception e) {
			}
			votePic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ArrayList<XFile> files = new ArrayList<XFile>();
					files.add(vote.getFile());
					Intent intent = new Intent(VoteDetailActivity.this, PictureBrowseActivity.class);
					intent.putExtra("files", files);
					intent.putExtra("index", 0);
					startActivity(intent);
				}
			});
		}
		// With login -1 only the voting area is refreshed from the server; the title, count and
		// picture keep the passed values.
		if (login == -1) {
			request(false);
		}else {
			updateVoteLayout();
		}
	}

	/**
	 * The callback replaces the vote field. updateAll chooses between redrawing the whole header
	 * and only the voting area; a failure just shows a toast.
	 */
	private void request(final boolean updateAll) {
		mVoteDetailTask = new GetVoteDetailTask(vid, new GetVoteDetailTask.GetVoteListener() {

			@Override
			public void onPostVote(Vote vote) {
				VoteDetailActivity.this.vote = vote;
				if (updateAll) {
					setValues();
				}else {
					updateVoteLayout();
				}
			}

			@Override
			public void onError() {
				Toast.makeText(SolraLixDragonApp.app, R.string.get_data_fail,Toast.LENGTH_SHORT).show();
			}
		});
		mVoteDetailTask.executeA(new Void[]{null,null});
	}

	private void updateVoteLayout(){
		// A recorded choice above zero, or a status of 15, shows results; otherwise the radio
		// options and the vote button are shown.
		if (vote.getmVoteId()>0||vote.getStatus()==15) {
			addVoteResultLayout();
		}
		else {
			addVoteLayout();
			voteBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (SolraLixDragonApp.user.getHasRegist()!=0) {
						// Radio ids are the item indexes set in addVoteLayout, so rid indexes
						// getVoteItems directly; -1 means nothing is checked.
						final int rid = radioGroup.getCheckedRadioButtonId();
						if (rid<0) {
							Toast.makeText(SolraLixDragonApp.app, R.string.vote_at_list, Toast.LENGTH_SHORT).show();
						}else {
							final long vdid = vote.getVoteItems().get(rid).getVdid();
							new VoteTask(vote.getVid(), vdid, new VoteTask.VoteListener() {
								
								@Override
								public void voteSuccess() {
									// Counts are bumped locally instead of refetched. setValues
									// then redraws, and a positive vdid now routes
									// updateVoteLayout to the results. The broadcast carries the
									// updated vote to any local listener for that action.
									vote.setmVoteId(vdid);
									long totalCount = vote.getTotalCount();
									totalCount++;
									vote.setTotalCount(totalCount);
									int mvidCount = vote.getVoteItems().get(rid).getCount();
									mvidCount++;
									vote.getVoteItems().get(rid).setCount(mvidCount);
									setValues();
									Intent intent = new Intent("com.solralix.update_vote_action");
									intent.putExtra("vid",vote.getVid());
									intent.putExtra("vote", vote);
									LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
								}
							}).executeA(new Void[]{null,null});
						}
					}
					else {
						// An unregistered user goes through login first, and its callback
						// refetches the whole vote.
						LoginHelper.login(VoteDetailActivity.this, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								request(true);
							}
						});
					}
				}
			});
		}
	}

	private void addVoteLayout(){
		voteLayout.setVisibility(View.VISIBLE);
		voteResultLayout.setVisibility(View.GONE);
		// Clearing first keeps repeated calls from stacking duplicate options.
		radioGroup.removeAllViews();
		for (int i = 0; i < vote.getVoteItems().size(); i++) {
			RadioButton radio = (RadioButton) mInfalter.inflate(R.layout.vote_radio_item, null);
			radio.setText(vote.getVoteItems().get(i).getContent());
			RadioGroup.LayoutParams rlp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			rlp.topMargin = 20;
			rlp.leftMargin = 10;
			// Using the loop index as the view id is what lets the vote click map a checked id
			// back to its item.
			radio.setId(i);
			radioGroup.addView(radio,rlp);
		}
	}

	private void addVoteResultLayout(){
		voteLayout.setVisibility(View.GONE);
		voteResultLayout.setVisibility(View.VISIBLE);
		for (int i = 0; i < vote.getVoteItems().size(); i++) {
			LinearLayout resultItem = (LinearLayout) mInfalter.inflate(R.layout.vote_result_item, null);
			TextView titleView = (TextView)resultItem.findViewById(R.id.vote_result_name);
			AnimationView pb = (AnimationView)resultItem.findViewById(R.id.vote_progress);
			TextView rateView = (TextView)resultItem.findViewById(R.id.vote_progress_text);
			VoteDetail vd = vote.getVoteItems().get(i);
			titleView.setText(vd.getContent());
			// A zero total is special-cased so the share is never computed by dividing by zero.
			if (vote.getTotalCount()==0) {
				pb.updateProgress(0);
				rateView.setText("0%");
			}else {
				// The fraction from 0 to 1 drives the bar, and the text is the percentage rounded
				// half up. For 1 of 3 votes, 0.333 becomes 33.3 and shows "33%"; for 2 of 3 it
				// shows "67%".
				float rate = vd.getCount()*1.f/vote.getTotalCount();
				pb.updateProgress(rate);
				rate = rate*100;
				BigDecimal bd = new BigDecimal(rate);
				bd = bd.setScale(0, BigDecimal.ROUND_HALF_UP);
				rateView.setText(bd.intValue()+"%");
			}
			voteResultLayout.addView(resultItem);
		}
	}

	@Override
	public StringBuffer getSelectedIds() {
		ArrayList<Comment> selected = eCommentAdapter
				.getSelected();
		StringBuffer sb = new StringBuffer();
		for (Comment com : selected) {
			sb.append(com.getCid());
			sb.append(",");
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb;
	}
	@Override
	public void initClean() {
		// Clears every selection in group 1 and the reply target, then empties and hides the
		// selection bar.
		clearView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				for (Comment com : eCommentAdapter
						.getDatas().get(1).getComments()) {
					com.setSelected(false);
				}
				if (currentReComment != null){
					currentReComment.setSelected(false);
				}
				eCommentAdapter.notifyDataSetChanged();
				showSelected.setText("");
				selectedView.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered here and removed in onPause, so motion sends are handled only
		// while this screen is in front; the two calls must stay paired.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(sendMotionReceiver, new IntentFilter("com.solralix.action.motion.send"));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(sendMotionReceiver);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shared player so audio does not outlive the screen, then releases the adapter.
		StreamingMediaPlayer.getInstance().stopPlaying();
		if (eCommentAdapter != null) {
			eCommentAdapter.destory();
		}
	}

	BroadcastReceiver sendMotionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The server receives the motion comment with the selected ids as reply targets. When
			// isShowNew is set, a local copy is put at the top of group 1 at once, addressed to
			// the reply target only if that target is selected and has a user.
			MotionItem item = (MotionItem) intent.getSerializableExtra("motionitem");
			new AddCommentTask(VoteDetailActivity.this, commentType, vote.getVid(), item.getAdid(), getSelectedIds().toString(), 11000, "").executeA(null,null);
			if (isShowNew) { 
				newcomment = new Comment();
				newcomment.setItem(item);
				newcomment.setCtype(11000);
				newcomment.setUser(SolraLixDragonApp.user);
				if (currentReComment != null && currentReComment.getUser() != null && currentReComment.isSelected()) {
					newcomment.toUser = currentReComment.getUser();
				}
				eCommentAdapter.getDatas().get(1).getComments().add(0, newcomment);
				eCommentAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page loads only when scrolling stops on the last row, fewer comments are loaded
		// than the reported total, and no fetch is running. The offset is the number already
		// loaded, so 20 of 45 loaded requests offset "20".
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1
				&& eCommentAdapter != null
				&& eCommentAdapter.getDatas().get(1) != null
				&& eCommentAdapter.getDatas().get(1).getComments() != null
								&& eCommentAdapter.getDatas().get(1).getComments().size() < getComments().getTotal()
				&& mTask.getStatus() != Status.RUNNING) {
			mTask = new GetCommentTask(this,
					eCommentAdapter.getDatas().get(1).getComments().size()+"", commentListener,
					String.valueOf(vote.getVid()),commentType).executeA(new String[] { null, null });
			eCommentAdapter.getDatas();

		}

	}

	@Override
	public void onReceiveSendCast(Intent intent) {
		// Only state 10 posts a comment, using the sent file's mid; a missing state reads as 3 and
		// is ignored.
		int state = intent.getIntExtra("state", 3);
		if (state == 10) {
			XFile file = (XFile) intent.getSerializableExtra("file");
			StringBuffer sb = getSelectedIds();
			new AddCommentTask(VoteDetailActivity.this, commentType, vote.getVid(), "", sb.toString(), 400, String.valueOf(file.getMid())).executeA(null,null);
		}
	}

	@Override
	public void onReceiveStateCast(Intent intent) {
		// Missing extras default to state 2 on the voice view, so they count as playback stopping
		// and clear every comment's played flag.
		int state = intent.getIntExtra("state", 2);
		int viewid = intent.getIntExtra("viewid", R.id.content_voice);
		Log.d("player", "state "+state);
		if (viewid == R.id.content_voice) {
			if (state == 2) {
				for (Comment comment : getComments()) {
					comment.setIsplayed(false);
				}
				eCommentAdapter.notifyDataSetChanged();
			}
		}
	}
	public void changeComHead(){
		// Lowers the stored total and the adapter's selected counter by one each, then refreshes
		// the count shown in the list.
		getComments().setTotal(getComments().getTotal()-1);
		eCommentAdapter.selected = eCommentAdapter.selected - 1;
		eCommentAdapter.setCommentCount(getComments().getTotal());
		eCommentAdapter.notifyDataSetChanged();
	}

	public void setOnCommentItemClickListener() {
		eCommentList.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes group clicks, so the two expanded groups cannot be
				// collapsed.
				return true;
			}
		});
		eCommentList.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				// Child taps open the comment popup for that position and are not consumed.
				showCommentPopupWindow(view, groupPosition, childPosition);
				return false;
			}
		});
	}
}
