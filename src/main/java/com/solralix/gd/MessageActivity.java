package com.solralix.gd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.emoji.InputViewUtil;
import com.solralix.gd.entity.Comment;
import com.solralix.gd.entity.MediaEntity;
import com.solralix.gd.entity.Notice;
import com.solralix.gd.entity.RPicture;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.fragments.MessageFragment;
import com.solralix.gd.fragments.PrivateLetterFragment;
import com.solralix.gd.fragments.SystemMessageFragment;
import com.solralix.gd.fragments.TaskFragment;
import com.solralix.gd.utils.Utils;

import java.util.ArrayList;

public class MessageActivity extends BaseCommentActivity {

	ImageView back;
	ImageView commentBack;
	ImageView systemMess;
	TextView messageTab,taskTab, letterTab;
	PrivateLetterFragment letterFragment;
	SystemMessageFragment systemMessageFragment;
	public TaskFragment taskFragment;
	public MessageFragment messageFragment;


	private BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			setupBubble();
		}

	};

	private void setupBubble(){
		
		// These four notice types are summed into the single badge on the message tab. The same
		// list is cleared when that tab opens, so the two must stay in step.
		int[] types = {Notice.COMMENT,Notice.FOLLOW,Notice.TUANMEMBER,Notice.GIFT};
		int msgcount = 0;
		for (int type : types) {
			ArrayList<Notice> notice = NotifyBroadcastReceiver.noticesMap.get(type);
			if (notice != null) {
				msgcount +=notice.size() ;
			}
		}
	    if (msgcount > 0) {
			TextView messagenew = (TextView)findViewById(R.id.message_new);
			messagenew.setText(String.valueOf(msgcount));
			findViewById(R.id.message_new).setVisibility(View.VISIBLE);
	    }else {
			findViewById(R.id.message_new).setVisibility(View.GONE);
		}

		// Notices of type 135 feed the task tab badge only.
		if (NotifyBroadcastReceiver.noticesMap.get(Notice.TANGZHU_TASK)!=null&&NotifyBroadcastReceiver.noticesMap.get(Notice.TANGZHU_TASK).size()>0) {
			TextView tasknew = (TextView)findViewById(R.id.task_new);
			tasknew.setText(String.valueOf(NotifyBroadcastReceiver.noticesMap.get(Notice.TANGZHU_TASK).size()));
			findViewById(R.id.task_new).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.task_new).setVisibility(View.GONE);
		}

		if ((NotifyBroadcastReceiver.noticesMap.get(Notice.MESSAGE)!=null
				&&NotifyBroadcastReceiver.noticesMap.get(Notice.MESSAGE).size()>0)||PrivateLetterFragment.letterMap.size()>0) {
			TextView chatNew = (TextView)findViewById(R.id.chat_new);
			int count = 0;
			for (Integer key : NotifyBroadcastReceiver.noticesMap.keySet()) {
				if (key == Notice.MESSAGE
						&&key == Notice.TANGZHU_TASK) {
					count+= NotifyBroadcastReceiver.noticesMap.get(key).size();
				}
			}
			for (String key : PrivateLetterFragment.letterMap.keySet()) {
				count+= PrivateLetterFragment.letterMap.get(key).size();
			}

			// Counts of 99 or more show "N" so the badge stays narrow; for example 98 shows "98"
			// and 150 shows "N".
			if (count<99) {
				chatNew.setText(String.valueOf(count));
			}else {
				chatNew.setText("N");
			}

			findViewById(R.id.chat_new).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.chat_new).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.message_list);

		back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		messageTab = (TextView)findViewById(R.id.message);
		letterTab = (TextView)findViewById(R.id.letter);
		taskTab = (TextView)findViewById(R.id.admin_task);

		messageTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int[] types = {Notice.COMMENT,Notice.FOLLOW,Notice.TUANMEMBER,Notice.GIFT};
				for (int type : types) {
					ArrayList<Notice> notice = NotifyBroadcastReceiver.noticesMap.get(type);
					if (notice != null) {
						// Opening the message tab removes these lists from the map entirely. The
						// badge stays hidden until the receiver adds new notices of these types.
						NotifyBroadcastReceiver.noticesMap.remove(type);
					}
				}

				findViewById(R.id.message_new).setVisibility(View.GONE);
				showTab(0);
				// Hiding all three fragments and then showing one leaves only the chosen fragment
				// visible, whatever was shown before.
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.hide(letterFragment);
				ft.hide(messageFragment);
				ft.hide(taskFragment);
				ft.show(messageFragment);
				// The tab switch is committed even after the activity state has been saved. The
				// cost is that the switch may not survive a restore.
				ft.commitAllowingStateLoss();
			}
		});

		letterTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ArrayList<Notice> notice = NotifyBroadcastReceiver.noticesMap.get(Notice.MESSAGE);

				if (notice != null) {
					// The letter tab empties the 122 list in place and keeps the key. A list of
					// size 0 counts as no notices in setupBubble, so the badge stays off.
					notice.clear();
				}

				findViewById(R.id.chat_new).setVisibility(View.GONE);
				showTab(1);
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.hide(letterFragment);
				ft.hide(messageFragment);
				ft.hide(taskFragment);
				ft.show(letterFragment);
				ft.commitAllowingStateLoss();
			}
		});

		taskTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The task tab clears no notices, unlike the other two tabs, so its badge keeps
				// its count until setupBubble runs again.
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				showTab(2);
				ft.hide(letterFragment);
				ft.hide(messageFragment);
				ft.hide(taskFragment);
				ft.show(taskFragment);
				ft.commitAllowingStateLoss();
			}
		});

		// "wich" picks the starting tab: 0 is messages, 1 is letters, 2 is tasks. Any other value
		// adds all three fragments without hiding any of them.
		int wich = getIntent().getIntExtra("wich", 0);

		// The tab listeners use these fields, so the fragments must be created here in onCreate
		// before the user can tap a tab.
		letterFragment = PrivateLetterFragment.newInstance(new Bundle());
		messageFragment = MessageFragment.newInstance();
		taskFragment = TaskFragment.newInstance();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.container, letterFragment);
		ft.add(R.id.container, messageFragment);
		ft.add(R.id.container, taskFragment);

		if (wich == 0) {
			ft.hide(letterFragment);
			ft.hide(taskFragment);
			ft.show(messageFragment);

			int[] types = {Notice.COMMENT,Notice.FOLLOW,Notice.TUANMEMBER,Notice.GIFT};
			for (int type : types) {
				ArrayList<Notice> notice = NotifyBroadcastReceiver.noticesMap.get(type);
				if (notice != null) {
					NotifyBroadcastReceiver.noticesMap.remove(type);
				}
			}

			findViewById(R.id.message_new).setVisibility(View.GONE);

		}else if (wich == 1) {
			ft.show(letterFragment);
			ft.hide(taskFragment);
			ft.hide(messageFragment);

			ArrayList<Notice> notice = NotifyBroadcastReceiver.noticesMap.get(Notice.MESSAGE);
			if (notice != null) {
				NotifyBroadcastReceiver.noticesMap.remove(Notice.MESSAGE);
			}
		}else if (wich == 2) {
			ft.show(taskFragment);
			ft.hide(letterFragment);
			ft.hide(messageFragment);

			ArrayList<Notice> notice = NotifyBroadcastReceiver.noticesMap.get(Notice.TANGZHU_TASK);
			if (notice != null) {
				NotifyBroadcastReceiver.noticesMap.remove(Notice.TANGZHU_TASK);
			}
		}

		showTab(wich);
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		ft.commitAllowingStateLoss();

		// This runs after the opened tab's notices are removed, so the badges count only what is
		// still unread.
		setupBubble();

		// Each "new_string" broadcast recomputes every badge. The receiver is unregistered in
		// onDestroy, so registering twice or skipping that call would leak it.
		registerReceiver(receiver, new IntentFilter("new_string"));

	}

	private void showTab(int which){
		// Users holding right 110 see the task tab, and the letter tab uses the middle-tab
		// drawables. Without that right, the task tab layout is gone and the letter tab uses the
		// plain drawables.
		if (SolraLixDragonApp.user.getRights().contains(110)) {
			findViewById(R.id.task_tab_layout).setVisibility(View.VISIBLE);
			if (which == 0) {
				messageTab.setBackgroundResource(R.drawable.notify_tab_on);
				messageTab.setTextColor(Color.RED);

				letterTab.setBackgroundResource(R.drawable.message_tab_m);
				letterTab.setTextColor(Color.WHITE);

				taskTab.setBackgroundResource(R.drawable.task_tab);
				taskTab.setTextColor(Color.WHITE);
			}else if (which == 1) {
				letterTab.setBackgroundResource(R.drawable.message_tab_m_on);
				letterTab.setTextColor(Color.RED);

				messageTab.setBackgroundResource(R.drawable.notify_tab);
				messageTab.setTextColor(Color.WHITE);

				taskTab.setBackgroundResource(R.drawable.task_tab);
				taskTab.setTextColor(Color.WHITE);
			}else if (which == 2) {
				taskTab.setBackgroundResource(R.drawable.task_tab_on);
				taskTab.setTextColor(Color.RED);

				letterTab.setBackgroundResource(R.drawable.message_tab_m);
				letterTab.setTextColor(Color.WHITE);

				messageTab.setBackgroundResource(R.drawable.notify_tab);
				messageTab.setTextColor(Color.WHITE);
			}
			messageTab.setText(R.string.notify_text);
			letterTab.setText(R.string.private_letter_text);
			taskTab.setText(R.string.task_text);

		}else {
			findViewById(R.id.task_tab_layout).setVisibility(View.GONE);
			if (which == 0) {
				messageTab.setBackgroundResource(R.drawable.notify_tab_on);
				messageTab.setTextColor(Color.RED);
				letterTab.setBackgroundResource(R.drawable.message_tab);
				letterTab.setTextColor(Color.WHITE);
				taskTab.setBackgroundResource(R.drawable.task_tab);
				taskTab.setTextColor(Color.WHITE);
			}else if (which == 1) {
				letterTab.setBackgroundResource(R.drawable.message_tab_on);
				letterTab.setTextColor(Color.RED);
				messageTab.setBackgroundResource(R.drawable.notify_tab);
				messageTab.setTextColor(Color.WHITE);
				taskTab.setBackgroundResource(R.drawable.task_tab);
				taskTab.setTextColor(Color.WHITE);
			}else if (which == 2) {
				taskTab.setBackgroundResource(R.drawable.task_tab_on);
				taskTab.setTextColor(Color.RED);
				letterTab.setBackgroundResource(R.drawable.message_tab);
				letterTab.setTextColor(Color.WHITE);
				messageTab.setBackgroundResource(R.drawable.notify_tab);
				messageTab.setTextColor(Color.WHITE);
			}
			messageTab.setText(R.string.notify_text);
			letterTab.setText(R.string.private_letter_text);
			taskTab.setText(R.string.task_text);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onReceiveSendCast(Intent intent) {
		int state = intent.getIntExtra("state", 3);
		// A state of 10 posts a type-400 comment that references the sent file's mid and the
		// currently selected comment ids. Any other state, including the default 3, does nothing.
		if (state==10) {
			XFile file = (XFile) intent.getSerializableExtra("file");
			StringBuffer sb=getSelectedIds();
			new AddCommentTask(MessageActivity.this, commentType, VoiceBaseActivity.commentMid, "", sb.toString(), Comment.CTYPE_AUDIO, String.valueOf(file.getMid())).executeA(new String[]{null,null});
		}
	}

	@Override
	public void onReceiveStateCast(Intent intent) {
		int state = intent.getIntExtra("state", 2);
		// A state of 2, which is also the default, clears the played flag on every listed comment
		// and redraws the list.
		if (state == 2) {
			for (Comment comment : msgAdapter.getComments()) {
				comment.setIsplayed(false);
			}
			msgAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void genNewComment(boolean showNew) {
		upLoadRecordFile();
		Intent feedIntent = new Intent("feedback");
		sendBroadcast(feedIntent);
		if (showNew) {
			newcomment = new Comment();
			MediaEntity mediaEntity = new MediaEntity();
			ArrayList<XFile> files = new ArrayList<XFile>();
			XFile xfile = new XFile();
			RPicture picture = new RPicture();
			picture.setUrl(Utils.getBaseFilePath()+"/"+filename);
			// The picture is keyed "400-300" and points at the local file, so the new comment can
			// be shown from local storage before its upload finishes.
			xfile.getMediaInfoHashMap().put("400-300", picture);
			files.add(xfile);
			mediaEntity.setMediaDetails(files);
			// The duration is whole seconds since commentTime, truncated; for example 4500 ms
			// gives 4.
			mediaEntity.setTimes((int)((System.currentTimeMillis()-commentTime)/1000));
			newcomment.setaContent(mediaEntity);
			newcomment.setCtype(Comment.CTYPE_AUDIO);
			newcomment.setIsupload(false);
			newcomment.setUser(SolraLixDragonApp.user);
			newcomment.setSDcard(true);
			// A reply target is set only when the current comment has a user and is selected.
			if (currentReComment!=null&&currentReComment.user!=null&&currentReComment.isSelected()) {
				newcomment.setToUser(currentReComment.getUser());
			}
		}
	}
	@Override
	public void genNewChat() {

	}

	@Override
	public StringBuffer getSelectedIds() {
		ArrayList<Comment> selected = msgAdapter.getSelected();
		StringBuffer ids = new StringBuffer();
		for (Comment com : selected) {
			ids.append(com.getCid());
			ids.append(",");
		}
		// This drops the trailing comma, so ids 5 and 7 give "5,7". With no selection the buffer
		// stays empty and nothing is deleted.
		if (ids.length()>0) {
			ids.deleteCharAt(ids.length()-1);
		}
		return ids;
	}

	@Override
	public void initClean() {
		clearView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				for (Comment com : msgAdapter.getComments()) {
					if (com!=null) {
						com.setSelected(false);
					}
				}
				if (messageFragment.commentLayout!=null) {
					messageFragment.commentLayout.setVisibility(View.GONE);
				}
				selectedView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back first closes an open input panel and consumes the key. Only when the panel is
		// closed does the default handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK&&InputViewUtil.isShow(this, findViewById(R.id.comment_layout), getSupportFragmentManager())) {
			InputViewUtil.hide(this, findViewById(R.id.comment_layout), getSupportFragmentManager());
			result = true;
		}else {
			result =  super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
