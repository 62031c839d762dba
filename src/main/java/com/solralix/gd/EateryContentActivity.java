/*
 * Shows one post's detail page: a header with a media pager, title, author, counters and an
 * optional voice clip, above an expandable comment list that loads more pages as the user reaches
 * its end. onCreate builds the header and list, then starts the detail load (getStarInitTask), the
 * first comment page, a read mark, and a delayed message that can open the review popup. Users
 * whose shared rights list grants admin-type rights get header controls to edit the title, pick
 * tags, save or delete. A save runs UpdataTask and, on success, PasspsTask in pass mode. The UI
 * listeners and the background tasks share openedPoint, starPoint, taged and dialog, and starPoint
 * stays null until the detail load delivers a result.
 */
package com.solralix.gd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.adapter.ExpandableCommentAdapter;
import com.solralix.gd.adapter.MediaFlipFragmentAdapter;
import com.solralix.gd.emoji.InputViewUtil;
import com.solralix.gd.emoji.MotionItem;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.AdminInfo;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Comment;
import com.solralix.gd.entity.MediaEntity;
import com.solralix.gd.entity.SampleFollowed;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.fragments.HomepageFragment;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.http.task.AddGoodTask;
import com.solralix.gd.http.task.AdminInspectTask;
import com.solralix.gd.http.task.FollowedTask;
import com.solralix.gd.utils.DIYAppUtil;
import com.solralix.gd.utils.DataCarryer;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.FontSizeUtil;
import com.solralix.gd.utils.TimeUtil;
import com.solralix.gd.utils.Utils;
import com.solralix.gd.utils.WidgetUtils;
import com.solralix.gd.utils.media.StreamingMediaPlayer;
import com.solralix.widget.SNSView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Fields used here but not declared in this class (openedPoint, starPoint, eCommentAdapter,
 * eCommentList, header, footer and others) come from the superclass chain. The scroll-listener
 * role is used only to fetch the next comment page when scrolling stops at the bottom.
 */
public class EateryContentActivity extends BaseContentActivity implements
		OnScrollListener {
	ImageView changeTitle;
	ImageView back;
	ImageView share;
	// opens the review popup when the page was started from a task item
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The message is sent 500 ms after onCreate rather than handled inline, so the popup
			// is shown on a window that is already attached; showAtLocation on the decor view
			// needs that. A missing position extra falls back to 0.
			if (getIntent().getBooleanExtra("task_item", false)) {
				showInspectView(getIntent().getStringExtra("spid"),
						getIntent().getIntExtra("position", 0));
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The "slm" extra must be present, because the next lines dereference openedPoint at once.
		// Group and child index default to -1, meaning the page was not opened from a list node;
		// the delete paths check this before sending their list-update broadcasts.
		openedPoint = (StarPoint) getIntent().getSerializableExtra("slm");
		fGroupIndex = getIntent().getIntExtra("group_index", -1);
		fChildIndex = getIntent().getIntExtra("child_index", -1);
		setContentView(R.layout.content);
		isShowNew = true;
		// Integer.valueOf throws NumberFormatException if the post id is not numeric, so a
		// malformed extra stops the activity here.
		commentMid = Integer.valueOf(openedPoint.getId());
		comment = (ImageButton) findViewById(R.id.comment);
		commentText = (EditText) findViewById(R.id.comment_text);
		sendButton = (TextView) findViewById(R.id.send);

		selectedView = findViewById(R.id.recommend);
		showSelected = (TextView) findViewById(R.id.show_selected);
		clearView = findViewById(R.id.clear);
		initCommentButton(TYPE_COMMENT);
		// The value 2 matches the second argument that every AddCommentTask in this class
		// receives.
		commentType = 2;
		initSend();

		initClean();

		micStatus = findViewById(R.id.mic_status);
		timeLeft = (TextView) findViewById(R.id.time_left);
		vu = (ImageView) findViewById(R.id.vu);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The header and footer are inflated without a parent because the list adopts them later.
		// initHeadView looks up views inside header, so the header must be inflated before it is
		// called.
		header = inflater.inflate(R.layout.eatery_listview_head, null);
		footer = inflater.inflate(R.layout.foot_view, null);
		FontSizeUtil.setFontSize((TextView) footer
				.findViewById(R.id.comment_footer_tip));
		// Besides wiring the header, initHeadView also starts the background detail load, so it
		// must run after the header view exists.
		initHeadView();
		findViewById(R.id.share).setVisibility(View.GONE);
		View more = findViewById(R.id.more);
		more.setVisibility(View.VISIBLE);

		more.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMoreMenu(more);
			}
		});

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The first page is requested with offset "0". The task reference is kept so
		// onScrollStateChanged can refuse a second fetch while this one runs, and onDestroy can
		// cancel it.
		task = new GetCommentTask(EateryContentActivity.this, "0",
				commentListener, openedPoint.getId()).executeA(null, null);

		InputViewUtil.initInputView(this, findViewById(R.id.comment_layout),
				this.getSupportFragmentManager());

		new NewsReadTask(this).executeA(null, null);
		// The client is stored in a static field of the application class, so any later screen
		// that reads it sees this instance and registration.
		SolraLixDragonApp.api = WXAPIFactory.createWXAPI(this,
				com.solralix.gd.http.Constants.WEIXINKEY, true);
		SolraLixDragonApp.api.registerApp(com.solralix.gd.http.Constants.WEIXINKEY);
		
		FontSizeUtil.setFontSize((TextView)findViewById(R.id.content_title), 20, 25);

		requestVisitors(openedPoint.getId(), "0", header, 2);
		eCommentList = (ExpandableListView) findViewById(R.id.comment_list);
		// The header goes in before setAdapter below; on older Android releases adding a header
		// after the adapter is set throws IllegalStateException.
		eCommentList.addHeaderView(header);
		eCommentList.setHeaderDividersEnabled(false);
		initImageFetcher(240);
		// The adapter must supply at least two groups, since both are expanded next. Group 1 holds
		// the loaded comments that the scroll handler counts and the sticker receiver prepends to.
		eCommentAdapter = new ExpandableCommentAdapter(this, fillCommentData(),
				"content", false, mImageFetcher, selectedView, eCommentList,
				footer, openedPoint.getUser());
		eCommentList.setAdapter(eCommentAdapter);
		eCommentList.setOnScrollListener(this);
		eCommentList.setItemsCanFocus(true);
		eCommentList.expandGroup(0);
		eCommentList.expandGroup(1);
		// Group clicks are consumed there, so the two groups expanded just above cannot be
		// collapsed by the user.
		setOnCommentItemClickListener();
		handler.sendEmptyMessageDelayed(0, 500L);
		share();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open emoji/input panel and reports the key as handled; only when
		// that panel is hidden does the key reach the default behaviour and leave the page.
		boolean handled = false;

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& InputViewUtil.isShow(EateryContentActivity.this,
						findViewById(R.id.comment_layout),
						this.getSupportFragmentManager())) {
			InputViewUtil.hide(EateryContentActivity.this,
					findViewById(R.id.comment_layout),
					this.getSupportFragmentManager());
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered in onResume and removed in onPause, so stickers are posted as
		// comments only while this page is in the foreground. Keep the two calls paired.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app)
				.registerReceiver(sendMotionReceiver,
						new IntentFilter("com.solralix.action.motion.send"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app)
				.unregisterReceiver(sendMotionReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The image cache is closed first; then the detail and comment tasks are cancelled with
		// interruption so they do not write into views of a destroyed activity, and the adapter
		// releases its own resources.
		mImageFetcher.closeCache();
		if (initTask != null) {
			initTask.cancel(true);
			initTask = null;
		}
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		if (eCommentAdapter != null) {
			eCommentAdapter.destory();
		}
		System.gc();
	}

	public static final int TYPE_CHANGE = 0;
	public static final int TYPE_ADD = 1;
	public static final int TYPE_DEL = 2;

	/**
	 * Action broadcast after a successful delete, from both PasspsTask in delete mode and
	 * DelPageTask, so other screens can react.
	 */
	public static final String DEL_SUCCESS = "del_success";

	private getStarInitTask initTask;

	/**
	 * Holds the latest comment-page request; it is replaced on each new page and is never null
	 * after onCreate.
	 */
	private AsyncTask task;
	/**
	 * Pager adapter whose file list is replaced when the detail arrives; UpdataTask later reads
	 * the same list to build its media ids.
	 */
	MediaFlipFragmentAdapter adapter;;

	ImageView headImage;
	TextView adminName;
	ImageView taskManIcon;
	TextView time;
	RelativeLayout picLayout;
	TextView level;
	TextView levelDetail;
	TextView browse;
	TextView follow;

	EditText title;
	Button pass, delButton, tags_star, contentVoice;

	/**
	 * Id of the view whose clip last started playing, taken from state broadcasts. The header
	 * voice button uses it to decide between pause/resume and a fresh start.
	 */
	private int nowviewid;

	View musicLayout;

	/**
	 * Finds every header view, applies the 4:3 pager size, shows editing controls by right,
	 * attaches all header click handlers, and finally starts the detail load that fills these
	 * views.
	 */
	private void initHeadView() {

		// The tag names come from shared app state. taged has the same length and starts all
		// false; updateUI and the tag dialog later set its entries.
		tagStrings = SolraLixDragonApp.ShowNames;
		taged = new boolean[tagStrings.length];
		picLayout = (RelativeLayout) header.findViewById(R.id.pic_pager_layout);
		title = (EditText) header.findViewById(R.id.title);

		title.setBackgroundDrawable(null);
		title.setFocusable(false);
		changeTitle = (ImageView) header.findViewById(R.id.change_title);

		time = (TextView) header.findViewById(R.id.admin_time);
		browse = (TextView) header.findViewById(R.id.admin_count);
		commentHead = (TextView) header.findViewById(R.id.comment_head);
		headImage = (ImageView) header.findViewById(R.id.head_image);
		adminName = (TextView) header.findViewById(R.id.admin_name);
		taskManIcon = (ImageView) header.findViewById(R.id.task_man_icon);
		follow = (TextView) header.findViewById(R.id.follow);
		level = (TextView) header.findViewById(R.id.level);
		levelDetail = (TextView) header.findViewById(R.id.level_detail);

		pager = (ViewPager) header.findViewById(R.id.pic_pager);

		starUp = (TextView) header.findViewById(R.id.up_star);
		starDown = (TextView) header.findViewById(R.id.down_star);
		DIYAppUtil.setViewGone(starDown);

		// The pager starts on page 0 with an empty file list; updateUI fills it once the detail
		// arrives.
		adapter = new MediaFlipFragmentAdapter(getSupportFragmentManager(),
				this, 0, this.openedPoint.getId());
		pager.setAdapter(adapter);
		flower = (ImageView) header.findViewById(R.id.flower);
		egg = (ImageView) header.findViewById(R.id.egg);
		contentVoice = (Button) header.findViewById(R.id.voice_content);
		delButton = (Button) header.findViewById(R.id.del_star);
		pass = (Button) header.findViewById(R.id.pass_star);
		pass.setText(R.string.save);
		tags_star = (Button) header.findViewById(R.id.tags_star);

		ArrayList<Integer> rights = SolraLixDragonApp.user.getRights();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pager.getLayoutParams();

		// Width is divided by 4 before multiplying, giving a 4:3 pager: a 720 px screen gives 180
		// * 3 = 540, and 722 px also gives 540 because the remainder is dropped.
		params.height = (SolraLixDragonApp.screenwidth / 4) * 3;

		pager.setLayoutParams(params);

		// Each rights check below only turns views on. An admin gets every control, while pass,
		// update and delete rights each unlock part of them. The title listener may be set more
		// than once, and every copy does the same thing.
		if (rights.contains(AdminInfo.RIGHT_ADMIN)) {
			header.findViewById(R.id.reviews_layout).setVisibility(View.VISIBLE);
			tags_star.setVisibility(View.VISIBLE);
			delButton.setVisibility(View.VISIBLE);
			pass.setVisibility(View.VISIBLE);
			changeTitle.setVisibility(View.VISIBLE);
			title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					DialogMag.TitleClick(title, EateryContentActivity.this,
							openedPoint.getTop(), openedPoint.getBest(),
							changelistener);

				}
			});
		}
		if (rights.contains(AdminInfo.RIGHT_PASS)) {

			header.findViewById(R.id.reviews_layout).setVisibility(View.VISIBLE);
			pass.setVisibility(View.VISIBLE);
		}

		if (rights.contains(AdminInfo.RIGHT_UPDATA)) {
			header.findViewById(R.id.reviews_layout).setVisibility(View.VISIBLE);
			tags_star.setVisibility(View.VISIBLE);
			changeTitle.setVisibility(View.VISIBLE);
			title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					DialogMag.TitleClick(title, EateryContentActivity.this,
							openedPoint.getTop(), openedPoint.getBest(),
							changelistener);
				}
			});
		}

		if (rights.contains(AdminInfo.RIGHT_DEL)) {
			header.findViewById(R.id.reviews_layout).setVisibility(View.VISIBLE);
			delButton.setVisibility(View.VISIBLE);
		}

		// Without update, admin or title rights the title stays read-only and the pencil icon is
		// hidden. Title rights alone make the title editable without showing the review buttons.
		if (!rights.contains(AdminInfo.RIGHT_UPDATA)
				&& !rights.contains(AdminInfo.RIGHT_ADMIN)
				&& !rights.contains(AdminInfo.RIGHT_TITLE)) {

			title.setBackgroundDrawable(null);
			title.setFocusable(false);
			changeTitle.setVisibility(View.GONE);
		} else {
			changeTitle.setVisibility(View.VISIBLE);
			title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					DialogMag.TitleClick(title, EateryContentActivity.this,
							openedPoint.getTop(), openedPoint.getBest(),
							changelistener);
				}
			});
		}

		// Attached in every case, but the icon can be tapped only when one of the blocks above
		// made it visible.
		changeTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				DialogMag.TitleClick(title, EateryContentActivity.this,
						openedPoint.getTop(), openedPoint.getBest(),
						changelistener);

			}
		});

		// Does nothing until the detail has loaded and has at least one voice. If the player is
		// already playing this button's clip, each tap toggles pause[0] between paused and
		// resumed. Otherwise playback starts from the first voice's first media URL for the
		// "400-300" format.
		contentVoice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				if (starPoint != null && starPoint.getMyVoices().size() > 0) {
					if (StreamingMediaPlayer.getInstance().isPlaying()
							&& nowviewid == R.id.voice_content) {
						if (pause[0] == false) {
							contentVoice
									.setBackgroundResource(R.drawable.eatery_play);
							StreamingMediaPlayer.getInstance().pausePlaying(
									R.id.voice_content);
							pause[0] = true;
						} else if (pause[0] == true) {
							contentVoice
									.setBackgroundResource(R.drawable.eatery_pause);
							StreamingMediaPlayer.getInstance().resumePlaying(
									R.id.voice_content);
							pause[0] = false;
						}
					} else {

						contentVoice.setBackgroundResource(R.drawable.eatery_pause);
						MediaEntity v = starPoint.getMyVoices().get(0);
						String pathurl = v.getMediaDetails().get(0).getPicUrl(
								"400-300");
						StreamingMediaPlayer.getInstance().startPlaying(
								pathurl, true, R.id.voice_content);
					}
				}
			}
		});
		// Delete runs PasspsTask with isPass false, which calls the delete endpoint and closes the
		// page on success.
		delButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				delpsTask = new PasspsTask(false, EateryContentActivity.this);
				delpsTask.executeA(null, null);
			}
		});
		pass.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// getText().toString() is never null, so only an empty title blocks the save and
				// shows a prompt instead.
				if(title.getText().toString() != null && title.getText().toString().length()<= 0){
					Toast.makeText(EateryContentActivity.this, getString(R.string.photo_title), Toast.LENGTH_SHORT).show();
				}else {


					// A save is a chain: UpdataTask posts title, tags and media; on success
					// passspListener starts PasspsTask in pass mode, and that task shows the final
					// toast.
					updataTask = new UpdataTask(EateryContentActivity.this,
							passspListener);
					updataTask.executeA(null, null);
				}
			}
		});

		// Opens the author's homepage fragment inside StubActivity, keyed by the author's id.
		// Nothing happens before starPoint is loaded.
		headImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (starPoint != null) {
					Intent intent = new Intent(EateryContentActivity.this,
							StubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("guid", starPoint.getUser().getId());
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", HomepageFragment.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		});

		tags_star.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showTagsItems();
			}
		});

		// Started last, after every header field is assigned, because updateUI writes into them
		// from onProgressUpdate and onPostExecute.
		initTask = new getStarInitTask();
		initTask.executeA(null, null);
		setFlowerListener(openedPoint.getId(), FROM_TIMELINE);
	}

	/**
	 * Paused state of the header voice clip. It is flipped only by that button's pause/resume
	 * branch.
	 */
	boolean[] pause = new boolean[] { false };

	/**
	 * Calls the pass or the delete endpoint, chosen by isPass, and reports the outcome. It shares
	 * the activity's dialog field with UpdataTask and ChangeTitleTask.
	 */
	public class PasspsTask extends com.solralix.gd.http.AsyncTask<Void, Void, Boolean> {

		boolean isPass;
		Context context;

		public PasspsTask(boolean isPass, Context context) {
			super();
			this.isPass = isPass;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The waiting dialog is built and shown only while the shared field is still null.
			// Once another task has created it, this task does not show it again, and it only
			// dismisses it in onPostExecute.
			if (dialog == null) {
				dialog = DialogMag.buildDialog2(EateryContentActivity.this,
						getString(R.string.prompt), getString(R.string.waiting));
				dialog.show();
			}

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url;
			if (isPass) {

				url = "http://apiv3.service.example/app/imanager/starline/passsps.json";
			} else {

				url = "http://apiv3.service.example/app/imanager/starline/delsps.json";
			}
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("appid", com.solralix.gd.http.Constants.PID);
			// The post id is added only once the detail load has set starPoint; before that the
			// request goes out without "spids".
			if (starPoint != null)
				paras.put("spids", starPoint.getId());

			paras.put("sid", com.solralix.gd.http.Constants.SID);
			// The parameters are encoded into a GET URL. A null response, for example on a network
			// failure, or any status other than REQUESTOK yields false.
			url = ServerStub.buildURL(paras, url);
			JSONObject json = ServerStub.JSONRequest(url, false);
			if (json != null && json.optInt("status") == Constants.REQUESTOK)
				return true;
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			// Pass mode only shows a toast. Delete mode, on success, sets RESULT_OK, sends
			// broadcasts and closes the page.
			if (isPass) {
				if (result) {
					Toast.makeText(context,
							context.getText(R.string.save_success),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context,
							context.getText(R.string.pass_fail),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (result) {

					Toast.makeText(context,
							context.getText(R.string.del_success),
							Toast.LENGTH_SHORT).show();
					setResult(RESULT_OK);
					// The local "update_list" broadcast is sent only when a list node index came
					// with the intent.
					if (fGroupIndex != -1) {
						Intent intent = new Intent("com.solralix.update.action");
						intent.putExtra("update_list",
								"update_list");
						LocalBroadcastManager.getInstance(SolraLixDragonApp.app)
								.sendBroadcast(intent);
					}
					// Sent through the global context broadcast, unlike the local broadcast just
					// above.
					Intent intent = new Intent(DEL_SUCCESS);
					context.sendBroadcast(intent);
					EateryContentActivity.this.finish();
				} else {

					Toast.makeText(context,
							context.getText(R.string.del_fail),
							Toast.LENGTH_SHORT).show();
				}
			}

		}

	}

	/**
	 * Posts the edited title, selected tags and the pager's media to the update endpoint. On
	 * success it hands off to the listener so the post is also passed.
	 */
	public class UpdataTask extends com.solralix.gd.http.AsyncTask<Void, Void, Boolean> {

		Context context;
		OnPassspListener listener;

		public UpdataTask(Context context, OnPassspListener listener) {
			super();
			this.context = context;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Unlike PasspsTask, this task shows the shared dialog on every run, creating it first
			// if needed.
			if (dialog == null) {
				dialog = DialogMag.buildDialog2(EateryContentActivity.this,
						getString(R.string.prompt), getString(R.string.waiting));

			}
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://apiv3.service.example/app/imanager/starline/updatesp.json";

			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("appid", com.solralix.gd.http.Constants.PID);
			paras.put("sid", com.solralix.gd.http.Constants.SID);
			paras.put("spid", openedPoint.getId());

			// convetToTitle puts one leading character for top and two for best in front of the
			// shown title, so the same counts are cut here. Example: best 1 and top 1 with text
			// "abcSoup" sends "Soup"; best 0 and top 1 with "aSoup" also sends "Soup".
			if (openedPoint.getBest() == 1 && openedPoint.getTop() == 1) {
				paras.put("title", title.getText().toString().substring(3));
			}else if (openedPoint.getBest() == 1 && openedPoint.getTop() == 0) {
				paras.put("title", title.getText().toString().substring(2));
			}else if (openedPoint.getBest() == 0 && openedPoint.getTop() == 1) {
				paras.put("title", title.getText().toString().substring(1));
			}else {
				paras.put("title",title.getText().toString());
			}

			StringBuffer tagBuffer = new StringBuffer("");
			StringBuffer pmidsBuffer = new StringBuffer("");

			// Each checked tag adds its WebNames entry plus a comma, and the trailing comma is cut
			// below. Example: taged {true, false, true} and names {"a", "b", "c"} give "a,c"; with
			// nothing checked, "" is sent.
			for (int i = 0; i < taged.length; i++) {
				if (taged[i]) {
					tagBuffer.append(SolraLixDragonApp.WebNames[i] + ",");
				}
			}
			paras.put(
					"tags",
					tagBuffer.toString().length() > 0 ? tagBuffer.toString()
							.substring(0, tagBuffer.toString().length() - 1)
							: tagBuffer.toString());
			String youku = "";
			// A video file in the pager sets vurls to the source of the first referenced video.
			// Every other file adds its mid, so mids 11 and 12 give pmids "11,12".
			for (XFile file : adapter.getFiles()) {
				if (file.getmType() == XFile.FILETYPE_VIDEO) {
					youku = starPoint.getRefVideos().get(0).getSource();
				} else {

					pmidsBuffer.append(file.getMid() + ",");
				}

			}

			paras.put("vurls", youku);

			paras.put(
					"pmids",
					pmidsBuffer.toString().length() > 0 ? pmidsBuffer.toString()
							.substring(0, pmidsBuffer.toString().length() - 1)
							: pmidsBuffer.toString());

			// Sent as a POST form, unlike the GET requests used by PasspsTask and getStarInitTask.
			JSONObject json = ServerStub.postJSON(url,
					ServerStub.buildParams(paras));
			if (json != null && json.optInt("status") == Constants.REQUESTOK)
				return true;
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result) {
				// On success the listener starts the pass step, and the verify broadcast tells
				// other screens about the change to this post.
				listener.onPasssp();
				sendVertifyBoardCast(false, openedPoint.getId());
			} else {
				dialog.dismiss();
				Toast.makeText(context, context.getText(R.string.pass_fail),
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	ChangeTitleTask changeTitleTask;
	UpdataTask updataTask;
	/**
	 * Waiting dialog shared by PasspsTask, UpdataTask and ChangeTitleTask. getStarInitTask and
	 * DelPageTask use their own.
	 */
	Dialog dialog;
	PopupWindow morePopupWindow;

	/**
	 * Called after a successful save so the caller can run the next step; passspListener uses it
	 * to start the pass request.
	 */
	public interface OnPassspListener {

		void onPasssp();
	}

	public interface GetCommentListener {

		void onGetComment(ArrayList<Comment> comments);
	}

	/**
	 * Holds whichever PasspsTask ran last, either a pass or a delete.
	 */
	PasspsTask delpsTask;

	/**
	 * Posts only the title to the title endpoint, with the same prefix cutting as UpdataTask. On
	 * success it shows a toast and sends the verify broadcast.
	 */
	public class ChangeTitleTask extends com.solralix.gd.http.AsyncTask<Void, Void, Boolean> {

		Context context;
		OnPassspListener listener;

		public ChangeTitleTask(Context context, OnPassspListener listener) {
			super();
			this.context = context;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null) {
				dialog = DialogMag.buildDialog2(EateryContentActivity.this,
						getString(R.string.prompt), getString(R.string.waiting));
			}
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://apiv3.service.example/app/imanager/starline/updatetitle.json";

			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("appid", com.solralix.gd.http.Constants.PID);
			paras.put("sid", com.solralix.gd.http.Constants.SID);
			paras.put("spid", openedPoint.getId());

			if (openedPoint.getBest() == 1 && openedPoint.getTop() == 1) {
				paras.put("title", title.getText().toString().substring(3));
			}else if (openedPoint.getBest() == 1 && openedPoint.getTop() == 0) {
				paras.put("title", title.getText().toString().substring(2));
			}else if (openedPoint.getBest() == 0 && openedPoint.getTop() == 1) {
				paras.put("title", title.getText().toString().substring(1));
			}else {
				paras.put("title",title.getText().toString());
			}

			JSONObject json = ServerStub.postJSON(url,
					ServerStub.buildParams(paras));
			if (json != null && json.optInt("status") == Constants.REQUESTOK)
				return true;
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result) {
				
				Toast.makeText(context, context.getText(R.string.save_success),
						Toast.LENGTH_SHORT).show();
				sendVertifyBoardCast(false, openedPoint.getId());
			} else {

				Toast.makeText(context, context.getText(R.string.pass_fail),
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * Second step of a save: runs PasspsTask in pass mode, whose onPostExecute shows the save or
	 * failure toast.
	 */
	OnPassspListener passspListener = new OnPassspListener() {

		@Override
		public void onPasssp() {

			delpsTask = new PasspsTask(true, EateryContentActivity.this);
			delpsTask.executeA(null, null);
		}
	};

	/**
	 * Passed to DialogMag.TitleClick and run when the title dialog confirms. An empty title only
	 * shows a prompt; otherwise ChangeTitleTask posts it.
	 */
	DialogMag.TitleChangelistener changelistener = new DialogMag.TitleChangelistener() {

		@Override
		public void onTitleChange() {
			if(title.getText().toString() != null && title.getText().toString().length()<= 0){
				Toast.makeText(EateryContentActivity.this, getString(R.string.photo_title), Toast.LENGTH_SHORT).show();
			}else {


				changeTitleTask = new ChangeTitleTask(
						EateryContentActivity.this, passspListener);
				changeTitleTask.executeA(null, null);
			}
		}
	};

	/**
	 * Loads the post detail in two requests: the first response is published as progress, the
	 * second is returned. updateUI runs for both, so the page fills from the first and is
	 * refreshed by the second. Its own dialog field hides the activity's shared one.
	 */
	public class getStarInitTask extends com.solralix.gd.http.AsyncTask<Void, StarPoint, StarPoint> {
		Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = DialogMag.buildDialog2(EateryContentActivity.this,
					getString(R.string.prompt), getString(R.string.waiting));
			dialog.show();
		}

		@Override
		protected StarPoint doInBackground(Void... params) {

			return getStarPoint();
		}

		@Override
		protected void onProgressUpdate(StarPoint... values) {

			super.onProgressUpdate(values);
			if (values != null && values.length > 0) {

				// Runs on the UI thread, so it may touch the header views directly.
				updateUI(values[0]);
			}
		}

		@Override
		protected void onPostExecute(StarPoint result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the update. A null result leaves whatever the
			// progress step already showed.
			dialog.dismiss();
			updateUI(result);
		}

		/**
		 * Ignores null. Otherwise it replaces both openedPoint and starPoint with the loaded copy,
		 * so later tasks and listeners use the server's data, and then fills every header view
		 * from it.
		 */
		private void updateUI(StarPoint result) {
			if (result != null) {
				openedPoint = result;
				starPoint = result;
				title.setText(ParseMsgUtil.convetToTitle(
						EateryContentActivity.this,
						Utils.changeText(SolraLixDragonApp.debug, result.getId(),
								result.getTitle()), result.getTop(),
						result.getBest()), TextView.BufferType.SPANNABLE);
				title.setHint(R.string.photo_title);
				starDown.setText("" + result.getDownCount());
				starUp.setText("" + result.getUpCount());
				// spDate must hold a numeric timestamp; Long.parseLong throws
				// NumberFormatException otherwise.
				time.setText(TimeUtil.getBeforeTimeStr(Long.parseLong(result
						.getSpDate())));

				browse.setText(result.getViewCount()
						+ getString(R.string.viewcount));
				// Task-man and admin authors get an icon and a name cut to 3 characters, other
				// authors a name cut to 7. Example: "abcdefgh" becomes "abc..." with the icon and
				// "abcdefg..." without it.
				if (result.getUser().getRcode() == UserInfo.TASK_MAN
						|| result.getUser().getRcode() == UserInfo.ADMIN) {
					taskManIcon.setVisibility(View.VISIBLE);
					adminName.setText(result.getUser().getNickname().length() > 3 ? result
							.getUser().getNickname().substring(0, 3) + "..."
							: result.getUser().getNickname());
					if (result.getUser().getRcode() == UserInfo.TASK_MAN) {
						taskManIcon.setImageResource(R.drawable.task_man_icon);
					} else {
						taskManIcon.setImageResource(R.drawable.admin_icon);
					}

				} else {
					taskManIcon.setVisibility(View.GONE);
					adminName.setText(result.getUser().getNickname().length() > 7 ? result
							.getUser().getNickname().substring(0, 7) + "..."
							: result.getUser().getNickname());
				}

				// The follow button is hidden on the viewer's own post.
				if (result.getUser().getId().equals(SolraLixDragonApp.user.getId())) {
					follow.setVisibility(View.GONE);
				} else {

					follow.setVisibility(View.VISIBLE);
					if (result.getUser().getFollowed() == 1) {
						// 已关注

						follow.setBackgroundResource(R.drawable.has_followed);
						follow.setText(R.string.has_followed);
					} else {

						// 未关注
						follow.setBackgroundResource(R.drawable.follow_add);
						follow.setText(R.string.concern);
						// The follow request is wrapped in LoginHelper.login. A non-null result
						// shows the server's message, marks the author followed and disables
						// further taps; a null result shows a parse-failure toast.
						follow.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								LoginHelper.login(EateryContentActivity.this, new OnClickListener() {

									@Override
									public void onClick(View v) {
										new FollowedTask(0, new FollowedTask.FollowCallback() {

											@Override
											public void postCallbackMsg(
													SampleFollowed result, int followType) {
												if (result != null) {
													Toast.makeText(SolraLixDragonApp.app, result.getMsg(), Toast.LENGTH_SHORT).show();
													follow.setBackgroundResource(R.drawable.has_followed);
													follow.setText(R.string.has_followed);
													follow.setClickable(false);
												}else {
													Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.parse_fail), Toast.LENGTH_SHORT).show();
												}
											}
										}, result.getUser().getId()).executeA();
									}
								});
							}
						});
					}
				}

				// Uses starPoint, which was set to this same result at the top of the method.
				WidgetUtils.setUserLevel(level, starPoint.getUser()
						.getUser_level());

				// Photos are applied first and videos second, so when both exist the pager shows
				// the videos, while DataCarryer.picFiles still keeps the photos.
				if (result.getPhotos() != null && result.getPhotos().size() > 0) {
					adapter.getFiles().clear();
					adapter.getFiles().addAll(result.getPhotos());
					DataCarryer.picFiles = result.getPhotos();
				}

				if (result.getVideos() != null && result.getVideos().size() > 0) {
					adapter.getFiles().clear();
					adapter.getFiles().addAll(result.getVideos());

				}

				if (result.getTags() != null) {
					// WebNames is padded with empty names when it is missing or shorter than the
					// shown names, so the index j used below always exists.
					if (SolraLixDragonApp.WebNames == null
							|| SolraLixDragonApp.WebNames.length < tagStrings.length) {
						SolraLixDragonApp.WebNames = new String[tagStrings.length];
						for (int i = 0; i < tagStrings.length; i++) {
							SolraLixDragonApp.WebNames[i] = "";
						}
					}

					// Each post tag is compared case-insensitively against every web name, and
					// each match sets its taged entry. Earlier true entries are never cleared
					// here.
					for (int i = 0; i < result.getTags().length; i++) {

						String tags = result.getTags()[i];

						for (int j = 0; j < tagStrings.length; j++) {

							if (SolraLixDragonApp.WebNames[j]
									.equalsIgnoreCase(tags)) {
								taged[j] = true;
							}
						}
					}
				}

				// The author's head image loads with a loading stub and is cached in memory and on
				// disk.
				SolraLixDragonApp.imageLoader.displayImage(result.getUser()
						.getHeadimage(), headImage, new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.loadingimage).cacheInMemory()
						.cacheOnDisc().build());
				// Required after the file list was replaced above, or the pager keeps showing
				// stale pages.
				adapter.notifyDataSetChanged();

				// getMyVoices() must be non-null here. With a voice, the button is shown with the
				// first clip's duration from getTimes().
				if (result.getMyVoices().size() > 0) {
					picLayout.setVisibility(View.VISIBLE);
					contentVoice.setVisibility(View.VISIBLE);
					contentVoice.setText(""
							+ result.getMyVoices().get(0).getTimes());
				} else {
					contentVoice.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Builds one GET URL with the post id and several size-list parameters; pads get an extra
		 * video entry and an image type. The same URL is requested twice with different flags, and
		 * each response counts only when its status equals REQUESTOK; its "attachment" object then
		 * fills a new StarPoint.
		 */
		StarPoint getStarPoint() {

			StarPoint point = null;
			String url = "http://apiv3.service.example/app/starline/getspd.json";
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("spid", openedPoint.getId() + "");
			paras.put("pmtfs", "300-150,300-0,300-250");
			paras.put("mmtfs", "400-300");
			paras.put("mvmtfs", "400-300");
			if (SolraLixDragonApp.ispad) {
				paras.put("vmtfs", "200-100,300-150,200-110");
				paras.put("imagetype", "100");
			} else {
				paras.put("vmtfs", "200-100,300-150");
			}
			url = ServerStub.buildURL(paras, url);
			// the first result is published as progress, the second one is returned
			JSONObject localJson = ServerStub.JSONRequest(url, false, true);
			if (localJson != null && localJson.optInt("status") == Constants.REQUESTOK) {
				localJson = localJson.optJSONObject("attachment");
				StarPoint localPoint = new StarPoint();
				localPoint.fillThis(localJson);
				publishProgress(localPoint);

			}
			JSONObject json = ServerStub.JSONRequest(url, true, false);
			if (json != null && json.optInt("status") == Constants.REQUESTOK) {
				json = json.optJSONObject("attachment");
				point = new StarPoint();
				point.fillThis(json);
			}
			return point;
		}
	}

	/**
	 * Reports the post as read. It returns the response status, or -1 without a response, and no
	 * onPostExecute here acts on that value.
	 */
	public class NewsReadTask extends com.solralix.gd.http.AsyncTask<Void, Void, Integer> {
		Context context;

		public NewsReadTask(Context context) {
			super();
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();

			String url = "http://apiv3.service.example/app/starline/read.json";

			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("spid", openedPoint.getId() + "");

			url = ServerStub.buildURL(paras, url);
			JSONObject json = ServerStub.JSONRequest(url, false);
			return json == null ? -1 : json.optInt("status");

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * When scrolling stops at the last item, a new page is fetched only if group 1 holds fewer
	 * comments than the total and no fetch is running. The offset is the current count: 20 of 45
	 * loaded requests offset "20".
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if ( eCommentAdapter != null&& eCommentAdapter
							.getDatas() != null &&eCommentAdapter
							.getDatas().get(1)!= null &&eCommentAdapter
							.getDatas().get(1).getComments() != null &&eCommentAdapter
							.getDatas().get(1).getComments().size() < getComments().getTotal()
							&& task.getStatus() != AsyncTask.Status.RUNNING) {
							task = new GetCommentTask(EateryContentActivity.this,
									eCommentAdapter.getDatas()
											.get(1).getComments().size() + "",
									commentListener, openedPoint.getId())
									.executeA(null, null);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Only state 10 is acted on (default 3): the recorded audio file's mid is posted as an audio
	 * comment on this post, together with the selected ids.
	 */
	@Override
	public void onReceiveSendCast(Intent intent) {
		int state = intent.getIntExtra("state", 3);
		if (state == 10) {
			XFile file = (XFile) intent
					.getSerializableExtra("file");
			StringBuffer sb = getSelectedIds();
			new AddCommentTask(EateryContentActivity.this, 2,
					Integer.valueOf(openedPoint.getId()), "", sb.toString(),
					Comment.CTYPE_AUDIO, String.valueOf(file.getMid()))
					.executeA(null, null);

		}

	}

	/**
	 * Posts the chosen sticker as a comment. When isShowNew is set it also adds a local copy at
	 * the top of group 1 without waiting for the server, addressed to the selected comment's
	 * author when a reply target is selected, and removes the footer.
	 */
	BroadcastReceiver sendMotionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MotionItem item = (MotionItem) intent
					.getSerializableExtra("motionitem");
			StringBuffer sb = getSelectedIds();
			new AddCommentTask(EateryContentActivity.this, 2,
					VoiceBaseActivity.commentMid, item.getAdid(),
					sb.toString(), Comment.CTYPE_STICKER, "").executeA(
					null, null);
			if (isShowNew) {
				newcomment = new Comment();
				newcomment.setItem(item);
				newcomment.setCtype(Comment.CTYPE_STICKER);
				newcomment.setUser(SolraLixDragonApp.user);
				if (currentReComment != null && currentReComment.user != null
						&& currentReComment.isSelected()) {
					newcomment.toUser = currentReComment.getUser();
				}
				eCommentAdapter.getDatas().get(1).getComments().add(0, newcomment);
				eCommentAdapter.notifyDataSetChanged();
				eCommentList.removeFooterView(footer);

			}
		}
	};

	/**
	 * Player state broadcasts; the defaults are state 2 and the ctrl view id. For a comment clip,
	 * start records the view and stop clears every comment's played flag. For the header clip,
	 * start records the view and clears the comment flags, while stop restores the play icon.
	 */
	@Override
	public void onReceiveStateCast(Intent intent) {
		int state = intent.getIntExtra("state", 2);
		int viewid = intent.getIntExtra("viewid", R.id.ctrl);
		Log.d("player", "state " + state);
		if (viewid == R.id.content_voice) {
			if (state == 1) {
				nowviewid = viewid;

			} else if (state == 2) {
				for (Comment com : getComments()) {
					com.setIsplayed(false);
				}
				eCommentAdapter.notifyDataSetChanged();
			}

		} else if (viewid == R.id.voice_content) {
			if (state == 1) {
				nowviewid = viewid;
				for (Comment com : getComments()) {
					com.setIsplayed(false);
				}
				eCommentAdapter.notifyDataSetChanged();
			} else if (state == 2) {
				if (starPoint.getMyVoices().size() > 0)
					contentVoice.setBackgroundResource(R.drawable.eatery_play);
			}

		}

	}

	/**
	 * Used after a comment is removed: the total and the adapter's selected count both drop by one
	 * and the head text is rebuilt. Example: a total of 12 becomes 11, and $var in the string
	 * shows 11.
	 */
	public void changeComHead() {
		getComments().setTotal(getComments().getTotal() - 1);
		eCommentAdapter.selected = eCommentAdapter.selected - 1;
		commentHead.setText(getString(R.string.com_count).replace("$var",
				"" + getComments().getTotal()));
		eCommentAdapter.notifyDataSetChanged();
		FontSizeUtil.setFontSize(commentHead);
	}

	String[] tagStrings;
	boolean[] taged;
	ListView lv;

	/**
	 * Multi-choice tag dialog seeded from taged. Confirming with nothing checked shows a toast and
	 * reopens the dialog; otherwise every checked position sets its taged entry to true.
	 */
	private void showTagsItems() {

		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.tag))
				.setMultiChoiceItems(tagStrings, taged,
						new OnMultiChoiceClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {

								if (isChecked) {

									// Only checks are mirrored into the list view; unchecking an
									// item is not forwarded here.
									lv.setItemChecked(which, isChecked);
								}

							}
						})
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								if (lv.getCheckedItemPositions() != null
										&& lv.getCheckedItemPositions().size() <= 0) {

									Toast.makeText(
											EateryContentActivity.this,
											getString(R.string.tags_null),
											Toast.LENGTH_SHORT).show();
									showTagsItems();
								} else {

									for (int i = 0; i < taged.length; i++) {

										if (lv.getCheckedItemPositions().get(i)) {

											taged[i] = true;
										}
									}
								}

							}
						})
				.setNegativeButton(getString(R.string.cancel), null).create();
		// The list view is captured before show so both listeners above can read its checked
		// positions.
		lv = alertDialog.getListView();
		alertDialog.show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the share view's single-sign-on handler when one is pending.
		if (SNSView.mSsoHandler != null) {
			SNSView.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	public void setOnCommentItemClickListener() {
		eCommentList.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the group click, so the groups stay expanded.
				return true;
			}
		});

		eCommentList.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
				showCommentPopupWindow(view, groupPosition, childPosition);
				// Returning false lets the list keep its default child-click handling after the
				// popup is shown.
				return false;
			}
		});
	}

	/**
	 * Acts as a toggle: the first tap builds and shows the menu, and the next tap dismisses it and
	 * clears the field. Each item handler also clears the field, so the following tap builds a
	 * fresh menu. Delete appears only on the viewer's own post. The best option appears only for
	 * users with best rights on others' posts, and is clickable only while the post is not yet
	 * best.
	 */
	private void showMoreMenu(View view) {
		LinearLayout menuView = (LinearLayout) View.inflate(this,
				R.layout.more_menu_pop, null);
		if (morePopupWindow == null) {
			morePopupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			morePopupWindow.showAsDropDown(view);
			morePopupWindow.setOutsideTouchable(true);
			menuView.findViewById(R.id.detail_report).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					DialogMag.showSingleChioceDlg(openedPoint.getId(), 58, EateryContentActivity.this, false);
					morePopupWindow.dismiss();
					morePopupWindow = null;
				}
			});

			if (openedPoint.getUser().getId().equalsIgnoreCase(SolraLixDragonApp.myuserid)) {
				View delView = menuView.findViewById(R.id.del);
				delView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						new DelPageTask(EateryContentActivity.this, openedPoint).executeA(null, null);
						morePopupWindow.dismiss();
						morePopupWindow = null;
					}
				});
			} else {
				View delView = menuView.findViewById(R.id.del);
				delView.setVisibility(View.GONE);
			}
			if(SolraLixDragonApp.user.getRights().contains(AdminInfo.RIGHT_BEST)
					&& !SolraLixDragonApp.user.getId().equals(openedPoint.getUser().getId())){
				if (openedPoint.getBest() == 1) {
					TextView textView = (TextView) menuView.findViewById(R.id.good_text);
					textView.setText(getString(R.string.has_addgood));
					ImageView imageView = (ImageView) menuView.findViewById(R.id.add_good_icon);
					imageView.setImageResource(R.drawable.pop_best_check);
				} else {
					TextView textView = (TextView) menuView.findViewById(R.id.good_text);
					textView.setText(getString(R.string.addgood));
					ImageView imageView = (ImageView) menuView.findViewById(R.id.add_good_icon);
					imageView.setImageResource(R.drawable.pop_best);
					View addGood = menuView.findViewById(R.id.add_good);
					addGood.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							LoginHelper.login(EateryContentActivity.this, new OnClickListener() {

								@Override
								public void onClick(View v) {
									showInspectWindow();
									morePopupWindow.dismiss();
									morePopupWindow = null;
								}
							});
						}
					});
				}
			}else{
				View addGood = menuView.findViewById(R.id.add_good);
				addGood.setVisibility(View.GONE);
			}
		} else {
			morePopupWindow.dismiss();
			morePopupWindow = null;
		}
	}

	/**
	 * Builds the best-marking popup and lays it out by device. Pads get 400 by 300, centred
	 * horizontally. Phones get a width of screen minus 40 and a height of half the screen below
	 * 800 px, a third otherwise. Example: a 720x1280 phone gives x 20, y (1280 - 200) / 2 = 540,
	 * width 680, height 426.
	 */
	private void showInspectWindow() {
		LinearLayout view = (LinearLayout) View.inflate(this,
				R.layout.add_good_layout, null);
		final PopupWindow popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.inspect_pop_up));
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.NO_GRAVITY, 0, 0);
			popupWindow.setContentView(view);
			if (SolraLixDragonApp.ispad) {
				popupWindow.update((SolraLixDragonApp.screenwidth - 400) / 2,
						(SolraLixDragonApp.screenheight - 200) / 2, 400, 300);
			} else {
				if (SolraLixDragonApp.screenheight < 800) {
					popupWindow.update(20,
							(SolraLixDragonApp.screenheight - 200) / 2,
							SolraLixDragonApp.screenwidth - 40,
							SolraLixDragonApp.screenheight / 2);
				} else {
					popupWindow.update(20,
							(SolraLixDragonApp.screenheight - 200) / 2,
							SolraLixDragonApp.screenwidth - 40,
							SolraLixDragonApp.screenheight / 3);
				}
			}
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			// A touch outside the popup dismisses it and is consumed.
			popupWindow.setTouchInterceptor(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						popupWindow.dismiss();
						return true;
					}
					return false;
				}
			});

		}
		TextView maxBest = (TextView) view.findViewById(R.id.max_best);
		// The literal "100" in the shared hint text is replaced with the current maxBest before
		// the HTML is parsed.
		maxBest.setText(Html.fromHtml(SolraLixDragonApp.htmlHint.replace("100",
				String.valueOf(SolraLixDragonApp.maxBest))));
		final EditText addGoodReasonView = (EditText) view
				.findViewById(R.id.add_good_reason);
		final CheckBox checkbox = (CheckBox) view.findViewById(R.id.top);
		view.findViewById(R.id.submit_top).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A blank reason after trimming only shows a toast. Otherwise the checkbox
						// sends "1" or "0" for top together with the trimmed reason.
						if (addGoodReasonView.getText().toString().trim().equals("")) {
							Toast.makeText(SolraLixDragonApp.app,
									R.string.empty_msg, Toast.LENGTH_SHORT)
									.show();
						} else {
							new AddGoodTask(openedPoint.getId(), checkbox.isChecked() ? "1" : "0",
									addGoodReasonView.getText().toString().trim(), new AddGoodTask.AddGoodCallback() {
								@Override
								public void postAddGoodResult(
										boolean addGood) {
									if (addGood) {
										openedPoint.setBest(1);
										// The title shows the new label, which a later save
										// cuts off again.
										title.setText(ParseMsgUtil.convetToTitle(EateryContentActivity.this, openedPoint.getTitle(),
												openedPoint.getTop(), openedPoint.getBest()), TextView.BufferType.SPANNABLE);
									}
								}

							}).executeA(null, null);
							popupWindow.dismiss();
						}
					}
				});

		view.findViewById(R.id.close_pop).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
	}

	private AdminInspectTask adminInspectTask;

	/**
	 * Review popup for task items. Any dismissal finishes the activity through the dismiss
	 * listener, and a second submit is refused while one is still running. Submit needs non-blank
	 * text and maps level_1, level_2 and level_3 to 3, 2 and 1 (0 when none is picked); ignore
	 * sends level "0". Success broadcasts the item position.
	 */
	private void showInspectView(final String spid, final int position) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.inspect_pop, null);
		final PopupWindow popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.inspect_pop_up));
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.NO_GRAVITY, 0, 0);
			popupWindow.setContentView(view);
			if (SolraLixDragonApp.ispad) {
				// On pads the popup sits 420 px above the bottom edge. Phones use y = height -
				// height / 3 - 120, so a 1280 px screen gives 1280 - 426 - 120 = 734.
				popupWindow.update((SolraLixDragonApp.screenwidth - 400) / 2,
						SolraLixDragonApp.screenheight - 420, 400, 300);
			} else {
				if (SolraLixDragonApp.screenheight < 800) {
					popupWindow
							.update(20,
									SolraLixDragonApp.screenheight
											- SolraLixDragonApp.screenheight / 3
											- 120,
									SolraLixDragonApp.screenwidth - 40,
									SolraLixDragonApp.screenheight / 2);
				} else {
					popupWindow
							.update(20,
									SolraLixDragonApp.screenheight
											- SolraLixDragonApp.screenheight / 3
											- 120,
									SolraLixDragonApp.screenwidth - 40,
									SolraLixDragonApp.screenheight / 3);
				}
			}
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			popupWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {

					EateryContentActivity.this.finish();
				}
			});
		}
		final RadioGroup radioGroup = (RadioGroup) view
				.findViewById(R.id.select_radio);
		final EditText inspectContent = (EditText) view
				.findViewById(R.id.inspect_content);
		view.findViewById(R.id.submit_top).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (adminInspectTask != null
								&& adminInspectTask.getStatus() == AsyncTask.Status.RUNNING) {
							Toast.makeText(SolraLixDragonApp.app,
									SolraLixDragonApp.app
											.getString(R.string.running_wait),
									Toast.LENGTH_SHORT).show();
						} else {
							if (inspectContent.getText().toString().trim()
									.equals("")) {
								Toast.makeText(SolraLixDragonApp.app,
										R.string.empty_msg, Toast.LENGTH_SHORT)
										.show();
							} else {
								int level = 0;
								switch (radioGroup.getCheckedRadioButtonId()) {
								case R.id.level_1:
									level = 3;
									break;
								case R.id.level_2:
									level = 2;
									break;
								case R.id.level_3:
									level = 1;
									break;
								default:
									break;
								}
								adminInspectTask = new AdminInspectTask(spid,
										String.valueOf(level), inspectContent
												.getText().toString(),
										new AdminInspectTask.InspectCallback() {

											@Override
											public void postInspectResult(
													boolean msg) {
												if (msg) {
													popupWindow.dismiss();

													Intent intent = new Intent(
															"com.solralix.gd.task");
													intent.putExtra("position",
															position);
													SolraLixDragonApp.app
															.sendBroadcast(intent);
													// dismiss() has already run the listener that calls
													// finish(), so this check avoids finishing twice.
													if (!isFinishing())
														finish();
												}
											}

										});
								adminInspectTask.executeA(null, null);
							}
						}
					}
				});
		view.findViewById(R.id.inspect_ignore).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (adminInspectTask != null
								&& adminInspectTask.getStatus() == AsyncTask.Status.RUNNING) {
							Toast.makeText(SolraLixDragonApp.app,
									SolraLixDragonApp.app
											.getString(R.string.running_wait),
									Toast.LENGTH_SHORT).show();
						} else {
							adminInspectTask = new AdminInspectTask(spid, "0", inspectContent.getText().toString(),
									new AdminInspectTask.InspectCallback() {

										@Override
										public void postInspectResult(
												boolean msg) {
											if (msg) {
												popupWindow.dismiss();

												Intent intent = new Intent(
														"com.solralix.gd.task");
												intent.putExtra("position",
														position);
												SolraLixDragonApp.app
														.sendBroadcast(intent);
												if (!isFinishing())
													finish();
											}
										}

									});
							adminInspectTask.executeA(null, null);
						}
					}
				});
		view.findViewById(R.id.close_pop).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
	}

	/**
	 * -1 means the page was not opened from a list node; it is read by PasspsTask and DelPageTask.
	 */
	int fGroupIndex = -1;
	int fChildIndex = -1;

	/**
	 * Removes the viewer's own post. Success is status 200: it sends a node-removal broadcast when
	 * list indices came with the intent, then DEL_SUCCESS, and closes the page. Any other result
	 * shows a failure toast.
	 */
	public class DelPageTask extends com.solralix.gd.http.AsyncTask<Void, Integer, Integer> {

		private Dialog waiting;
		private Context mContext;
		private StarPoint removePoint;

		public DelPageTask(Context context, StarPoint point) {
			mContext = context;
			removePoint = point;
		}

		@Override
		protected void onPostExecute(Integer rslt) {
			super.onPostExecute(rslt);
			if (waiting != null && waiting.isShowing()) {
				waiting.dismiss();
			}
			if (rslt != null && rslt == 200) {
				if (fGroupIndex != -1) {
					Intent intent = new Intent("com.solralix.intent.delnode");
					intent.putExtra("group_index", fGroupIndex);
					intent.putExtra("child_index", fChildIndex);
					mContext.sendBroadcast(intent);
				}
				Intent intent = new Intent(DEL_SUCCESS);
				mContext.sendBroadcast(intent);
				EateryContentActivity.this.finish();
			} else {
				Toast.makeText((Activity) mContext,
						((Activity) mContext).getString(R.string.del_fail),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waiting = DialogMag.buildDialog2((Activity) mContext,
					mContext.getString(R.string.prompt), mContext
							.getString(R.string.waiting));
			waiting.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://apiv3.service.example/app/istarline/removepoint.json";
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("spids", removePoint.getId() + "");
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras,
					url), true, false);
			// Returns null when no response arrived, and the null check in onPostExecute treats
			// that as a failure.
			return json != null ? json.optInt("status") : null;
		}
	}
	/**
	 * Up-votes one comment. On status 200 the comment id is recorded in commentCids, its count
	 * goes up by one and the count label is refreshed when present; both outcomes show a fixed
	 * toast.
	 */
	public class UpCommentTask extends com.solralix.gd.http.AsyncTask<Void, Void, Boolean> {
		Comment cmt;

		public UpCommentTask(Comment com) {
			super();
			this.cmt = com;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://apiv3.service.example/icomment/up.json";
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("cid", cmt.cid);
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), false);
			if (json != null) {
				int status = json.optInt("status");
				if (status == 200) {
					return true;
				} else
					return false;

			} else
				return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				commentCids.add(cmt.cid);
				cmt.upCount++;
				if(commentUpcount != null){
					commentUpcount.setText(String.valueOf(cmt.upCount) + "顶");
				}
				Toast.makeText(getApplicationContext(), "发表成功!",
						Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(getApplicationContext(), "发表失败,请检查你的网络!",
						Toast.LENGTH_SHORT).show();

			}
		}

	}
}
