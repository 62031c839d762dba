/*
 * Shows a private conversation with the user passed in the "userinfo" extra, loads its history in
 * pages through ChatTask.GetNoteTask, and sends text, picture and sticker messages. Each outgoing
 * message is first added to the adapter's list as a pending UserLetters and shown, then sent by
 * ChatTask.SendTask, whose listener marks it sent or failed and, on success, broadcasts
 * NEW_SEND_STRING with the letters tied to the chat partner. Pictures take a longer path:
 * beginUpImageReceiver queues an UploadFileThread, which reports back through onUploadedUIUpdate
 * before the send. The inherited letters list and newLetter field are shared by all these paths.
 * Receivers are paired with the lifecycle: two registered in onCreate and removed in onDestroy,
 * and the local sticker receiver and PrivateLetterService tied to onResume and onPause.
 */
package com.solralix.gd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.SpannableStringBuilder;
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
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Letter;
import com.solralix.gd.entity.RPicture;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.entity.UserLetters;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.fragments.PrivateLetterFragment;
import com.solralix.gd.http.task.ChatTask;
import com.solralix.service.PrivateLetterService;
import com.solralix.service.UploadFileThread;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;

/**
 * Implements UploadFileThread.UploadUI so that a queued picture upload can hand its result back to
 * onUploadedUIUpdate.
 */
public class ChatActivity extends BaseChatActivity implements UploadFileThread.UploadUI {
	PullToRefreshListView chatListView;
	private Vibrator vibrator;
	/**
	 * Serves both as the broadcast action and as the extra key under which the sent UserLetters
	 * travel.
	 */
	public static final String NEW_SEND_STRING="new_send_string";
	/**
	 * Broadcast at the end of every newLetterReceiver event, whether or not any letters belonged
	 * to this chat.
	 */
	public static final String NEW_STRING="new_string";
	/**
	 * Content type codes passed to SendTask and stored on each Letter through setCtype.
	 */
	public static final int TYPE_PIC=300;
	public static final int TYPE_VOICE=400;
	public static final int TYPE_WORD=0;
	ListView chatList;
	UserInfo userInfo;
	TextView contentTitle;
	/**
	 * Reused for the first page and for each pull-to-refresh page; each load replaces the
	 * reference.
	 */
	ChatTask.GetNoteTask getNoteTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.chat_layout);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// The recording views are stored into inherited fields and are not used elsewhere in this
		// class.
		micStatus = findViewById(R.id.mic_status);
		timeLeft = (TextView) findViewById(R.id.time_left);
		vu = (ImageView) findViewById(R.id.vu);


		// Must be present. Its nickname is read at once, and its id keys every request and the
		// letterMap lookup.
		userInfo = (UserInfo) getIntent().getSerializableExtra("userinfo");
		contentTitle = (TextView) findViewById(R.id.content_title);
		SpannableStringBuilder html = ParseMsgUtil.convetToHtml(userInfo.getNickname(), this);
		contentTitle.setText(html,TextView.BufferType.SPANNABLE);

		chatListView = (PullToRefreshListView) findViewById(R.id.chat_list);

		// Runs before the adapter is built because ChatAdapter takes the mImageFetcher it creates.
		initImageFetcher(240);
		chatAdapter = new ChatAdapter(this,mImageFetcher);
		chatList = chatListView.getRefreshableView();
		chatList.setAdapter(chatAdapter);
		chatListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// With a total of 50 and 20 loaded, an older page is fetched. Once they are equal,
				// a toast is shown and onRefreshComplete stops the refresh indicator, which no
				// task would otherwise end.
				if (letters.getTotal()>letters.size()) {
					// load older messages, starting before the oldest one shown
					getNoteTask = new ChatTask.GetNoteTask(
							chatAdapter.getLetters().get(0).getLetters().get(0).getId(),
							userInfo.getId(), new ChatTask.onGetNoteListener() {

								@Override
								public void onGetNote(JSONObject result) {
									setChatList(result);
								}
							});
					// The returned page goes to setChatList, which prepends it and ends the
					// refresh.
					getNoteTask.execute(null,null);
				}else {
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
					chatListView.onRefreshComplete();
				}

			}

		});
		chatList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});


		comment = (ImageButton) findViewById(R.id.comment);
		commentText = (EditText) findViewById(R.id.comment_text);
		commentText.setHint("");
		sendButton = (TextView) findViewById(R.id.send);
		initCommentButton(TYPE_CHAT);
		InputViewUtil.initInputView(this,findViewById(R.id.comment_layout),getSupportFragmentManager(),false);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field only shows a toast. Either way the field is cleared at the end.
				if (commentText.getText().toString().length() == 0) {
					Toast.makeText(ChatActivity.this, getString(R.string.comment_null),
							Toast.LENGTH_SHORT).show();
				}else {
					// setMe(1) marks the letter as the user's own, and its time is the current
					// epoch milliseconds as a string.
					Letter letter = new Letter();
					newLetter = new UserLetters();
					letter.setTime(System.currentTimeMillis()+"");
					letter.setCtype(TYPE_WORD);
					letter.setContent(commentText.getText().toString());
					letter.setMe(1);
					final ArrayList<Letter> letters = new ArrayList<Letter>();
					letters.add(letter);
					newLetter.setLetters(letters);
					// The pending row shows the logged-in user's info, while the success broadcast
					// below carries the partner's userInfo.
					newLetter.setInfo(SolraLixDragonApp.user);
					newLetter.setSendState(UserLetters.STATE_SEND);

					// The row appears right away in the STATE_SEND state, before the server
					// answers. Selecting letters.size() scrolls to the end.
					chatAdapter.getLetters().add(newLetter);
					chatAdapter.notifyDataSetChanged();
					chatList.setSelection(ChatActivity.this.letters.size());


					// The second parameter is the UserLetters handed to SendTask, so the state
					// change lands on the same row that was added above.
					ChatTask.onSendListener sendTextListener = new ChatTask.onSendListener() {

						@Override
						public void onSend(UserLetters result,UserLetters newLetter) {
							if (result!=null) {
								newLetter.setSendState(UserLetters.STATE_SUCCESS);
								newLetter.getLetters().get(0).setUploaded(true);
								UserLetters userLetters = new UserLetters();
								userLetters.setInfo(userInfo);
								userLetters.setLetters(letters);
								// setPackage limits the broadcast to this app's own receivers.
								Intent intent = new Intent(NEW_SEND_STRING);
								intent.setPackage(getPackageName());
								intent.putExtra(NEW_SEND_STRING, userLetters);
								sendBroadcast(intent);
							}else {
								newLetter.setSendState(UserLetters.STATE_FAIL);

							}
							

							chatAdapter.notifyDataSetChanged();
							chatList.setSelection(ChatActivity.this.letters.size());
						}

						@Override
						public void onResult(int done,UserLetters letters) {

						}
					};
					// The text is read again here, so the task must be built before the field is
					// cleared below.
					ChatTask.SendTask sendTask = new ChatTask.SendTask(userInfo.getId(), TYPE_WORD,
							commentText.getText().toString(), newLetter,sendTextListener);
					sendTask.executeA(null,null);
				}
				commentText.setText("");
			}
		});

		ChatTask.onGetNoteListener onGetNoteListener = new ChatTask.onGetNoteListener() {

			@Override
			public void onGetNote(JSONObject result) {

				firstSetChatList(result);
			}
		};
		// The first page is requested with a starting id of 0, while refreshes pass the id of the
		// oldest letter shown. The result goes to firstSetChatList.
		getNoteTask = new ChatTask.GetNoteTask(0, userInfo.getId(), onGetNoteListener);
		getNoteTask.execute(null,null);
		IntentFilter intentFilter = new IntentFilter("com.solralix.chat.image.send");
		intentFilter.setPriority(1);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// On API 33 and above the receiver is registered as not exported, so only broadcasts from
		// inside the app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(beginUpImageReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(beginUpImageReceiver, intentFilter);
		}
		IntentFilter letterFilter = new IntentFilter("privateletternew");
		// Delivers new incoming messages that PrivateLetterFragment has collected in its shared
		// letterMap.
		registerReceiver(newLetterReceiver, letterFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The service runs only while this screen is in the foreground. onPause stops it.
		Intent intent = new Intent(ChatActivity.this, PrivateLetterService.class);
		startService(intent);



		// Registered through the application context's manager and unregistered through the
		// activity's. LocalBroadcastManager.getInstance returns the same instance for both, so the
		// pair matches.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(sendMotionReceiver, new IntentFilter("com.solralix.action.motion.send"));

	}

	@Override
	protected void onPause() {
		super.onPause();
		Intent intent = new Intent(ChatActivity.this, PrivateLetterService.class);
		stopService(intent);

		LocalBroadcastManager.getInstance(this).unregisterReceiver(sendMotionReceiver);
		System.out.println("swith bacground onPause");
	}

	/**
	 * Moves any pending letters for this partner out of the shared map, reverses them as pages
	 * from the server are reversed, and appends them. The total is raised by their count so the
	 * refresh check keeps matching. The key is then removed so the same letters are not appended
	 * twice.
	 */
	BroadcastReceiver newLetterReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (PrivateLetterFragment.letterMap.containsKey(userInfo.getId())) {
				ArrayList<UserLetters> lettersList = PrivateLetterFragment.letterMap.get(userInfo.getId());
				letters.addAll(ArrayList.reverse(lettersList));
				letters.setTotal(letters.getTotal()+lettersList.size());
				chatAdapter.setLetters(letters);
				chatAdapter.notifyDataSetChanged();
				PrivateLetterFragment.letterMap.remove(userInfo.getId());
				// follow new messages only when the list is already at the bottom, otherwise just vibrate
				if (chatList.getLastVisiblePosition()-1==chatAdapter.getLetters().size()-lettersList.size()||
						chatList.getLastVisiblePosition()==chatAdapter.getLetters().size()-lettersList.size()) {
					// For example, with 30 rows after adding 2 new ones, the view follows them
					// when the last visible position is 28 or 29, meaning it was showing the old
					// last row.
					chatList.setSelection(letters.size());

				}else {
					vibrator.vibrate(300);
				}
			}
			sendBroadcast(new Intent(NEW_STRING));
		}
	};

	/**
	 * Item ids 101 and 102 delete one letter or the whole chat. Copying with 103 is offered only
	 * when the adapter's letterType is not TYPE_VOICE.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(userInfo.getNickname());
		menu.add(0, 101, 0,  R.string.del_letter);
		menu.add(0, 102, 0, R.string.del_all);
		if (chatAdapter.letterType != TYPE_VOICE) 
			menu.add(0, 103, 0, R.string.copy_letter);
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 101:
			// Works on chatAdapter.ids and letterChoose, which must describe the pressed row when
			// the item is chosen. The row is removed locally only after the server confirms the
			// delete.
			ChatTask.onDelLetterListener onDelLetterListener = new ChatTask.onDelLetterListener() {

				@Override
				public void onDelLetter(Boolean isdel) {
					if (isdel) {
						chatAdapter
						.getLetters().remove(chatAdapter.letterChoose);
						chatAdapter.notifyDataSetChanged();
					}else {
						Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.delete_fail),Toast.LENGTH_SHORT).show();
					}

				}
			};
			ChatTask.DelLetterTask delLetterTask = new ChatTask.DelLetterTask(chatAdapter.ids+"", onDelLetterListener);
			delLetterTask.executeA(null,null);
			break;
		case 102:
			// On success the list is replaced with a new empty one, and del_all_string is
			// broadcast with the partner's id so other screens can clear that chat too.
			ChatTask.onDelAllListener onDelAllListener =  new ChatTask.onDelAllListener() {

				@Override
				public void onDelAll(boolean isdelall) {
					if (isdelall) {
						letters = new ArrayList<UserLetters>();
						chatAdapter.setLetters(letters);
						chatAdapter.notifyDataSetChanged();
						Intent intent = new Intent("del_all_string");
						intent.putExtra("userid", userInfo.getId());
						sendBroadcast(intent);
					}else {
						Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.delete_fail),Toast.LENGTH_SHORT).show();
					}

				}
			};
			ChatTask.DelAllLetterTask delAllLetterTask = new ChatTask.DelAllLetterTask(userInfo.getId(), onDelAllListener);
			delAllLetterTask.executeA(null,null);
			break;
		case 103:
			// Copies the content of the first Letter in the chosen entry.
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
			cm.setText(chatAdapter
					.getItem(chatAdapter.letterChoose).getLetters().get(0).getContent());
		default:
			break;
		}
		// super runs after every item, including the handled ones.
		return super.onContextItemSelected(item);
	};




	@Override
	public void onReceiveSendCast(Intent intent) {
		// Only a state of 10 starts a send. A missing extra reads as 3 and does nothing.
		int done = intent.getIntExtra("state", 3);
		if (done == 10) {
			XFile file = (XFile) intent.getSerializableExtra("file");
			ChatTask.onSendListener sendAudioListener = new ChatTask.onSendListener() {

				@Override
				public void onResult(int result, UserLetters letters) {

				}

				@Override
				public void onSend(UserLetters result,UserLetters letters) {
					if (result!=null) {
						letters.getLetters().get(0).setUploaded(true);
						letters.setSendState(UserLetters.STATE_SUCCESS);
						UserLetters userLetters = new UserLetters();
						userLetters.setLetters(letters.getLetters());
						userLetters.setInfo(userInfo);
						Intent intent = new Intent(NEW_SEND_STRING);
						intent.setPackage(getPackageName());
						intent.putExtra(NEW_SEND_STRING, userLetters);
						sendBroadcast(intent);

					}else {
						letters.setSendState(UserLetters.STATE_FAIL);
						Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.send_fail),Toast.LENGTH_SHORT).show();

					}
					chatAdapter.notifyDataSetChanged();
					chatList.setSelection(ChatActivity.this.letters.size());
				}
			};
			// Sends the file's mid with its type, attached to the newLetter field, which is the
			// most recently created outgoing entry.
			ChatTask.SendTask sendTask = new ChatTask.SendTask(userInfo.getId(), file.getType(),
					file.getMid(), newLetter,sendAudioListener);
			sendTask.executeA(null,null);
		}
	}

	@Override
	public void onReceiveStateCast(Intent intent) {
		// A missing extra defaults to 2, which clears the played flag on the first Letter of every
		// entry. The adapter is refreshed in any case.
		int done = intent.getIntExtra("state", 2);
		if (done == 2) {
			for (UserLetters letters:letters) {
				letters.getLetters().get(0).setIsplayed(false);
			}
		}
		chatAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the image cache and unregisters the two receivers added in onCreate. The
		// sticker receiver was already removed in onPause.
		mImageFetcher.closeCache();
		unregisterReceiver(newLetterReceiver);
		unregisterReceiver(beginUpImageReceiver);
	}

	/**
	 * Puts an older page in front of the shown letters. The total is replaced by the server's
	 * value, not added to.
	 */
	public void setChatList(JSONObject result) {
		final ArrayList<UserLetters> list = UserLetters.parseJson(result, userInfo);
		// The page is reversed before insertion at index 0, so the rows end up in the same order
		// as the existing list.
		letters.addAll(0, ArrayList.reverse(list));

		letters.setTotal(list.getTotal());
		chatAdapter.setLetters(letters);
		chatAdapter.notifyDataSetChanged();
		// With 20 rows already shown and a page of 20 more, selecting 20 brings back roughly the
		// row that was at the top before the load. The 100 ms delay lets the adapter's new layout
		// apply first.
		chatList.postDelayed(new Runnable() {

			@Override
			public void run() {
				chatList.setSelection(list.size());
			}
		}, 100);
		if (chatListView!=null) {
			chatListView.onRefreshComplete();
		}
	}

	/**
	 * Same merge as setChatList, but for the first page, so it scrolls straight to the newest
	 * letter.
	 */
	public void firstSetChatList(JSONObject result) {
		ArrayList<UserLetters> list = UserLetters.parseJson(result, userInfo);
		letters.addAll(0, ArrayList.reverse(list));
		letters.setTotal(list.getTotal());
		chatAdapter.setLetters(letters);
		chatAdapter.notifyDataSetChanged();
		chatList.setSelection(letters.size());
		if (chatListView!=null) {
			chatListView.onRefreshComplete();
		}
	}
	/**
	 * Shows a picked picture as a pending row before uploading it. Both size keys point at the
	 * same local-path RPicture, so the adapter can draw it from disk until the upload finishes.
	 */
	BroadcastReceiver beginUpImageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// show the picture as a pending letter, then upload it in the background
			Letter letter = new Letter();
			letter.setTime(System.currentTimeMillis()+"");
			letter.setUploaded(false);
			letter.setCtype(TYPE_PIC);
			XFile photoFile = new XFile();
			photoFile.setmType(TYPE_PIC);
			RPicture picture = new RPicture();
			XFile pickedFile = (XFile) intent.getSerializableExtra("file");
			picture.setUrl(pickedFile.getFullPath());
			photoFile.getMediaInfoHashMap().put("300-550", picture);
			photoFile.getMediaInfoHashMap().put("300-150", picture);
			// The suffix is what follows the last dot, so "/sd/photo.png" gives "png". A path with
			// no dot keeps "jpg".
			int spot = -1;
			if (pickedFile!=null&&pickedFile.getFullPath()!=null) {
				spot = pickedFile.getFullPath().lastIndexOf(".");
			}
			String suffix = "jpg";
			if (spot!=-1){
				suffix = pickedFile.getFullPath().substring(spot+1, pickedFile.getFullPath().length());
			}
			photoFile.setSuffix(suffix);
			letter.setPhotoFile(photoFile);
			letter.setMe(1);
			ArrayList<Letter> letters = new ArrayList<Letter>();
			letters.add(letter);
			ChatActivity.this.newLetter = new UserLetters();
			ChatActivity.this.newLetter.setInfo(SolraLixDragonApp.user);
			ChatActivity.this.newLetter.setLetters(letters);

			chatAdapter.getLetters().add(ChatActivity.this.newLetter);
			chatAdapter.notifyDataSetChanged();
			chatList.setSelection(ChatActivity.this.letters.size());

			// Runs on the app's shared executor with this activity as the UploadUI, so the result
			// comes back through onUploadedUIUpdate.
			SolraLixDragonApp.app.executorService.submit(new UploadFileThread(ChatActivity.this.newLetter, ChatActivity.this));
		}
	};


	/**
	 * Called with the entry queued above. The send uses the uploaded file's mid and the ctype of
	 * that entry's first letter, falling back to 0 when it holds no letters.
	 */
	@Override
	public void onUploadedUIUpdate(int type, UploadFileThread.Uploadable uploadable, XFile file) {
		ChatTask.onSendListener sendAudioListener = new ChatTask.onSendListener() {

			@Override
			public void onResult(int result,UserLetters letters) {
			}

			@Override
			public void onSend(UserLetters result,UserLetters letters) {
				if (result!=null) {
					letters.getLetters().get(0).setUploaded(true);
					letters.setSendState(UserLetters.STATE_SUCCESS);
					UserLetters userLetters = new UserLetters();
					userLetters.setLetters(letters.getLetters());
					userLetters.setInfo(userInfo);
					Intent intent = new Intent(NEW_SEND_STRING);
					intent.setPackage(getPackageName());
					intent.putExtra(NEW_SEND_STRING, userLetters);
					sendBroadcast(intent);
				}else {
					letters.setSendState(UserLetters.STATE_FAIL);
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.send_fail),Toast.LENGTH_SHORT).show();
				}
				chatAdapter.notifyDataSetChanged();
				chatList.setSelection(ChatActivity.this.letters.size());
			}
		};
		// Works from the uploadable passed in rather than the newLetter field, so a later message
		// can't redirect this send.
		UserLetters letters = (UserLetters) uploadable;
		ArrayList<Letter> letterList = letters.getLetters();
		int ctype = 0;
		if (letterList!=null&&letterList.size()>0) {
			ctype = letterList.get(0).getCtype();
		}
		ChatTask.SendTask sendTask = new ChatTask.SendTask(userInfo.getId(), ctype,
				file.getMid(), letters,sendAudioListener);
		sendTask.executeA(null,null);
	}

	/**
	 * Adds a sticker chosen in the input panel as a pending row and sends the sticker item's adid
	 * as the message content.
	 */
	BroadcastReceiver sendMotionReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			MotionItem motionItem = (MotionItem) intent.getSerializableExtra("motionitem");
			Letter letter = new Letter();
			letter.setTime(System.currentTimeMillis()+"");
			letter.setUploaded(false);
			letter.setCtype(Letter.CTYPE_STICKER);
			letter.setItem(motionItem);
			letter.setMe(1);
			ArrayList<Letter> letters = new ArrayList<Letter>();
			letters.add(letter);
			ChatActivity.this.newLetter = new UserLetters();
			ChatActivity.this.newLetter.setInfo(SolraLixDragonApp.user);
			ChatActivity.this.newLetter.setLetters(letters);
			// Unlike the picture path, the sticker row starts in STATE_SEND, as text rows do.
			ChatActivity.this.newLetter.setSendState(UserLetters.STATE_SEND);
			
			chatAdapter.getLetters().add(ChatActivity.this.newLetter);
			chatAdapter.notifyDataSetChanged();
			chatList.setSelection(ChatActivity.this.letters.size());
			
			ChatTask.onSendListener sendStickerListener = new ChatTask.onSendListener() {
				
				@Override
				public void onSend(UserLetters result,UserLetters letters) {
					if (result!=null) {
						letters.getLetters().get(0).setUploaded(true);
						letters.setSendState(UserLetters.STATE_SUCCESS);
						UserLetters userLetters = new UserLetters();
						userLetters.setLetters(letters.getLetters());
						userLetters.setInfo(userInfo);
						Intent intent = new Intent(NEW_SEND_STRING);
						intent.setPackage(getPackageName());
						intent.putExtra(NEW_SEND_STRING, userLetters);
						sendBroadcast(intent);
						
					}else {
						letters.setSendState(UserLetters.STATE_FAIL);
						Toast.makeText(ChatActivity.this, SolraLixDragonApp.app.getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
						
					}
					chatAdapter.notifyDataSetChanged();
					chatList.setSelection(ChatActivity.this.letters.size());
				}
				
				@Override
				public void onResult(int done, UserLetters letters) {
					
				}
			};
			ChatTask.SendTask sendTask = new ChatTask.SendTask(userInfo.getId(), Letter.CTYPE_STICKER,
					ChatActivity.this.newLetter.getLetters().get(0).getItem().getAdid(), ChatActivity.this.newLetter, sendStickerListener);
			sendTask.executeA(null,null);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the back key first closes an open input panel
		if (keyCode == KeyEvent.KEYCODE_BACK && InputViewUtil.isShow(this, findViewById(R.id.comment_layout), getSupportFragmentManager())) {
			InputViewUtil.hide(this, findViewById(R.id.comment_layout), getSupportFragmentManager());
			return true;
		}
		// Any other key, or back with the panel already hidden, gets the default handling, which
		// for back finishes the activity.
		return super.onKeyDown(keyCode, event);
	}
}
