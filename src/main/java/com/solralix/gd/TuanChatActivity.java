/*
 * Runs a group chat screen: loads the group's history from the server, sends text, stickers,
 * pictures and files, and merges new messages handed over by other parts of the app. Sends follow
 * one pattern. A local UserLetters entry is added to the adapter's list and shown at once, then a
 * ChatTask.TuanSendTask posts it. Its onSend callback either copies the server id onto the entry
 * and broadcasts TUAN_NEW_SEND_STRING, or marks the entry failed. Pictures first pass through
 * UploadFileThread, which calls onUploadedUIUpdate before the send task runs. Receivers registered
 * in onCreate are released in onDestroy; the sticker receiver and FanTuanService follow onResume
 * and onPause.
 */
package com.solralix.gd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.adapter.ChatAdapter;
import com.solralix.gd.emoji.InputViewUtil;
import com.solralix.gd.emoji.MotionItem;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Fmessage;
import com.solralix.gd.entity.Ftuan;
import com.solralix.gd.entity.FtuanNewsConversation;
import com.solralix.gd.entity.Letter;
import com.solralix.gd.entity.RPicture;
import com.solralix.gd.entity.UserLetters;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.fragments.GroupListFragment;
import com.solralix.gd.http.task.ChatTask;
import com.solralix.gd.utils.MediaUtils;
import com.solralix.gd.utils.media.StreamingMediaPlayer;
import com.solralix.service.FanTuanService;
import com.solralix.service.UploadFileThread;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;

public class TuanChatActivity extends BaseChatActivity implements
		UploadFileThread.UploadUI {
	/**
	 * Content type codes stored on each Letter with setCtype and passed to TuanSendTask as the
	 * message type; stickers use the literal 11000 instead.
	 */
	public static final int TYPE_WORD = 0;
	public static final int TYPE_PIC = 300;
	public static final int TYPE_VOICE = 400;
	/**
	 * NEW_STRING is broadcast after newLetterReceiver handles a push; TUAN_NEW_SEND_STRING is both
	 * the action and the extra key for a one-message FtuanNewsConversation sent after every
	 * successful send.
	 */
	public static final String NEW_STRING = "new_string";
	public static final String TUAN_NEW_SEND_STRING = "tuan_new_send_string";

	/**
	 * Group shown here, read from the "ftuan" intent extra in onCreate and replaced by
	 * updateReveiver when the group is edited.
	 */
	Ftuan ftuan;
	ListView chatList;
	PullToRefreshListView chatListView;
	ImageView backgroundView;
	TextView tuanNum;


	TextView contentTitle;

	/**
	 * Both fields are reassigned on every load or send, so they always hold only the most recent
	 * task; onDestroy cancels just the last sendTask.
	 */
	ChatTask.GetFTNoteTask getNoteTask;
	ChatTask.TuanSendTask sendTask;
	private Vibrator vibrator;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView adds content, or Android rejects the
        // window feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.chat_layout);
		// The image fetcher must exist before the background load below and before ChatAdapter,
		// which is handed mImageFetcher.
		initImageFetcher(240);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.setting).setVisibility(View.VISIBLE);
		ftuan = (Ftuan) getIntent().getSerializableExtra("ftuan");
		backgroundView = (ImageView) findViewById(R.id.background_image);
		tuanNum =(TextView) findViewById(R.id.tuan_num);
		// "$" in the template becomes the current member count and "#" the maximum; for a template
		// like "$/#" with 12 of 50 members the label reads "12/50".
		tuanNum.setText(getString(R.string.tuan_num).toString().replace("$", ""+ftuan.getCurrMember()).replace("#", ""+ftuan.getMaxMember()));
		tuanNum.setVisibility(View.VISIBLE);
		// The fetcher is shared with the adapter, so the dark placeholder is set only for this
		// background load and the default loading image is restored right after.
		if(ftuan.getBackground()!=null&&(!ftuan.getBackground().equalsIgnoreCase(""))){
			mImageFetcher.setLoadingImage(android.R.color.background_dark);
			mImageFetcher.loadImage(ftuan.getBackground(), backgroundView);
			mImageFetcher.setLoadingImage(R.drawable.loadingimage);
		}
		findViewById(R.id.setting).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TuanChatActivity.this, CreateGroupActivity.class);
				String uid = ftuan.getUserInfo().getId();
				// The group owner opens the settings screen with action 1 and any other member
				// with action 2; both carry the same ftuan.
				if(SolraLixDragonApp.myuserid.equals(uid)){
					intent.putExtra("action", 1);
					intent.putExtra("ftuan", ftuan);
				}else{
					intent.putExtra("action", 2);
					intent.putExtra("ftuan", ftuan);
				}

				startActivity(intent);
			}
		});
		micStatus = findViewById(R.id.mic_status);
		timeLeft = (TextView) findViewById(R.id.time_left);
		vu = (ImageView) findViewById(R.id.vu);
		contentTitle = (TextView) findViewById(R.id.content_title);
		contentTitle.setText(ftuan.getName());

		chatListView = (PullToRefreshListView) findViewById(R.id.chat_list);

		// The adapter is built with the group owner's id, not the current user's.
		chatAdapter = new ChatAdapter(this,ftuan.getUserInfo().getId(),true, mImageFetcher);


		chatList = chatListView.getRefreshableView();
		chatList.setAdapter(chatAdapter);
		chatList.setBackgroundResource(android.R.color.transparent);
		chatListView.setBackgroundResource(android.R.color.transparent);

		chatList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		chatListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {


			@Override
			public void onRefresh() {
				// Pull-to-refresh asks for messages older than the first letter of the oldest
				// loaded entry; with nothing loaded yet the anchor id falls back to 1.
				int id = 1;
				if(chatAdapter.getLetters().size()>0&&chatAdapter.getLetters().get(0).getLetters().size()>0){
					id = chatAdapter.getLetters().get(0).getLetters().get(0).getId();
				}

				getNoteTask = new ChatTask.GetFTNoteTask(id, new ChatTask.onGetNoteListener() {

					@Override
					public void onGetNote(JSONObject result) {
						// setChatList prepends the page instead of replacing the list, so earlier
						// pages stay loaded.
						setChatList(result);
					}
				}, String.valueOf(ftuan.getId()));
				getNoteTask.execute(null,null);
			}
		});
		comment = (ImageButton)findViewById(R.id.comment);
		commentText = (EditText) findViewById(R.id.comment_text);
		commentText.setHint("");
		sendButton = (TextView) findViewById(R.id.send);
		initCommentButton(TYPE_CHAT);
		InputViewUtil.initInputView(this, findViewById(R.id.comment_layout), getSupportFragmentManager(), true);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an empty field is rejected; any other text, including spaces, is sent.
				if(commentText.getText().toString().length()==0) {
					Toast.makeText(TuanChatActivity.this, getString(R.string.comment_null), Toast.LENGTH_SHORT).show();
				}else{
					// The letter is shown before the server answers. sendState 2 marks it in
					// flight, and the callback below sets it to 0 on success or 1 on failure.
					Letter letter = new Letter();
					newLetter = new UserLetters();
					letter.setTime(System.currentTimeMillis()+"");
					letter.setCtype(TYPE_WORD);
					letter.setContent(commentText.getText().toString());
					letter.setMe(1);

					ArrayList<Letter> letters = new ArrayList<Letter>();
					letters.add(letter);

					newLetter.setLetters(letters);
					newLetter.setInfo(SolraLixDragonApp.user);
					newLetter.setSendState(2);

					chatAdapter.getLetters().add(newLetter);
					chatAdapter.notifyDataSetChanged();
					// Selecting a position at the list's size scrolls to the newest entry at the
					// bottom.
					chatList.setSelection(TuanChatActivity.this.letters.size());

					ChatTask.onSendListener sendTextListener = new ChatTask.onSendListener() {

						@Override
						public void onSend(UserLetters result,UserLetters newLetter) {
							// On success the server id replaces the local letter so later refresh
							// anchors and deletes use it. The result is cast to Fmessage to build
							// the conversation broadcast, which setPackage limits to this app.
							if(result!=null&&newLetter.getLetters().size()>0){
								newLetter.getLetters().get(0).setUploaded(true);
								newLetter.setSendState(0);
								newLetter.getLetters().get(0).setId(result.getLetters().get(0).getId());
								chatAdapter.notifyDataSetChanged();
								chatList.setSelection(chatAdapter.getLetters().size());

								FtuanNewsConversation newsConversation = new FtuanNewsConversation();
								newsConversation.setFtid(String.valueOf(ftuan.getId()));
								ArrayList<Fmessage> messages = new ArrayList<Fmessage>();
								messages.add((Fmessage) result);
								newsConversation.setMessages(messages);
								Intent intent = new Intent(TUAN_NEW_SEND_STRING);
								intent.putExtra(TUAN_NEW_SEND_STRING, newsConversation);
								intent.setPackage(getPackageName());
								sendBroadcast(intent);
							}else{
								Toast.makeText(TuanChatActivity.this, SolraLixDragonApp.app.getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
								newLetter.setSendState(1);
								chatAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onResult(int result,UserLetters newLetter) {
							// Result code 450 means the group is gone: the user is told and the
							// screen closes.
							if(result==450){
								Toast.makeText(TuanChatActivity.this, SolraLixDragonApp.app.getString(R.string.has_del_group), Toast.LENGTH_SHORT).show();
								finish();
							}

						}
					};

					sendTask = new ChatTask.TuanSendTask(""+ftuan.getId(), TYPE_WORD, commentText.getText().toString(), newLetter, sendTextListener);
					sendTask.executeA(null, null);
					commentText.setText("");
				}
			}
		});
		ChatTask.onGetNoteListener onGetNoteListener = new ChatTask.onGetNoteListener() {

			@Override
			public void onGetNote(JSONObject result) {
				firstSetChatList(result);
			}
		};

		// Anchor 0 asks for the latest page, and firstSetChatList replaces whatever letters held.
		getNoteTask = new ChatTask.GetFTNoteTask(0, onGetNoteListener, String.valueOf(ftuan.getId()));
		getNoteTask.execute(null,null);


		// newLetterReceiver listens only to in-app local broadcasts; the other two are
		// system-registered. All three must be unregistered in onDestroy.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(newLetterReceiver, new IntentFilter("fantuannew"));
		registerReceiver(updateReveiver,new IntentFilter("com.solralix.group.update.action"));

		IntentFilter intentFilter0 = new IntentFilter("com.solralix.chat.image.send");
		// Priority 1 places this receiver ahead of default-priority receivers of the same ordered
		// broadcast; from API 33 the flag variant keeps it closed to other apps.
		intentFilter0.setPriority(1);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(beginUpImageReceiver, intentFilter0, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(beginUpImageReceiver,intentFilter0);
		}
		vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
	}

    /**
     * Registered only between onResume and onPause, so stickers are taken only while the screen is
     * in front. The sticker's adid is sent as the message content with type 11000.
     */
    BroadcastReceiver sendMotionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MotionItem item = (MotionItem) intent.getSerializableExtra("motionitem");
            Letter letter = new Letter();
            letter.setTime(System.currentTimeMillis()+"");
            letter.setUploaded(false);
            letter.setCtype(11000);
            letter.setItem(item);
            letter.setMe(1);
            ArrayList<Letter> letters = new ArrayList<Letter>();
            letters.add(letter);

            newLetter = new UserLetters();
            newLetter.setInfo(SolraLixDragonApp.user);
            newLetter.setLetters(letters);

            chatAdapter.getLetters().add(newLetter);
            chatAdapter.notifyDataSetChanged();

            chatList.setSelection(TuanChatActivity.this.letters.size());
            ChatTask.onSendListener sendStickerListener = new ChatTask.onSendListener() {

                @Override
                public void onSend(UserLetters result,UserLetters newLetter) {
                    if(result!=null){
                        newLetter.getLetters().get(0).setUploaded(true);
                        newLetter.setSendState(0);
                        newLetter.getLetters().get(0).setId(result.getLetters().get(0).getId());
                        chatAdapter.notifyDataSetChanged();

                        FtuanNewsConversation newsConversation = new FtuanNewsConversation();
                        newsConversation.setFtid(String.valueOf(ftuan.getId()));
                        ArrayList<Fmessage> messages = new ArrayList<Fmessage>();
                        messages.add((Fmessage) result);
                        newsConversation.setMessages(messages);
                        Intent intent = new Intent(TUAN_NEW_SEND_STRING);
                        intent.putExtra(TUAN_NEW_SEND_STRING, newsConversation);
                        intent.setPackage(getPackageName());
                        sendBroadcast(intent);

                        chatList.setSelection(TuanChatActivity.this.letters.size());
                    }else{
                        Toast.makeText(TuanChatActivity.this, SolraLixDragonApp.app.getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
                        newLetter.setSendState(1);
                        chatAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onResult(int result,UserLetters newLetter) {
                    if(result==450){
                        Toast.makeText(TuanChatActivity.this, SolraLixDragonApp.app.getString(R.string.has_del_group), Toast.LENGTH_SHORT).show();
                        finish();
                    }

                }
            };

            sendTask = new ChatTask.TuanSendTask(""+ftuan.getId(), 11000, ""+newLetter.getLetters().get(0).getItem().getAdid(), TuanChatActivity.this.newLetter, sendStickerListener);
            sendTask.executeA(null, null);

        }
    };
	/**
	 * Pushed messages are read from GroupListFragment.ftuanMap under the group id string, not from
	 * the intent. If the first incoming letter id matches the first letter of any loaded entry,
	 * the batch was merged already and the method returns without broadcasting NEW_STRING.
	 */
	BroadcastReceiver newLetterReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(GroupListFragment.ftuanMap.containsKey(""+ftuan.getId())&&GroupListFragment.ftuanMap.get(""+ftuan.getId()).getMessages().get(0).getLetters()!=null&&GroupListFragment.ftuanMap.get(""+ftuan.getId()).getMessages().get(0).getLetters().size()>0){
				ArrayList<Fmessage> fmessages = GroupListFragment.ftuanMap.get(""+ftuan.getId()).getMessages();
				for (int i = 0; i < letters.size(); i++) {
					if(fmessages.size()>0&&fmessages.get(0).getLetters().size()>0&&fmessages.get(0).getLetters().get(0).getId() == letters.get(i).getLetters().get(0).getId()) {
						return;
					}
				}

				letters.addAll(ArrayList.reverse(fmessages));
				chatAdapter.setLetters(letters);
				chatAdapter.notifyDataSetChanged();
				// Removing the map entry keeps the same batch from being merged on the next
				// broadcast.
				GroupListFragment.ftuanMap.remove(""+ftuan.getId());
				// The view follows new messages only if the user was at the old bottom. With 20
				// entries and 3 new the size becomes 23 and the old end is 20, so a last visible
				// position of 20 or 21 scrolls down; otherwise the phone vibrates for 300 ms.
				if(chatList.getLastVisiblePosition()-1==chatAdapter.getLetters().size()-fmessages.size()||chatList.getLastVisiblePosition()==chatAdapter.getLetters().size()-fmessages.size()){
					chatList.setSelection(letters.size());
				}else{
					vibrator.vibrate(300);					
				}
			}	
			// Reached both after a merge and when the map holds nothing usable for this group.
			sendBroadcast(new Intent(NEW_STRING));
		}
	};

	/**
	 * Builds a picture letter that points at the local file, so it shows before upload, then hands
	 * the upload to the app executor. UploadFileThread later calls onUploadedUIUpdate on this
	 * activity. The local newLetter hides the field, so the field is left untouched.
	 */
	BroadcastReceiver beginUpImageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Letter letter = new Letter();
			letter.setTime(System.currentTimeMillis()+"");
			letter.setUploaded(false);
			letter.setCtype(TYPE_PIC);


			//要发送的文件信息
			XFile photoFile = new XFile();
			photoFile.setmType(TYPE_PIC);
			RPicture picture = new RPicture();
			XFile file = (XFile) intent.getSerializableExtra("file");
			// Resizing happens before the path is read, so the preview and the upload use the
			// resized file.
			UploadImageActivity.resizePic(file);
			picture.setUrl(file.getFullPath());
			// The same local picture fills both the "300-550" and "300-150" size keys, so either
			// size renders the local file.
			photoFile.getMediaInfoHashMap().put(TYPE_PIC+"-550", picture);
			photoFile.getMediaInfoHashMap().put(TYPE_PIC+"-150", picture);
			// The suffix follows the last dot, so "/sd/pic.png" gives "png"; a path without a dot
			// keeps "jpg".
			int index = file!=null&&file.getFullPath()!=null ? file.getFullPath().lastIndexOf(".") :-1;
			String suffix = "jpg";
			if(index!=-1){
				suffix = file.getFullPath().substring(index+1, file.getFullPath().length());
			}
			photoFile.setSuffix(suffix);

			letter.setPhotoFile(photoFile);

			letter.setMe(1);
			ArrayList<Letter> letters = new ArrayList<Letter>();
			letters.add(letter);
			UserLetters newLetter = new UserLetters();
			newLetter.setInfo(SolraLixDragonApp.user);
			newLetter.setLetters(letters);

			chatAdapter.getLetters().add(newLetter);
			chatAdapter.notifyDataSetChanged();
			chatList.setSelection(TuanChatActivity.this.letters.size());

			SolraLixDragonApp.app.executorService.submit(new UploadFileThread(newLetter, TuanChatActivity.this));
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The service runs for this group id only while the screen is visible, since onPause stops
		// it.
		Intent intent = new Intent(TuanChatActivity.this,FanTuanService.class);
		intent.putExtra("ftid", ""+ftuan.getId());
		startService(intent);

        LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(sendMotionReceiver, new IntentFilter("com.solralix.action.motion.send"));
	}
	@Override
	protected void onPause() {
		super.onPause();
		Intent intent = new Intent(TuanChatActivity.this, FanTuanService.class);
		stopService(intent);

        LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(sendMotionReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.out.println("程序切到后台onStop");
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(ftuan.getName());

		// Delete is offered only when the current user owns the group; copy only when the
		// adapter's letterType is 0.
		if(ftuan.getUserInfo().getId().equalsIgnoreCase(SolraLixDragonApp.myuserid)){
			menu.add(0, 101, 0, R.string.del_letter);
		}

		if(chatAdapter.letterType==0)
			menu.add(0, 103, 0, R.string.copy_letter);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 101:
			// Deletes the entries named by the adapter's ids and, once the server agrees, removes
			// the chosen position letterChoose from the list.
			ChatTask.onDelLetterListener onDelLetterListener = new ChatTask.onDelLetterListener() {


				@Override
				public void onDelLetter(Boolean result) {
					if (result) {
						chatAdapter.getLetters().remove(chatAdapter.letterChoose);
						chatAdapter.notifyDataSetChanged();

					} else {
						Toast.makeText(TuanChatActivity.this, SolraLixDragonApp.app.getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
					}
				}
			};

			ChatTask.DelFtuanTask delFtuanTask = new ChatTask.DelFtuanTask(""+chatAdapter.ids, ""+ftuan.getId(), onDelLetterListener);
			delFtuanTask.executeA(null, null);
			break;
		case 102:
			// Clears the whole list and broadcasts "del_all_string" with the group id under the
			// "userid" key so other screens can drop the conversation.
			ChatTask.onDelAllListener onDelAllListener = new ChatTask.onDelAllListener() {

				@Override
				public void onDelAll(boolean result) {
					if (result) {
						letters = new ArrayList<UserLetters>();
						chatAdapter.setLetters(letters);
						chatAdapter.notifyDataSetChanged();
						Intent intent = new Intent("del_all_string");
						intent.putExtra("userid", ftuan.getId());
						sendBroadcast(intent);
					} else {
						Toast.makeText(TuanChatActivity.this, SolraLixDragonApp.app.getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
					}
				}
			};

			ChatTask.DelAllLetterTask delAllLetterTask = new ChatTask.DelAllLetterTask(""+ftuan.getId(), onDelAllListener);
			delAllLetterTask.executeA(null, null);

			break;
		case 103:
			// Copies the first letter's content of the long-pressed entry, using the older
			// android.text ClipboardManager.
			ClipboardManager cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
			cm.setText(chatAdapter.getItem(chatAdapter.letterChoose).getLetters().get(0).getContent());
			break;
		default:
			break;
		}

		// The superclass sees every item, including the ones handled above.
		return super.onContextItemSelected(item);
	}


	@Override
	public void onReceiveSendCast(Intent intent) {
		// A missing "state" reads as 3; only state 10 sends, using the delivered file's type and
		// mid with the newLetter field as the shown entry.
		int state = intent.getIntExtra("state", 3);
		if(state==10){
			XFile file = (XFile) intent.getSerializableExtra("file");
			ChatTask.onSendListener sendAudioListener = new ChatTask.onSendListener() {

				@Override
				public void onSend(UserLetters result,UserLetters newLetter) {
					if(result!=null&&newLetter.getLetters().size()>0){
						newLetter.getLetters().get(0).setUploaded(true);
						newLetter.setSendState(0);
						newLetter.getLetters().get(0).setId(result.getLetters().get(0).getId());
						chatAdapter.notifyDataSetChanged();
						chatList.setSelection(letters.size());

						FtuanNewsConversation newsConversation = new FtuanNewsConversation();
						newsConversation.setFtid(String.valueOf(ftuan.getId()));
						ArrayList<Fmessage> messages = new ArrayList<Fmessage>();
						messages.add((Fmessage) result);
						newsConversation.setMessages(messages);
						Intent intent = new Intent(TUAN_NEW_SEND_STRING);
						intent.putExtra(TUAN_NEW_SEND_STRING, newsConversation);
						intent.setPackage(getPackageName());
						sendBroadcast(intent);
					}else{
						newLetter.setSendState(1);
						Toast.makeText(TuanChatActivity.this, SolraLixDragonApp.app.getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
						chatAdapter.notifyDataSetChanged();
						chatList.setSelection(letters.size());
					}
				}

				@Override
				public void onResult(int result,UserLetters newLetter) {
					// Unlike the text path, code 450 here only shows a message and the screen
					// stays open.
					if(result==450){
						Toast.makeText(TuanChatActivity.this, SolraLixDragonApp.app.getString(R.string.has_del_group), Toast.LENGTH_SHORT).show();
					}
				}
			};


			sendTask = new ChatTask.TuanSendTask(""+ftuan.getId(), file.getType(), file.getMid(), newLetter, sendAudioListener);
			sendTask.executeA(null, null);
		}
	}
	@Override
	public void onReceiveStateCast(Intent intent) {
		// A missing "state" counts as 2, which clears the played flag on the first letter of every
		// entry; the adapter is refreshed in every case.
		int state = intent.getIntExtra("state", 2);
		if(state==2){
			for (UserLetters letter : letters) {
				letter.getLetters().get(0).setIsplayed(false);
			}
		}
		chatAdapter.notifyDataSetChanged();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The image cache is closed after super.onDestroy, and receivers are released so no
		// callback reaches a destroyed activity.
		mImageFetcher.closeCache();
		boolean play = false;
		if(play){
			StreamingMediaPlayer.getInstance().stopPlaying();
		}
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(newLetterReceiver);
		unregisterReceiver(updateReveiver);
		unregisterReceiver(beginUpImageReceiver);
		if (chatAdapter != null) {
			chatAdapter.destory();
		}
		// Only the most recent send task can be cancelled, since sendTask is overwritten by each
		// send.
		if(sendTask!=null){
			sendTask.cancel(true);
			sendTask = null;
		}

	}

	/**
	 * Handles an older page from pull-to-refresh: entries go in at index 0 and the total is
	 * updated. A null result means no more data. onRefreshComplete always runs so the pull
	 * indicator stops.
	 */
	public void setChatList(JSONObject result) {

		if (result != null) {
			final ArrayList<Fmessage> list = Fmessage
					.parseJson(result.optJSONArray("list"));
			letters.addAll(0, ArrayList.reverse(list));
			letters.setTotal(list.getTotal());
			chatAdapter.setLetters(letters);
			chatAdapter.notifyDataSetChanged();

			// The delayed selection at the new page's size keeps the entry that was on top in
			// view; after loading 15 older entries it selects position 15. The 100 ms wait lets
			// the list lay out the new rows first.
			chatList.postDelayed(new Runnable() {

				@Override
				public void run() {
					chatList.setSelection(list.size());
				}
			}, 100);
		} else {
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_more_data),
					Toast.LENGTH_SHORT).show();
		}

		if (chatListView != null) {
			chatListView.onRefreshComplete();
		}
	}

	/**
	 * Handles the first load: letters is replaced by a new list, so the adapter gets a fresh
	 * object, and the view jumps to the newest entry.
	 */
	public void firstSetChatList(JSONObject result) {
		if (result != null) {
			final ArrayList<Fmessage> list = Fmessage
					.parseJson(result.optJSONArray("list"));
			letters = new ArrayList<UserLetters>();
			letters.addAll(0, ArrayList.reverse(list));

			letters.setTotal(list.getTotal());
			chatAdapter.setLetters(letters);
			chatAdapter.notifyDataSetChanged();
			chatList.setSelection(letters.size());
		} else {
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_more_data),
					Toast.LENGTH_SHORT).show();
		}

		if (chatListView != null) {
			chatListView.onRefreshComplete();
		}
	}
	@Override
	public void onUploadedUIUpdate(int status, UploadFileThread.Uploadable uploadable, XFile file) {
		ChatTask.onSendListener sendAudioListener = new ChatTask.onSendListener() {

			@Override
			public void onSend(UserLetters result,UserLetters newLetter) {
				if(result!=null){
					newLetter.getLetters().get(0).setUploaded(true);
					newLetter.setSendState(0);
					newLetter.getLetters().get(0).setId(result.getLetters().get(0).getId());
					chatAdapter.notifyDataSetChanged();
					chatList.setSelection(letters.size());

					FtuanNewsConversation newsConversation = new FtuanNewsConversation();
					newsConversation.setFtid(String.valueOf(ftuan.getId()));
					ArrayList<Fmessage> messages = new ArrayList<Fmessage>();
					messages.add((Fmessage) result);
					newsConversation.setMessages(messages);
					Intent intent = new Intent(TUAN_NEW_SEND_STRING);
					intent.putExtra(TUAN_NEW_SEND_STRING, newsConversation);
					intent.setPackage(getPackageName());
					sendBroadcast(intent);
				}else{
					newLetter.setSendState(1);
					Toast.makeText(TuanChatActivity.this, SolraLixDragonApp.app.getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
					chatAdapter.notifyDataSetChanged();
					chatList.setSelection(letters.size());
				}
			}

			@Override
			public void onResult(int result,UserLetters newLetter) {
				if(result==450){
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.has_del_group), Toast.LENGTH_SHORT).show();
				}

			}
		};
		// The uploadable is the UserLetters built by beginUpImageReceiver; its first letter's
		// ctype becomes the send type, or 0 if it has no letters.
		UserLetters userLetters = (UserLetters) uploadable;
		ArrayList<Letter> letters = userLetters.getLetters();
		int type = 0;
		if(letters!=null&&letters.size()>0)
		{
			type = letters.get(0).getCtype();
		}
		// Without a media id from the upload nothing is sent; only the failure message is shown
		// and the entry's sendState is left as it was.
		if(!TextUtils.isEmpty(file.getMid())) {
			sendTask = new ChatTask.TuanSendTask("" + ftuan.getId(), type, file.getMid(), userLetters, sendAudioListener);
			sendTask.executeA(null, null);
		} else {
			Toast.makeText(this, SolraLixDragonApp.app.getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
		}
	}
	private BroadcastReceiver updateReveiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "opertion_type" reads as 0, which closes the screen; 4 carries an edited
			// group.
			if(intent.getIntExtra("opertion_type", 0)==0){
				
				finish();
			}
			if(intent.getIntExtra("opertion_type", 0)==4){
				ftuan = (Ftuan) intent.getSerializableExtra("ftuan");
				if(contentTitle!=null)
					contentTitle.setText(ftuan.getName());
				// Background URLs starting with "http" go through the fetcher; other values are
				// local paths decoded to a thumbnail at screen size.
				if(backgroundView!=null&&(!ftuan.getBackground().equals(""))){
					String imgurl = ftuan.getBackground();
					if(imgurl.startsWith("http")){
					
						mImageFetcher.loadImage(ftuan.getBackground(), backgroundView);
						}else{
							Bitmap bitmap =MediaUtils.generateLocalImgThumbnail(imgurl, SolraLixDragonApp.screenwidth, SolraLixDragonApp.screenheight);
							backgroundView.setImageBitmap(bitmap);
						}
				}
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes the open input panel and consumes the key; only a second press reaches
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(InputViewUtil.isShow(this, findViewById(R.id.comment_layout), getSupportFragmentManager())){
				InputViewUtil.hide(this,  findViewById(R.id.comment_layout), getSupportFragmentManager());	
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
