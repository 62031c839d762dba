/*
 * Shows the detail screen for a single StarPoint passed in the intent under "slm", with a header
 * holding its media pager, music player, voice clip, title, tags, download entry and ad, and a
 * two-group expandable comment list below it. onCreate builds the list and header, and
 * initHeadView starts getStarInitTask. That task fills the header through updateUI twice: first
 * from the cached response, then from the network one. updateUI stores starPoint, which the
 * download, purchase, voice, update and pass/delete paths all read later. Playback on the ctrl and
 * voice_content buttons goes through the StreamingMediaPlayer singleton, coordinated by nowviewid,
 * pause[0] and the progress and state broadcasts. Saving runs UpdataTask, and on success
 * passspListener follows it with PasspsTask(true).
 */
package com.solralix.gd;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.Analytics.AnalytickeyUtil;
import com.solralix.gd.adapter.ExpandableCommentAdapter;
import com.solralix.gd.adapter.MediaFlipFragmentAdapter;
import com.solralix.gd.download.DownloadManager;
import com.solralix.gd.download.DownloadUtil;
import com.solralix.gd.emoji.InputViewUtil;
import com.solralix.gd.emoji.MotionItem;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Comment;
import com.solralix.gd.entity.MediaEntity;
import com.solralix.gd.entity.RPicture;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.entity.StorePrice;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.entity.Xpurchase;
import com.solralix.gd.fragments.DownloadParentFragment;
import com.solralix.gd.fragments.HomepageFragment;
import com.solralix.gd.fragments.PaySelectFragment;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.http.task.PayOrderTask;
import com.solralix.gd.utils.AdUtils;
import com.solralix.gd.utils.DIYAppUtil;
import com.solralix.gd.utils.DataCarryer;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.FontSizeUtil;
import com.solralix.gd.utils.MediaUtils;
import com.solralix.gd.utils.Utils;
import com.solralix.gd.utils.WidgetUtils;
import com.solralix.gd.utils.media.StreamingMediaPlayer;
import com.solralix.widget.SNSView;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * @Description 此类主要用于显示仪表板详情
 * 
 */
public class ContentActivity extends BaseContentActivity implements
		AbsListView.OnScrollListener {
	public static final int TYPE_CHANGE = 0;
	public static final int TYPE_ADD = 1;
	public static final int TYPE_DEL = 2;
	/**
	 * Audio tracks of the loaded point, appended in updateUI. Every reader, from the progress
	 * receiver to the play button and the state handler, only looks at the first element.
	 */
	private ArrayList<XFile> musics = new ArrayList<XFile>();
	private TextView time;
	private TextView browse;
	private TextView musicTimeView;
	private TextView musicNameView;
	RelativeLayout picLayout;
	ImageView backPic;// 向前翻看图片
	ImageView forwardPic;// 向后翻看图片
	Animation animationDown;
	Animation animationUp;
	private ImageView authorImage;
	private TextView authorName;
	private View authorView;
	Dialog dialog;
	/**
	 * Receives the "updateprogress" broadcast registered in onCreate and unregistered in
	 * onDestroy. The "progress" extra is in milliseconds, while the bar's max is the track length
	 * in seconds (see updateUI). For example, progress 65000 sets the bar to 65 and formats 65000
	 * ms against getTimes() * 1000.
	 */
	private BroadcastReceiver audioProgress = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// progressbar exists once initHeadView has run, but musics stays empty until updateUI
			// fills it, so early broadcasts are ignored.
			if (progressbar != null && musics.size() > 0) {

				int progress = intent.getIntExtra("progress", 0);

				Log.d("player", "progress " + progress);

				progressbar.setProgress(progress / 1000);
				musicTimeView
						.setText(MediaUtils.formatDurationFromMs(progress)
								+ "/"
								+ MediaUtils.formatDurationFromMs(musics.get(0)
										.getTimes() * 1000));

			}
		}
	};
	/**
	 * Registered through LocalBroadcastManager in onResume and removed in onPause, so stickers are
	 * only posted while this screen is in the foreground.
	 */
	BroadcastReceiver sendMotionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			MotionItem item = (MotionItem) intent
					.getSerializableExtra("motionitem");

			// Sends the sticker as a comment, using the item's ad id and the ids of any currently
			// selected reply targets.
			new AddCommentTask(ContentActivity.this, 2, VoiceBaseActivity.commentMid,item.getAdid(),
					getSelectedIds().toString(),Comment.CTYPE_STICKER,"").executeA(null,null);

			// When isShowNew is set (onCreate sets it), the sticker is also shown at once as a
			// local comment, without waiting for a reload.
			if (isShowNew) {
				newcomment = new Comment();
				newcomment.setItem(item);
				newcomment.setCtype(Comment.CTYPE_STICKER);
				newcomment.setUser(SolraLixDragonApp.user);
				// The new comment is marked as a reply only when a reply target exists, has a user
				// and is currently selected.
				if (currentReComment!=null&&currentReComment.user != null
						&& currentReComment.isSelected()) {
					newcomment.toUser = currentReComment.getUser();
				}

				// Group 1 of the adapter holds the comment list. Inserting at index 0 puts the new
				// comment first, and the footer view is taken off the list because it now has a
				// comment.
				eCommentAdapter.getDatas().get(1).getComments().add(0, newcomment);
				eCommentAdapter.notifyDataSetChanged();
				eCommentList.removeFooterView(footer);
			}
		}
	};

	MediaFlipFragmentAdapter adapter;
	Button contentVoice;
	PopupWindow morePopupWindow;

	View musicLayout;
	private ProgressBar progressbar;
	private ImageButton ctrl;
	EditText title;
	ImageView changeTitle;
	Button tags_star;
	String[] tagStrings;
	boolean[] taged;
	ListView lv;
	/**
	 * A one-element array so anonymous listeners can change it. It is shared by the music button
	 * (ctrl) and the voice button (voice_content), and nowviewid tells which of them owns the
	 * paused playback.
	 */
	boolean[] pause = new boolean[] { false };
	private View del;
	ImageView back;
	ImageView share;
	Button pass;
	Button delButton;
	/**
	 * Id of the view whose playback was last started, set by the ctrl click and by state-1
	 * broadcasts. A click on ctrl while another view owns playback restarts the music instead of
	 * pausing it.
	 */
	private int nowviewid;
	/**
	 * Latest comment-page task. onScrollStateChanged checks its status so a new page is not
	 * requested while one is still loading.
	 */
	private AsyncTask mTask;
	/**
	 * Refuses an empty title with a toast; otherwise starts UpdataTask with passspListener, so a
	 * successful update is followed by the pass request. The toString() null check never fails, so
	 * only the length test decides.
	 */
	DialogMag.TitleChangelistener changelistener = new DialogMag.TitleChangelistener() {
		@Override
		public void onTitleChange() {
			if (title.getText().toString() != null
					&& title.getText().toString().length() <= 0) {
				Toast.makeText(ContentActivity.this,
						getString(R.string.photo_title), Toast.LENGTH_SHORT)
						.show();
			} else {
				updataTask = new UpdataTask(ContentActivity.this,passspListener);
				updataTask.executeA(null, null);
			}
		}
	};

	ImageView dingView, caiView;
	PasspsTask delpsTask;
	UpdataTask updataTask;
	PayOrderTask mPayTask = null;// 付费下载
	/**
	 * Chained after a successful UpdataTask: it runs PasspsTask with isPass true, so saving means
	 * updating the fields and then passing the point.
	 */
	OnPassspListener passspListener = new OnPassspListener() {
		@Override
		public void onPasssp() {
			delpsTask = new PasspsTask(true, ContentActivity.this);
			delpsTask.executeA(null, null);
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// openedPoint must be read before initHeadView and the comment adapter, because both use
		// its id and user.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		openedPoint = (StarPoint) getIntent().getSerializableExtra("slm");
		setContentView(R.layout.content);

		isShowNew = true;
		// Integer.valueOf throws NumberFormatException if the point id is not a decimal integer
		// string.
		commentMid = Integer.valueOf(openedPoint.getId());
		comment = (ImageButton) findViewById(R.id.comment);

		commentText = (EditText) findViewById(R.id.comment_text);
		sendButton = (TextView) findViewById(R.id.send);
		selectedView = findViewById(R.id.recommend);
		showSelected = (TextView) findViewById(R.id.show_selected);
		clearView = findViewById(R.id.clear);

		initCommentButton(TYPE_COMMENT);
		commentType = 2;
		initSend();
		initClean();
		micStatus = findViewById(R.id.mic_status);
		timeLeft = (TextView) findViewById(R.id.time_left);
		vu = (ImageView) findViewById(R.id.vu);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The header and footer are inflated without a parent. The header must exist before
		// initHeadView, which looks up all its child views.
		header = inflater.inflate(R.layout.content_head, null);
		footer = inflater.inflate(R.layout.foot_view, null);
		FontSizeUtil.setFontSize((TextView) footer.findViewById(R.id.comment_footer_tip));

		initHeadView();
		share = (ImageView) findViewById(R.id.share);
		share.setVisibility(View.GONE);
		View more = findViewById(R.id.more);
		more.setVisibility(View.VISIBLE);
		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMoreMenu(more);
			}
		});
		eCommentList = (ExpandableListView) findViewById(R.id.comment_list);
		// The header is added before setAdapter because older ListView versions reject
		// addHeaderView after an adapter is set.
		eCommentList.addHeaderView(header);
		eCommentList.setHeaderDividersEnabled(false);
		// The image fetcher must exist before the adapter is built, since the adapter receives
		// mImageFetcher.
		initImageFetcher(280);

		eCommentAdapter = new ExpandableCommentAdapter(this, fillCommentData(),
				"content", false, mImageFetcher, selectedView,eCommentList, footer,openedPoint.getUser());
		eCommentList.setAdapter(eCommentAdapter);
		eCommentList.setOnScrollListener(this);
		eCommentList.setItemsCanFocus(true);
		// Both groups are expanded here, and setOnCommentItemClickListener makes group clicks a
		// no-op, so they stay expanded.
		eCommentList.expandGroup(0);
		eCommentList.expandGroup(1);
		setOnCommentItemClickListener();
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Requests the first page of comments at offset "0". Later pages pass the current comment
		// count as the offset.
		mTask = new GetCommentTask(ContentActivity.this, "0", commentListener,
				openedPoint.getId()).executeA(null, null);
		new NewsReadTask(this).executeA(null, null);
		// This receiver is registered on the Context, not through LocalBroadcastManager, and stays
		// active until onDestroy.
		registerReceiver(audioProgress, new IntentFilter(
				"updateprogress"));

		// Creates the share client with WXAPIFactory and registers the app key, storing the client
		// in a static field of SolraLixDragonApp for other screens to use.
		SolraLixDragonApp.api = WXAPIFactory.createWXAPI(this,
				Constants.WEIXINKEY, true);
		SolraLixDragonApp.api.registerApp(Constants.WEIXINKEY);
		FontSizeUtil.setFontSize((TextView) findViewById(R.id.content_title),20,25);
		InputViewUtil.initInputView(this, findViewById(R.id.comment_layout), getSupportFragmentManager());
		requestVisitors(openedPoint.getId(), "0", header,2);
		share();
		
	}
	  @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    	// Back first closes the comment input panel if it is open, and is consumed. Only when
	    	// the panel is closed does back fall through to the default behaviour, which leaves
	    	// the screen.
	    	boolean handled =false;
	    	if(keyCode==KeyEvent.KEYCODE_BACK&&InputViewUtil.isShow(ContentActivity.this, findViewById(R.id.comment_layout), getSupportFragmentManager())){
	    		InputViewUtil.hide(ContentActivity.this, findViewById(R.id.comment_layout), getSupportFragmentManager());
	    		handled =true;
	    	}else{
	    		handled = super.onKeyDown(keyCode, event);
	    	}
	        return handled;  
	    }  
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause, so sticker broadcasts arrive only while the
		// activity is resumed.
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
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Teardown: closes the image cache, drops the progress receiver and stops the shared
		// player so audio does not outlive the screen. A still-running init task is then cancelled
		// so it cannot write to released views.
		mImageFetcher.closeCache();	
		unregisterReceiver(audioProgress);
		StreamingMediaPlayer.getInstance().stopPlaying();
		if (initTask != null
				&& initTask.getStatus() == android.os.AsyncTask.Status.RUNNING) {
			initTask.cancel(true);
			initTask = null;
		}
		if(eCommentAdapter != null){
			eCommentAdapter.destory();
		}
	}

	getStarInitTask initTask;

	/**
	 * Finds the header views, sizes the pager, wires every header button, then starts
	 * getStarInitTask last, because its updateUI writes into the views found here.
	 */
	private void initHeadView() {
		authorName = (TextView) header.findViewById(R.id.author_name);
		authorImage = (ImageView) header.findViewById(R.id.author_image);
		authorView = header.findViewById(R.id.publisher_layout);
		tagStrings = SolraLixDragonApp.ShowNames;
		// taged parallels tagStrings by index, and SolraLixDragonApp.WebNames is read with the
		// same indices in updateUI and UpdataTask.
		taged = new boolean[tagStrings.length];
		animationDown = AnimationUtils.loadAnimation(this, R.anim.shake_down);
		animationUp = AnimationUtils.loadAnimation(this, R.anim.shake_up);
		// Initial the pager fragment
		backPic = (ImageView) header.findViewById(R.id.pic_back);
		forwardPic = (ImageView) header.findViewById(R.id.pic_forward);
		picLayout = (RelativeLayout) header.findViewById(R.id.pic_pager_layout);
		title = (EditText) header.findViewById(R.id.news_title);
		title.setBackgroundDrawable(null);
		title.setFocusable(false);
		changeTitle = (ImageView) header.findViewById(R.id.change_title);
		time = (TextView) header.findViewById(R.id.time);
		browse = (TextView) header.findViewById(R.id.browse);

		newsContent = (TextView) header.findViewById(R.id.news_content);
		commentHead = (TextView) header.findViewById(R.id.comment_head);

		FontSizeUtil.setFontSize(title,20,25);
		FontSizeUtil.setFontSize(newsContent,15,20);
		FontSizeUtil.setFontSize(browse,10,15);
		FontSizeUtil.setFontSize(time,10,15);
		

		
		pager = (ViewPager) header.findViewById(R.id.pic_pager);

		// Scales the design heights by auto_fit_scale; for example, a 200 px layout with scale 1.5
		// becomes 300 px. The pager's params are set back explicitly so the new height is applied.
		picLayout.getLayoutParams().height = (int) (picLayout
				.getLayoutParams().height * SolraLixDragonApp.auto_fit_scale);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) pager.getLayoutParams();
		rlp.height = (int) (rlp.height * SolraLixDragonApp.auto_fit_scale);
		pager.setLayoutParams(rlp);

		flower = (ImageView) header.findViewById(R.id.flower);
		egg = (ImageView) header.findViewById(R.id.egg);
		starUp = (TextView) header.findViewById(R.id.up_star);
		starDown = (TextView) header.findViewById(R.id.down_star);

		DIYAppUtil.setViewGone(starDown);
		FragmentManager fm = getSupportFragmentManager();
		adapter = new MediaFlipFragmentAdapter(fm, this, 0, openedPoint.getId());
		pager.setAdapter(adapter);

		musicLayout = header.findViewById(R.id.music_layout);
		ctrl = (ImageButton) header.findViewById(R.id.ctrl);
		progressbar = (ProgressBar) header.findViewById(R.id.player_seekbar);
		musicTimeView = (TextView) header.findViewById(R.id.duration);
		musicNameView = (TextView) header.findViewById(R.id.music_title);
		contentVoice = (Button) header.findViewById(R.id.voice_content);

		delButton = (Button) header.findViewById(R.id.del_star);
		pass = (Button) header.findViewById(R.id.pass_star);
		pass.setText(R.string.save);
		tags_star = (Button) header.findViewById(R.id.tags_star);
		del = header.findViewById(R.id.del);
		// The view is registered for a context menu only for this call and unregistered right
		// after opening it, so the menu appears on this long press and nowhere else.
		newsContent.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				registerForContextMenu(v);
				openContextMenu(v);
				unregisterForContextMenu(v);
				return true;
			}

		});
		title.setBackgroundDrawable(null);
		title.setFocusable(false);
		changeTitle.setVisibility(View.GONE);

		changeTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogMag.TitleClick(title, ContentActivity.this,
						0, 0,
						changelistener);
			}
		});
		// Steps one page back and recomputes the arrows: on page 0 only the forward arrow shows,
		// otherwise both do.
		backPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pager.setCurrentItem(pager.getCurrentItem() - 1);
				if (pager.getCurrentItem() == 0) {
					forwardPic.setVisibility(View.VISIBLE);
					backPic.setVisibility(View.GONE);
				} else {
					forwardPic.setVisibility(View.VISIBLE);
					backPic.setVisibility(View.VISIBLE);
				}
			}
		});
		// Steps one page forward. On the last page (adapter count minus one) the forward arrow is
		// hidden.
		forwardPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pager.setCurrentItem(pager.getCurrentItem() + 1);
				if (pager.getCurrentItem() == adapter.getCount() - 1) {
					forwardPic.setVisibility(View.GONE);
					backPic.setVisibility(View.VISIBLE);
				} else {
					forwardPic.setVisibility(View.VISIBLE);
					backPic.setVisibility(View.VISIBLE);
				}

			}
		});

		// Handles swipes as well as arrow clicks. The last-page test comes first, so with a single
		// page (count 1, position 0) forward is hidden and back is shown.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				if (arg0 == adapter.getCount() - 1) {
					forwardPic.setVisibility(View.GONE);
					backPic.setVisibility(View.VISIBLE);
				} else if (arg0 == 0) {
					forwardPic.setVisibility(View.VISIBLE);
					backPic.setVisibility(View.GONE);
				} else {
					forwardPic.setVisibility(View.VISIBLE);
					backPic.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Three-way toggle for the music track: start, pause or resume, tracked by pause[0].
		ctrl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (musics.size() > 0) {
					// && binds tighter than ||, so playback starts either when nothing is playing,
					// preparing or paused, or when another view (nowviewid) owns the player.
					if (!StreamingMediaPlayer.getInstance().isPlaying()
							&& !StreamingMediaPlayer.getInstance()
									.isPreparing() && !pause[0]
							|| nowviewid != R.id.ctrl) {
						ctrl.setBackgroundResource(R.drawable.music_parse);
						MediaEntity v = (MediaEntity) musics.get(0);
						StreamingMediaPlayer.getInstance()
								.startPlaying(
										v.getMediaDetails().get(0)
												.getPicUrl("400-100"),
										true, R.id.ctrl);
						nowviewid = R.id.ctrl;
					} else if (StreamingMediaPlayer.getInstance()
							.isPlaying() && !pause[0]) {
						ctrl.setBackgroundResource(R.drawable.music_play);
						StreamingMediaPlayer.getInstance()
								.pausePlaying(R.id.ctrl);
						pause[0] = true;
					} else if (pause[0]) {
						ctrl.setBackgroundResource(R.drawable.music_parse);
						StreamingMediaPlayer.getInstance()
								.resumePlaying(R.id.ctrl);
						pause[0] = false;
					}
				}
			}
		});
		// Removes the current page's file. The adapter lists videos first and photos after (see
		// updateUI), so a photo's index in DataCarryer.picFiles is index - videoSize. For example,
		// with 2 videos, index 3 removes picFiles[1].
		del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				int index = pager.getCurrentItem();
				adapter.getFiles().remove(index);
				if (index >= DataCarryer.videoSize) {
					DataCarryer.picFiles.remove(index
							- DataCarryer.videoSize);
				}
				adapter.notifyDataSetChanged();
				// Re-selects the same index only when it is not the last one. When the list
				// becomes empty, the delete button and the whole picture area are hidden.
				if (index < adapter.getFiles().size() - 1) {
					pager.setCurrentItem(index);
				}
				if (adapter.getFiles().size() <= 0) {
					del.setVisibility(View.GONE);
					picLayout.setVisibility(View.GONE);
				}
			}
		});

		contentVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// starPoint is assigned by updateUI, and this button is only made visible there
				// when the point has a voice clip.
				if (starPoint.getMyVoices().size() > 0) {
					// If this view owns the playing stream, the click toggles pause or resume.
					// Otherwise it starts the first voice clip at the "400-300" format.
					if (StreamingMediaPlayer.getInstance().isPlaying()
							&& nowviewid == R.id.voice_content) {
						if (!pause[0]) {
							contentVoice
									.setBackgroundResource(R.drawable.play_comment);
							StreamingMediaPlayer.getInstance()
									.pausePlaying(R.id.voice_content);
							pause[0] = true;
						} else if (pause[0]) {
							contentVoice
									.setBackgroundResource(R.drawable.playing_com);
							StreamingMediaPlayer.getInstance()
									.resumePlaying(R.id.voice_content);
							pause[0] = false;
						}
					} else {
						contentVoice
								.setBackgroundResource(R.drawable.playing_com);
						MediaEntity v = starPoint.getMyVoices().get(0);
						StreamingMediaPlayer.getInstance()
								.startPlaying(
										v.getMediaDetails().get(0)
												.getPicUrl("400-300"),
										true, R.id.voice_content);
					}
				}
			}
		});

		delButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isPass false sends PasspsTask to the delete endpoint.
				delpsTask = new PasspsTask(false, ContentActivity.this);
				delpsTask.executeA(null, null);
			}
		});

		pass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same empty-title check as changelistener; a valid title runs UpdataTask and
				// then, through passspListener, the pass request.
				if (title.getText().toString() != null
						&& title.getText().toString().length() <= 0) {
					Toast.makeText(ContentActivity.this,
							getString(R.string.photo_title),
							Toast.LENGTH_SHORT).show();
				} else {
					updataTask = new UpdataTask(ContentActivity.this,passspListener);
					updataTask.executeA(null, null);
				}
			}
		});
		tags_star.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTagsItems();
			}
		});
		// Started only after every header view is assigned, because both the progress and the
		// post-execute callbacks call updateUI.
		initTask = new getStarInitTask();
		initTask.executeA(null, null);
		setFlowerListener(openedPoint.getId(), FROM_TIMELINE);
		AdUtils.showAd((LinearLayout) header.findViewById(R.id.ad_layout),
				this,SolraLixDragonApp.pushAds);
	}

	/**
	 * @Description 返回仪表板原文件下载入口
	 */
	private void showDownload() {
		// Shows the download entry for the first music file, then for the first video file, if
		// DownloadUtil validates them at their format keys. Both set the listener on the same
		// view, so when both exist the video listener replaces the music one.
		if (starPoint.getMusics().size() > 0
				&& DownloadUtil.isValidate(starPoint.getMusics().get(0),
						"400-300")) {
			final MediaEntity mediaEntity = starPoint.getMusics().get(0);
			header.findViewById(R.id.download).setVisibility(View.VISIBLE);
			header.findViewById(R.id.download).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The download action is the inner listener handed to
							// LoginHelper.login.
							LoginHelper.login(ContentActivity.this,
									new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											int result = checkHasDownload(
													mediaEntity,
													404,
													0, "400-300", "300-250");
											// checkHasDownload results: 1 means the file is
											// already in the download folder (toast only); 2 means
											// it was queued (toast, then open the download list);
											// 4 means it must be paid for first. Any other value
											// does nothing.
											switch (result) {
											case 1:
												Toast.makeText(
														SolraLixDragonApp.app,
														Utils
																.getDownloadMediaPath()
																+ "目录下以有此文件,无需重新下载!",
														Toast.LENGTH_SHORT)
														.show();
												break;
											case 2:
												Toast.makeText(
														SolraLixDragonApp.app,
														"已经加入下载队列!",
														Toast.LENGTH_SHORT)
														.show();
												Intent intent = new Intent(
														ContentActivity.this,
														StubActivity.class);
												Bundle bundle = new Bundle();
												intent.putExtra("bundle",
														bundle);
												intent
														.putExtra(
																"fragmentclass",
																DownloadParentFragment.class);
												startActivity(intent);
												break;
											case 4:
												// The first number is the price key looked up in
												// storePriceMap, and the third argument is the
												// download type passed on to buy.
												checkBalance(
														404,
														mediaEntity,
														400,
														"400-300", "300-250");
												break;
											default:
												break;
											}

										}
									});
						}
					});
		}
		if (starPoint.getVideos().size() > 0
				&& DownloadUtil.isValidate(starPoint.getVideos().get(0),
						"200-102")) {
			final MediaEntity mediaEntity = starPoint.getVideos().get(0);
			header.findViewById(R.id.download).setVisibility(View.VISIBLE);
			header.findViewById(R.id.download).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							LoginHelper.login(ContentActivity.this,
									new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											// Same flow as the music branch, using the video
											// format key "200-102" and its own price key and type.
											int result = checkHasDownload(
													mediaEntity,
													402,
													0, "200-102", "300-250");
											switch (result) {
											case 1:
												Toast.makeText(
														SolraLixDragonApp.app,
														Utils
																.getDownloadMediaPath()
																+ "目录下以有此文件,无需重新下载!",
														Toast.LENGTH_SHORT)
														.show();
												break;
											case 2:
												Toast.makeText(
														SolraLixDragonApp.app,
														"已经加入下载队列!",
														Toast.LENGTH_SHORT)
														.show();
												Intent intent = new Intent(
														ContentActivity.this,
														StubActivity.class);
												Bundle bundle = new Bundle();
												intent.putExtra("bundle",
														bundle);
												intent
														.putExtra(
																"fragmentclass",
																DownloadParentFragment.class);
												startActivity(intent);
												break;
											case 4:
												checkBalance(
														402,
														mediaEntity,
														200,
														"200-102", "300-250");
												break;
											}

										}
									});
						}
					});
		}
	}

	/**
	 * @Description 检查文件是否存在，已被下载加入队列
	 */
	private int checkHasDownload(MediaEntity mediaEntity, int type, int price,
			String format, String thumbsFormat) {
		// Builds the arguments for DownloadManager.downloadCheck from the first media detail. The
		// thumbnail is optional and becomes "", but the entry for format must be present because
		// its URL and size are read.
		HashMap<String, RPicture> map = mediaEntity.getMediaDetails().get(0)
				.getMediaInfoHashMap();
		RPicture mediaInfo = map.get(format);
		RPicture thumbsInfo = map.get(thumbsFormat);
		String thumbsUrl = "";
		if (thumbsInfo != null) {
			thumbsUrl = thumbsInfo.getUrl();
		}
		// The item id and file name both add the suffix DownloadUtil derives from the media URL:
		// the id starts from the media mid, the name from the point title.
		String mid=mediaEntity.getMediaDetails()
		.get(0).getMid()+DownloadUtil.getSuffix(mediaInfo.getUrl());
		String name=starPoint.getTitle()
		+DownloadUtil.getSuffix(mediaInfo.getUrl());
		return DownloadManager.getInstance(SolraLixDragonApp.downloadHandler)
				.downloadCheck(name, type, price,mediaInfo.getUrl(),
						mediaInfo.getSize(), thumbsUrl, mid);
	}

	/**
	 * @Description 检查余额
	 * @param key
	 *            商品价格key
	 * @param type
	 *            下载类型
	 * @param format
	 *            视频: 200-102 音乐: 400-300
	 */
	private void checkBalance(final int key, final MediaEntity mediaEntity,
			final int type, final String format, final String thumbsFormat) {

		// A missing price entry only shows a failure toast. VIP users (getVip() == 1) pay vPrice,
		// others pay price. For example, with vPrice 8, price 10 and a balance of 9, a VIP gets
		// the confirm dialog while a non-VIP is offered a recharge.
		final StorePrice sp = SolraLixDragonApp.storePriceMap.get(key);
		if (sp == null) {
			Toast.makeText(SolraLixDragonApp.app, "获取商品信息失败!",
					Toast.LENGTH_LONG).show();
		} else {
			int price;
			if (SolraLixDragonApp.user.getVip() == 1) {
				price = sp.getvPrice();
			} else {
				price = sp.getPrice();
			}
			// A price strictly above the remaining balance leads to the recharge prompt; an equal
			// balance is enough.
			if (price > SolraLixDragonApp.user.getXcoinRest()) {
				DialogMag.build2ButtonDialog(ContentActivity.this, "提示",
						"余额不足,要去充值吗?", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent intent = new Intent(
										ContentActivity.this,
										StubActivity.class);
								Bundle bundle = new Bundle();
								intent.putExtra("bundle", bundle);
								intent.putExtra("fragmentclass",
										PaySelectFragment.class);
								startActivity(intent);
							}
						}).show();
			} else {
				String message = "确定要下载文件吗,将会花费您" + price + "米!";
				DialogMag.build2ButtonDialog(ContentActivity.this, "下载文件",
						message, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The price is read again from the same StorePrice when the user
								// confirms, using the same VIP rule as the check above.
								buy(sp.getType(), mediaEntity, type,
										SolraLixDragonApp.user.getVip() == 1 ? sp.getvPrice() : sp
												.getPrice(), format,
										thumbsFormat);
							}
						}).show();
			}
		}
	}

	/**
	 * @Description 付费购买
	 * @param xpType
	 *            商品类型
	 * @param price
	 *            价格
	 */
	private void buy(final int xpType, final MediaEntity mediaEntity, final int type,
			final int price, final String format, final String thumbsFormat) {
		// Records the purchase event, then posts the order. The callback queues the download
		// through download().
		AnalytickeyUtil.setBuyEventByType(xpType);
		mPayTask = new PayOrderTask(xpType,
				"http://api.example/app/pay/buydown.json", null,
				mediaEntity.getMediaDetails().get(0).getMid(),
				starPoint.getId(), new PayOrderTask.PayResult() {
					@Override
					public void onPostPayResult(Xpurchase object, int code) {
						download(mediaEntity, xpType, price, format, thumbsFormat);
					}
				});
		mPayTask.executeA(null, null);
	}

	/**
	 * @Description 付费购买成功后加入下载队列
	 */
	private void download(MediaEntity mediaEntity, int type, int price,
			String format, String thumbsFormat) {
		// Queues the item (the thumbnail URL falls back to "" when that format is absent) and
		// opens the download list screen.
		RPicture thumbsPicture = mediaEntity.getMediaDetails().get(0)
				.getMediaInfoHashMap().get(thumbsFormat);
		DownloadManager.getInstance(SolraLixDragonApp.downloadHandler).addItem(
				DownloadUtil.getDownloadItem(mediaEntity, type, price, format,
						thumbsPicture == null ? "" : thumbsPicture.getUrl(),
						starPoint.getTitle()));
		Intent intent = new Intent(this, StubActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtra("bundle", bundle);
		intent.putExtra("fragmentclass", DownloadParentFragment.class);
		startActivity(intent);
	}

	@Override
	public void onScroll(AbsListView view, int arg1, int arg2, int arg3) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int arg1) {
		// Only the idle state is handled, so paging happens once scrolling stops.
		switch (arg1) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

			// When the last row is visible, fewer comments are loaded than the server total and
			// the previous page task is not running, the next page is fetched at offset = loaded
			// count. For example, with 20 of 45 loaded, the request uses "20".
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if (eCommentAdapter != null
						&& eCommentAdapter.getDatas().get(1) != null
						&& eCommentAdapter.getDatas().get(1).getComments() != null
						&& eCommentAdapter.getDatas().get(1).getComments()
								.size() < getComments().getTotal()
						&& mTask.getStatus() != android.os.AsyncTask.Status.RUNNING) {

					mTask = new GetCommentTask(ContentActivity.this,
							eCommentAdapter.getDatas().get(1).getComments().size() + "",
							commentListener,    // 获取评论回调
							openedPoint.getId()).executeA(null, null);    // 获取评论
					eCommentAdapter.getDatas();
				}


			}
			break;
		}
	}

	@Override
	public void onReceiveSendCast(Intent intent) {
		// Only state 10 posts anything. A missing extra defaults to 3 and is ignored.
		int state = intent.getIntExtra("state",
				3);
		if (state == 10) {
			XFile file = (XFile) intent.getSerializableExtra("file");
			StringBuffer sb = getSelectedIds();
			// Posts an audio comment that references the uploaded file's mid, addressed to the
			// opened point and any selected reply targets.
			new AddCommentTask(ContentActivity.this, commentType,
					Integer.valueOf(openedPoint.getId()), "", sb.toString(),
					Comment.CTYPE_AUDIO, file.getMid() + "")
					.executeA(null, null);

		}
	}

	@Override
	public void onReceiveStateCast(Intent intent) {

		// A missing state defaults to 2 and a missing view id defaults to ctrl. State 1 claims
		// playback for the view (nowviewid); state 2 resets that view's controls.
		int state = intent.getIntExtra("state", 2);
		int viewid = intent.getIntExtra("viewid", R.id.ctrl);

		Log.d("player", "state " + state);
		// When the music starts, every comment's played flag is cleared. When it stops, the
		// button, bar and time label return to "0:00/total".
		if (viewid == R.id.ctrl) {
			if (state == 1) {
				nowviewid = viewid;

				for (Comment comment : getComments()) {
					comment.setIsplayed(false);
				}
				eCommentAdapter.notifyDataSetChanged();
			} else if (state == 2 && musics.size() > 0) {

				ctrl.setBackgroundResource(R.drawable.music_play);
				progressbar.setProgress(0);
				musicTimeView.setText("0:00/"
						+ MediaUtils.formatDurationFromMs(musics.get(0)
								.getTimes() * 1000));
			}
		} else if (viewid == R.id.content_voice) {
			if (state == 1) {
				nowviewid = viewid;

				if (musics.size() > 0) {
					ctrl.setBackgroundResource(R.drawable.music_play);
					progressbar.setProgress(0);
					musicTimeView.setText("0:00/"
							+ MediaUtils.formatDurationFromMs(musics.get(0)
									.getTimes() * 1000));
				}

			} else if (state == 2) {
				for (Comment comment : getComments()) {
					comment.setIsplayed(false);
				}

				eCommentAdapter.notifyDataSetChanged();
			}
		} else if (viewid == R.id.voice_content) {
			if (state == 1) {
				nowviewid = viewid;

				for (Comment comment : getComments()) {
					comment.setIsplayed(false);
				}
				eCommentAdapter.notifyDataSetChanged();
			} else if (state == 2) {

				if (starPoint.getMyVoices().size() > 0) {
					contentVoice.setBackgroundResource(R.drawable.play_comment);
				}
			}
		}
	}
	/**
	 * Updates the header after a comment is removed: decrements the total and the adapter's
	 * selected count, then replaces "$var" in the count string. For example, a total of 12 becomes
	 * 11 and "$var" is rewritten as "11".
	 */
	public void changeComHead() {
		getComments().setTotal(getComments().getTotal() - 1);
		eCommentAdapter.selected = eCommentAdapter.selected - 1;

		commentHead.setText(getString(R.string.com_count).replace(
				"$var", getComments().getTotal() + ""));
		eCommentAdapter.notifyDataSetChanged();
		FontSizeUtil.setFontSize(commentHead);
	}
	public interface GetCommentListener {
		void onGetComment(ArrayList<Comment> comments);

	}
	public static interface OnPassspListener {
		public void onPasssp();
	}
	
	/**
	 * Shows a multi-choice tag dialog over tagStrings, seeded from taged. lv is assigned after
	 * create() and before show(), so both click handlers can reach the dialog's list.
	 */
	private void showTagsItems() {
		AlertDialog ad = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.tag))
				.setMultiChoiceItems(tagStrings, taged,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								// Unchecking an item also unchecks the list row, so
								// getCheckedItemPositions reflects the change when OK is pressed.
								if (isChecked == false) {
									lv.setItemChecked(which, false);
								}
							}
						})
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirming with no tags checked shows a toast and reopens the
								// dialog. Otherwise each checked position sets its taged entry;
								// this loop never clears an entry.
								if (lv.getCheckedItemPositions() != null
										&& lv.getCheckedItemPositions().size() <= 0) {
									Toast.makeText(ContentActivity.this,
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
						}).setNegativeButton(getString(R.string.cancel), null)
				.create();
		lv = ad.getListView();
		ad.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the SNS single-sign-on handler when SNSView has one, completing its
		// authorization flow.
		if (SNSView.mSsoHandler != null) {
			SNSView.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Toggles the menu: when none is showing, it builds and shows one, with only the report item
	 * active; otherwise it dismisses and clears the current one. A layout is inflated on every
	 * call, including dismiss calls.
	 */
	private void showMoreMenu(View view) {
		LinearLayout layout = (LinearLayout) View.inflate(this, R.layout.more_menu_pop, null);
		if (morePopupWindow == null) {
			morePopupWindow = new PopupWindow(layout,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			morePopupWindow.showAsDropDown(view);
			morePopupWindow.setOutsideTouchable(true);
			layout.findViewById(R.id.detail_report).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Report clears morePopupWindow after dismissing, so the next tap
							// builds a new menu.
							DialogMag.showSingleChioceDlg(openedPoint.getId(), 58,
									ContentActivity.this, false);
							morePopupWindow.dismiss();
							morePopupWindow = null;
						}
					});
			layout.findViewById(R.id.del).setVisibility(View.GONE);
			layout.findViewById(R.id.add_good).setVisibility(View.GONE);
		} else {
			morePopupWindow.dismiss();
			morePopupWindow = null;
		}
	}

	public void setOnCommentItemClickListener() {
		eCommentList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// group headers are not collapsible
				return true;
			}
		});
		// A child click opens the comment popup for that row. Returning false leaves the list's
		// default click handling in place.
		eCommentList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				showCommentPopupWindow(view, groupPosition, childPosition);
				return false;
			}
		});
	}

	/**
	 * Loads the point's details behind a waiting dialog. Its dialog field is its own, separate
	 * from the activity's dialog used by PasspsTask and UpdataTask.
	 */
	public class getStarInitTask extends
			com.solralix.gd.http.AsyncTask<Void, StarPoint, StarPoint> {
		Dialog dialog;

		protected void onPreExecute() {
			super.onPreExecute();

			dialog = DialogMag.buildDialog2(ContentActivity.this,
					getString(R.string.prompt), getString(R.string.waiting));
			dialog.show();
		}

		@Override
		protected StarPoint doInBackground(Void... params) {
			return getStarPoint();
		}

		/**
		 * Receives the cached point published from getStarPoint, so the header can render before
		 * the network response. updateUI then runs again in onPostExecute.
		 */
		protected void onProgressUpdate(StarPoint... localPoint) {
			super.onProgressUpdate(localPoint);
			if (localPoint != null && localPoint.length > 0) {
				updateUI(localPoint[0]);
			}
		}

		/**
		 * The dialog is dismissed even when result is null; updateUI ignores null, so a failed
		 * load leaves the cached render, or the empty header, in place.
		 */
		protected void onPostExecute(final StarPoint result) {
			super.onPostExecute(result);
			dialog.dismiss();
			updateUI(result);
		}

		/**
		 * Fills the header from a loaded point and stores it in starPoint. It can run twice per
		 * load (cached, then fresh), so each step here either overwrites its target or appends to
		 * it.
		 */
		private void updateUI(final StarPoint result) {
			if (result != null) {
				WidgetUtils.setEmojiText(authorName, result.getUser().getNickname());
				Picasso.with(SolraLixDragonApp.app).load(result.getUser().getHeadimage()).into(authorImage);
				authorView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ContentActivity.this,
								StubActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("guid", result.getUser().getId());
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", HomepageFragment.class);
						startActivity(intent);
					}
				});

				starPoint = result;

				SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");

				SpannableStringBuilder html = ParseMsgUtil.convetToHtml(
						Utils.changeText(SolraLixDragonApp.debug, result.getId(), result.getTitle()), ContentActivity.this);
				title.setText(html, TextView.BufferType.SPANNABLE);
				
				title.setHint(R.string.photo_title);
				newsContent.setText(Html.fromHtml(result.getContent()));
				newsContent.setMovementMethod(LinkMovementMethod.getInstance());

				starDown.setText(result.getDownCount() + "");
				starUp.setText(result.getUpCount() + "");
				// getSpDate() is parsed as epoch milliseconds; a non-numeric value throws
				// NumberFormatException.
				time.setText(s.format(new Date(Long.parseLong(result.getSpDate()))));
				browse.setText(result.getViewCount()
						+ getString(R.string.viewcount));
				// The pager list is rebuilt only when the point has videos or photos: videos
				// first, then photos. The delete handler depends on this order and on
				// DataCarryer.videoSize.
				if ((result.getVideos() != null && result.getVideos().size() > 0)
						|| (result.getPhotos() != null && result.getPhotos().size() > 0)) {
					adapter.getFiles().clear();
					if (result.getVideos() != null
							&& result.getVideos().size() > 0) {
						adapter.getFiles().addAll(result.getVideos());

						DataCarryer.videoSize = result.getVideos().size();

					}
					if (result.getPhotos() != null
							&& result.getPhotos().size() > 0) {
						adapter.getFiles().addAll(result.getPhotos());
						DataCarryer.picFiles = result.getPhotos();

					}
				}
				if (result.getTags() != null) {
					// WebNames is padded to tagStrings' length with empty strings so the index j
					// below is always in range. Each server tag then marks taged[j] when it equals
					// WebNames[j], ignoring case; for example, tag "Rock" with WebNames[2] =
					// "rock" sets taged[2].
					if(SolraLixDragonApp.WebNames == null || SolraLixDragonApp.WebNames.length<tagStrings.length){
						SolraLixDragonApp.WebNames = new String[tagStrings.length];
						for(int i=0;i<tagStrings.length;i++){
							SolraLixDragonApp.WebNames[i] = "";
						}
					}
					for (int i = 0; i < result.getTags().length; i++) {
						for (int j = 0; j < tagStrings.length; j++) {
							if (SolraLixDragonApp.WebNames[j] != null
									&& result.getTags()[i] != null
									&& SolraLixDragonApp.WebNames[j].equalsIgnoreCase(result
											.getTags()[i])) {
								taged[j] = true;
							}
						}
					}
				}

				musics.addAll(result.getMusics());

				adapter.notifyDataSetChanged();
				if (musics.size() > 0) {
					musicLayout.setVisibility(View.VISIBLE);
				} else {
					musicLayout.setVisibility(View.GONE);

				}

				if (musics.size() > 0) {

					// The bar's max is the length in seconds, which matches the receiver dividing
					// the millisecond progress by 1000.
					progressbar.setMax(musics.get(0).getTimes());
					musicTimeView.setText("0:00/"
							+ MediaUtils.formatDurationFromMs(musics.get(0)
									.getTimes() * 1000));
					musicNameView.setText(musics.get(0).getName());
				}

				// A voice clip keeps the picture area visible even when there are no files, and
				// its button shows the clip length followed by a quote mark.
				if (result.getMyVoices().size() > 0) {
					picLayout.setVisibility(View.VISIBLE);
					contentVoice.setVisibility(View.VISIBLE);
					contentVoice.setText(result.getMyVoices().get(0).getTimes()
							+ " \"");
				} else {
					contentVoice.setVisibility(View.GONE);
				}

				// With no files, the delete button is hidden and the picture area is hidden unless
				// there is a voice clip. With one file, both arrows are hidden. With more, the
				// view starts on the first page, so only the forward arrow shows.
				switch (adapter.getFiles().size()) {
				case 0:
					if (result.getMyVoices().size() == 0) {
						picLayout.setVisibility(View.GONE);
					}
					del.setVisibility(View.GONE);
					break;
				case 1:
					backPic.setVisibility(View.GONE);
					forwardPic.setVisibility(View.GONE);
					picLayout.setVisibility(View.VISIBLE);
					break;
				default:
					backPic.setVisibility(View.GONE);
					forwardPic.setVisibility(View.VISIBLE);
					picLayout.setVisibility(View.VISIBLE);
					break;
				}
				showDownload();
			}
		}

		/**
		 * Requests the point with the image, music and video format lists. The pad variant also
		 * sends imagetype and orders the video formats differently. A response is parsed only when
		 * its status equals REQUESTOK, and only its "attachment" object is used.
		 */
		StarPoint getStarPoint() {
			StarPoint point = null;
			String url;
			HashMap<String, String> paras;
			url = "http://api.example/app/starline/getspd.json";
			paras = new HashMap<String, String>();
			paras.put("spid", openedPoint.getId() + "");
			paras.put("pmtfs", "300-150,300-0,300-250");
			paras.put("mmtfs", "400-300,400-100,300-250");
			if (SolraLixDragonApp.ispad) {
				paras.put("vmtfs","200-100,300-250,200-102,300-150");
				paras.put("imagetype", "100");
			}else{
				paras.put("vmtfs", "200-100,300-250,300-150,200-102");
			}
			url = ServerStub.buildURL(paras, url);
			// cached response first, then the fresh one from the network
			JSONObject localJson = ServerStub.JSONRequest(url, false, true);
			if (localJson != null && localJson.optInt("status") == Constants.REQUESTOK) {
				localJson = localJson.optJSONObject("attachment");
				StarPoint localPoint = new StarPoint();
				localPoint.fillThis(localJson);
				publishProgress(localPoint);
			}
			// The fresh response alone decides the return value: if it fails, the task returns
			// null even when the cached point was already shown.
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
	 * Sends the point to the pass endpoint (isPass true) or the delete endpoint (false). Success
	 * means a response whose status equals REQUESTOK.
	 */
	public class PasspsTask extends com.solralix.gd.http.AsyncTask<Void, Void, Boolean> {
		boolean isPass;
		Context context;

		public PasspsTask(boolean isPass, Context context) {
			this.isPass = isPass;
			this.context = context;
		}

		protected void onPreExecute() {
			super.onPreExecute();

			// Uses the activity's shared dialog and creates it only if absent. When UpdataTask has
			// already created it, this task shows no new dialog.
			if (dialog == null) {
				dialog = DialogMag.buildDialog2(ContentActivity.this,
						getString(R.string.prompt),
						getString(R.string.waiting));
				dialog.show();
			}

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String url;
			HashMap<String, String> paras;
			if (isPass) {
				url = "http://api.example/app/imanager/starline/passsps.json";
			} else {
				url = "http://api.example/app/imanager/starline/delsps.json";
			}
			paras = new HashMap<String, String>();
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("appid", Constants.PID);
			paras.put("spids", starPoint.getId());
			paras.put("sid", Constants.SID);

			url = ServerStub.buildURL(paras, url);

			JSONObject json = ServerStub.JSONRequest(url, false);
			return json != null && json.optInt("status") == Constants.REQUESTOK;
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// A successful pass broadcasts the change with false and closes the screen. A
			// successful delete also sets RESULT_OK for the caller and broadcasts with true. On
			// failure only a toast is shown.
			if (isPass) {
				if (result) {
					Toast.makeText(context,
							context.getText(R.string.save_success),
							Toast.LENGTH_SHORT).show();
					sendVertifyBoardCast(false,starPoint.getId());
					finish();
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
					sendVertifyBoardCast(true,starPoint.getId());
					finish();
				} else {
					Toast.makeText(context, context.getText(R.string.del_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * Sends the edited title, tags, video link and photo ids to the update endpoint. On success,
	 * the listener passed in is run and the change is broadcast.
	 */
	public class UpdataTask extends com.solralix.gd.http.AsyncTask<Void, Void, Boolean> {

		Context context;
		OnPassspListener listener;

		public UpdataTask(Context context, OnPassspListener listener) {
			this.context = context;
			this.listener = listener;
		}

		protected void onPreExecute() {
			super.onPreExecute();

			if (dialog == null) {
				dialog = DialogMag.buildDialog2(ContentActivity.this,
						getString(R.string.prompt),
						getString(R.string.waiting));

			}
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String url;
			HashMap<String, String> paras;
			String youku = "";
			StringBuffer tagBuffer = new StringBuffer("");
			StringBuffer pmidsBuffer = new StringBuffer("");

			url = "http://api.example/app/imanager/starline/updatesp.json";
			paras = new HashMap<String, String>();
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("appid", Constants.PID);
			paras.put("sid", Constants.SID);
			paras.put("spid", starPoint.getId());
			paras.put("title", title.getText().toString());
			// Tags are taken from WebNames at each set index of taged, so WebNames needs at least
			// taged.length entries, which updateUI guarantees when the point carried tags. The
			// trailing comma is then cut, turning "a,b," into "a,b"; empty stays empty.
			for (int i = 0; i < taged.length; i++) {
				if (taged[i]) {
					tagBuffer.append(SolraLixDragonApp.WebNames[i] + ",");
				}
			}
			paras.put("tags", tagBuffer.toString().length() > 0 ? tagBuffer
					.toString().substring(0, tagBuffer.toString().length() - 1)
					: tagBuffer.toString());

			// Any video file in the pager sets vurls to the source of the first referenced video.
			// Every other file adds its mid to pmids, joined with commas in the same way as the
			// tags.
			for (XFile file : adapter.getFiles()) {
				if (file.getmType() == XFile.FILETYPE_VIDEO) {
					youku = starPoint.getRefVideos().get(0).getSource();
				} else {
					pmidsBuffer.append(file.getMid() + ",");
				}
			}
			paras.put("vurls", youku);
			paras.put("pmids",
					pmidsBuffer.toString().length() > 0 ? pmidsBuffer
							.toString().substring(0,
									pmidsBuffer.toString().length() - 1)
							: pmidsBuffer.toString());
			url = ServerStub.buildURL(paras, url);
			JSONObject json = ServerStub.JSONRequest(url, false);
			return json != null && json.optInt("status") == Constants.REQUESTOK;

		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();

			if (result) {

				// Runs passspListener (in this activity, the pass request) before broadcasting the
				// update for this point.
				listener.onPasssp();
				sendVertifyBoardCast(false,starPoint.getId());
			} else {
				dialog.dismiss();
				Toast.makeText(context, context.getText(R.string.pass_fail),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Reports the opened point as read for the current user. doInBackground returns the response
	 * status, or -1 when there is no response.
	 */
	public class NewsReadTask extends
			com.solralix.gd.http.AsyncTask<Void, Void, Integer> {

		Context context;

		public NewsReadTask(Context context) {
			this.context = context;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			String url = "http://api.example/app/starline/read.json";
			HashMap<String, String> paras = new HashMap<String, String>();
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("spid", openedPoint.getId() + "");
			url = ServerStub.buildURL(paras, url);
			JSONObject json = ServerStub.JSONRequest(url, false);
			return json == null ? -1 : json.optInt("status");
		}

	}


}
