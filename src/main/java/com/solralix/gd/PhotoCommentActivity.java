/*
 * Comment screen for one photo, built from the XFile in the "mediaData" extra, whose mid becomes
 * commentMid. The comment list lives in a PhotoCommentFrag placed in R.id.container. Stickers
 * chosen while the activity is resumed arrive as local broadcasts, and audio sends arrive through
 * onReceiveSendCast. Both are posted with AddCommentTask together with the comma-joined ids of the
 * comments selected in the adapter. With isShowNew set, a sticker comment is also inserted at the
 * top of the list straight away, without waiting for the task.
 */
package com.solralix.gd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.emoji.InputViewUtil;
import com.solralix.gd.emoji.MotionItem;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Comment;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.fragments.PhotoCommentFrag;

public class PhotoCommentActivity extends BaseCommentActivity {
	XFile mediaData;
	PhotoCommentFrag photoCommentFrag;
	ImageView back,systemMess,commentBack;
	TextView activityName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, which is a rule of the Android
		// window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.message_list);
		findViewById(R.id.message_tab).setVisibility(View.GONE);
		
		mediaData = (XFile) getIntent().getSerializableExtra("mediaData");
		commentMid = Integer.valueOf(mediaData.getMid());
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		activityName = (TextView) findViewById(R.id.activity_name);
		activityName.setText(R.string.comment);
		isShowNew = true; 
		// The image fetcher has to exist before the fragment is created, because newInstance
		// receives mImageFetcher.
		initImageFetcher(240);
		photoCommentFrag = PhotoCommentFrag.newInstance(mediaData, mImageFetcher);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.container, photoCommentFrag);
		ft.attach(photoCommentFrag);
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		ft.commitAllowingStateLoss();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back first closes an open comment input and consumes the key; only when no input is
			// showing does the activity handle back normally.
			if(InputViewUtil.isShow(this, findViewById(R.id.comment_layout), getSupportFragmentManager())){
				InputViewUtil.hide(this, findViewById(R.id.comment_layout), getSupportFragmentManager());
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause, so stickers are received only in the
		// foreground and the receiver is never registered twice.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(sendMotionReceiver, new IntentFilter("com.solralix.action.motion.send"));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(sendMotionReceiver);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
		System.gc();
	}
	
	BroadcastReceiver sendMotionReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			MotionItem item = (MotionItem) intent.getSerializableExtra("motionitem");
			// The comment is posted with the sticker's adid and the selected comment ids, whether
			// or not it is also shown in the list right away.
			new AddCommentTask(PhotoCommentActivity.this, 0, commentMid, item.getAdid(), getSelectedIds().toString(), Comment.CTYPE_STICKER,"")
			.executeA(null,null);
			
			if(isShowNew){
				newcomment = new Comment();
				newcomment.setItem(item);
				newcomment.setCtype(Comment.CTYPE_STICKER);
				newcomment.setUser(SolraLixDragonApp.user);
				// The new comment is addressed to the user of currentReComment only when that
				// comment exists, has a user and is selected.
				if(currentReComment!=null&&currentReComment.user!=null&&currentReComment.isSelected()){
		    		newcomment.toUser = currentReComment.getUser();
		    	}
				// Inserted at position 0 of the comments in the second data group, so the
				// adapter's data must already hold at least two groups.
				eCommentAdapter.getDatas().get(1).getComments().add(0, newcomment);
				eCommentAdapter.notifyDataSetChanged();
				eCommentList.removeFooterView(footer);
			}
		}
	};
	
	@Override
	public void onReceiveSendCast(Intent intent) {
		// Only state 10 posts an audio comment, referenced by the sent file's mid; a missing state
		// reads as 3 and does nothing.
		int state =intent.getIntExtra("state", 3);
		if(state==10){
			XFile file = (XFile) intent.getSerializableExtra("file");
			StringBuffer sb = getSelectedIds();
			new AddCommentTask(PhotoCommentActivity.this, 0, Integer.valueOf(mediaData.getMid()), "", sb.toString(), Comment.CTYPE_AUDIO, String.valueOf(file.getMid())).executeA(null,null);
		}
	}
	
	@Override
	public void onReceiveStateCast(Intent intent) {
		// A missing state reads as 2, which clears the played flag on every comment and refreshes
		// the list.
		int state =intent.getIntExtra("state", 2);
		switch (state) {
		case 1:
			break;
		case 2:
			for(Comment c:getComments()){
				c.setIsplayed(false);
			}
			eCommentAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	

	
	@Override
	public StringBuffer getSelectedIds() {
		ArrayList<Comment> selected = eCommentAdapter.getSelected();
		StringBuffer sb = new StringBuffer();
		for(Comment c:selected){
			sb.append(c.getCid());
			sb.append(",");
		}
		// Drops the trailing comma: selected cids 5 and 9 give "5,9", and an empty selection gives
		// an empty buffer.
		if(sb.length()>0) sb.deleteCharAt(sb.length()-1);
		return sb;
	}
	
	@Override
	public void initClean() {
		clearView.setOnClickListener(new android.view.View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				// Clearing deselects every comment in the second group and currentReComment,
				// empties the selection text and hides the selection bar.
				for (Comment c : eCommentAdapter.getDatas().get(1).getComments()) {
					c.setSelected(false);
				}
				if(currentReComment!=null){
					currentReComment.setSelected(false);
				}
				eCommentAdapter.notifyDataSetChanged();
				showSelected.setText("");
				selectedView.setVisibility(View.GONE);
			}
		});
	}
}
