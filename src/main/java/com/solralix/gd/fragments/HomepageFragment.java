/*
 * Shows one user's home page: a header with the profile, counters, VIP state, recent visitors and,
 * for some viewers, a mute control, above a pull-to-refresh expandable list of day entries loaded
 * page by page. onCreate reads the guid and starts the profile request, and onCreateView builds
 * the list and header and requests the first page of days. The profile callback feeds
 * fillHeaderViews and the days callback feeds setDays, both writing to views bound in
 * onCreateView. A local broadcast or a pull reloads the data, and for VIP users with more than two
 * album photos a Runnable posted on the side list swaps the background photo every five seconds
 * until a lifecycle method removes it.
 */
package com.solralix.gd.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.example.android.bitmapfun.util.Utils;
import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.ChatActivity;
import com.solralix.gd.ChoosMenuPopup;
import com.solralix.gd.FavActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.LoginHelper;
import com.solralix.gd.ModifyUserInfoActivity;
import com.solralix.gd.R;
import com.solralix.gd.StubActivity;
import com.solralix.gd.UserAlbumsActivity;
import com.solralix.gd.UserListAcitvity;
import com.solralix.gd.adapter.ExpandableHomepageAdapter;
import com.solralix.gd.data.CycleImageItem;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.Day;
import com.solralix.gd.entity.DayStarPoints;
import com.solralix.gd.entity.SampleFollowed;
import com.solralix.gd.entity.ShowUserInfo;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.http.task.FollowedTask;
import com.solralix.gd.http.task.GetHomeDaysTask;
import com.solralix.gd.http.task.UserForbidTask;
import com.solralix.gd.http.task.UserInfoTask;
import com.solralix.gd.utils.SolralixBitmapDisplayer;
import com.solralix.gd.utils.MusicConfigs;
import com.solralix.gd.utils.WidgetUtils;
import com.solralix.widget.RoundAngleImageView;
import com.solralix.widget.pulltorefresh.library.PullToRefreshBase;
import com.solralix.widget.pulltorefresh.library.PullToRefreshExpandableListView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

public class HomepageFragment extends Fragment {

	/**
	 * Adapter over datas; setDays notifies it after each page and then expands every group.
	 */
	ExpandableHomepageAdapter homeAdapter;
	/**
	 * header is the inflated homepage_header added to the list; bottomView is shown only on the
	 * current user's own page, and forbidView only when the viewer's rcode is 1999 and the page is
	 * someone else's.
	 */
	View header, bottomView, forbidView;
	/**
	 * Bound to R.id.open_vip inside the header, not the main layout; it is visible only on the
	 * viewer's own page when that user is not a VIP.
	 */
	View idVipIcon;
	LinearLayout visitorLayout;
	PullToRefreshExpandableListView refreshableView;
	ExpandableListView userListView;
	ImageView headFace, background, taskManIcon, vipIcon, vipLevel, noImage,adminIcon;
	View moneyLayout, levelLayout, signLayout,publishView;

	private TextView follow,forbidText, nickName, id, sign, letterView, openVip, fansCount, followCount,groupCount,  photoCount,
			level, score, money, moneyRank, becomeVipTxt,favCount;

	private TextView extendVip;
	private TextView recharge;
	private TextView balance;
	private TextView visitorTxt;

	private ListView vipALbumsListView;

	private AlbumsAdapter albumsAdapter;
	/**
	 * Last page of days received; null until the first result, and its total bounds paging in the
	 * scroll listener.
	 */
	private Day day;
	/**
	 * Entries shared with homeAdapter, which gets this same list in onCreateView; a refresh clears
	 * it and later pages append, so its size is the start offset of the next page.
	 */
	private List<DayStarPoints> datas = new ArrayList<DayStarPoints>();
	/**
	 * Copy of the profile's visitors; avatar click listeners look up their visitor here by index.
	 */
	private List<UserInfo> visitors = new ArrayList<>();
	/**
	 * Latest day request; the scroll listener checks its status so two page loads do not overlap,
	 * and onDestroyView cancels it if it is still running.
	 */
	private GetHomeDaysTask task;
	private UserInfoTask userInfoTask;
	/**
	 * When it is not -1, it is sent as "user_position" in a second broadcast after each successful
	 * follow or unfollow.
	 */
	private int userlist_position;
	/**
	 * Set from the profile in fillHeaderViews and flipped after each successful follow request;
	 * FollowListener uses it to choose between following and unfollowing.
	 */
	boolean hasFollowed = false;
	boolean followedEachother = false;

	protected ImageFetcher mImageFetcher;

	/**
	 * Builds the image fetcher for images of the given size, with a "thumbs" cache attached
	 * through the activity's fragment manager; getActivity() must be non-null, and it must run
	 * before onCreateView passes mImageFetcher to the adapter.
	 */
	protected void initImageFetcher(int size, int loadingRsrc) {
		mImageFetcher = new ImageFetcher(SolraLixDragonApp.app, size);
		mImageFetcher.setLoadingImage(loadingRsrc);
		mImageFetcher.addImageCache(getActivity()
				.getSupportFragmentManager(), Utils.getImageCacheParams(
				SolraLixDragonApp.app, "thumbs"));
	}

	/**
	 * Id of the user shown; comparing it with the current user's id selects the own-page or
	 * visitor layout throughout.
	 */
	String guid;


	/**
	 * The fragment shows the user whose id is passed under "guid". onCreate reads it again from
	 * the arguments, so a fragment the system makes anew with the no-argument constructor keeps it.
	 */
	public HomepageFragment(Bundle args) {
		super();
		guid = args.getString("guid");
	}

	/**
	 * The system recreates the fragment through this constructor; guid is then restored from the
	 * arguments in onCreate.
	 */
	public HomepageFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must be set and must hold "guid"; getArguments() returns null when none
		// were set, and this line then throws.
		guid = getArguments().getString("guid");
		initImageFetcher(120, R.drawable.loadingimage);
		Analytic.onAnalyticEvent("VisitUserHomePage");
		// Registered here and unregistered in onDestroy, so the receiver lives for the whole
		// fragment, not only while the view exists.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(updateUserInfo, new IntentFilter(UPDATE_ACTION));
		// The profile request starts before the view exists.
		getUserInfo();
	}
	/**
	 * Local broadcast action; an "update_list" extra equal to "update_list" reloads the first page
	 * of days, and any other intent reloads the profile.
	 */
	public static final String UPDATE_ACTION = "com.solralix.update.action";
	/**
	 * Up to nine album thumbnail URLs built by update; both AlbumsAdapter and albumbPlay read from
	 * it.
	 */
	private List<CycleImageItem> photos = new ArrayList<CycleImageItem>();
	/**
	 * Index albumbPlay shows next; update resets it to 0.
	 */
	private int position = 0;
	/**
	 * Fade-in animation, loaded on the first successful image load and reused by both load
	 * callbacks.
	 */
	Animation anim = null;

	/**
	 * Each run selects the matching side-list row, loads photos[position] into the background with
	 * a fade-in, advances position and posts itself again after 5000 ms. With four photos the
	 * indices shown run 0, 1, 2, 0, ...
	 */
	Runnable albumbPlay = new Runnable() {

		@Override
		public void run() {
			// The index wraps to 0 when it reaches the last index of photos or 8, the highest
			// index update can fill.
			if (position == photos.size() -1 || position == 8) {
				position = 0;
			}
			vipALbumsListView.setSelection(position);
			// Any exception from the lookup or the load is swallowed so the repost below still
			// runs; with an empty photos list, get(0) throws here and the loop just waits another
			// five seconds.
			try {
				Picasso.with(SolraLixDragonApp.app)
						.load(photos.get(position).getUrl())
						.placeholder(R.drawable.loadingimage)
						.into(background, new Callback() {

							@Override
							public void onSuccess() {
								if (anim == null) {
									anim = AnimationUtils.loadAnimation(SolraLixDragonApp.app, R.anim.alpha_in);
								}

								background.startAnimation(anim);
							}

							@Override
							public void onError() {

							}
						});
				// Advances only when the load call did not throw.
				position++;
			} catch (Exception e) {
				//nothing to do here
			}
			// The loop keeps reposting itself until onPause, onDestroyView or update removes it
			// from the list's queue.
			vipALbumsListView.postDelayed(this, 5000);
		}
	};
	/**
	 * Each call makes a new UserInfoTask for guid and keeps it in userInfoTask so onDestroyView
	 * can cancel it. The callback ends the pull-refresh spinner only when the returned profile is
	 * the current user's, then passes the result, even null, to fillHeaderViews.
	 */
	private void getUserInfo() {
		 userInfoTask = new UserInfoTask(UserInfoTask.GET_USER_INFO,
				new UserInfoTask.UserCallBack() {

					@Override
					public void getUser(ShowUserInfo info) {

						if (info != null) {
							if (info.getId().equalsIgnoreCase(SolraLixDragonApp.user.getId())) {
								refreshableView.onRefreshComplete();
							}
						}

						fillHeaderViews(info);
					}
				});
		userInfoTask.executeA(guid);
	}

	/**
	 * start is the entry offset as a string: "0" for the first page or a refresh, otherwise the
	 * current datas size. The callback stores the page and ends the refresh spinner.
	 */
	private void getDays(String start, boolean showProgress) {
		task = new GetHomeDaysTask(getActivity(),
				guid, start, showProgress, new GetHomeDaysTask.GetDaysCallBack() {

					@Override
					public void getDays(Day day, boolean isRefresh) {
						setDays(day, isRefresh);
						refreshableView.onRefreshComplete();
					}
				});
		task.executeA(null, null);
	}
	/**
	 * Broadcasts are ignored unless this page shows the current user, so other users' pages never
	 * reload from them.
	 */
	BroadcastReceiver updateUserInfo = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!guid.equals(SolraLixDragonApp.user.getId())) {
				return;
			}
			String action = intent.getStringExtra("update_list");
			if (action != null && action.equals("update_list")) {
				getDays("0", true);
				return;
			}
			getUserInfo();
		}
	};

	/**
	 * Binds a profile to the header and sets every click handler; a null profile changes nothing.
	 * The listeners capture this userInfo, so clicks act on the profile from the most recent fill,
	 * and the rest of the layout depends on whether guid is the current user's id.
	 */
	private void fillHeaderViews(final ShowUserInfo userInfo) {
		if (userInfo != null) {

			// Utils.changeText builds the display name from the debug flag, the id and the
			// nickname, and ParseMsgUtil turns it into styled spans.
			SpannableStringBuilder span = ParseMsgUtil.convetToHtml(com.solralix.gd.utils.Utils.changeText(SolraLixDragonApp.debug, userInfo.getId(), userInfo.getNickname()).toString(), getActivity());
			nickName.setText(span,TextView.BufferType.SPANNABLE);
			WidgetUtils.setUserGenderIcon(nickName, userInfo.getGender());
			// A null or whitespace-only sign hides the sign row and its divider line.
			if (userInfo.getSign() == null
					|| userInfo.getSign().trim().equals("")) {
				header.findViewById(R.id.user_sign_line).setVisibility(View.GONE);
				header.findViewById(R.id.user_sign_layout).setVisibility(View.GONE);
			}else {
				header.findViewById(R.id.user_sign_line).setVisibility(View.VISIBLE);
				header.findViewById(R.id.user_sign_layout).setVisibility(View.VISIBLE);
				SpannableStringBuilder spandable = ParseMsgUtil.convetToHtml(userInfo.getSign(),getActivity());
				sign.setText(spandable);
			}
			WidgetUtils.setHUserRcode(taskManIcon, userInfo.getRcode());
			// The head image is requested only for a non-blank URL; otherwise headFace keeps its
			// current image.
			if (userInfo.getHeadimage() != null
					&& userInfo.getHeadimage().trim().length() > 0) {
				Picasso.with(SolraLixDragonApp.app)
						.load(userInfo.getHeadimage())
						.placeholder(R.drawable.default_circle_user_img)
						.transform(new Transformation() {

							@Override
							public Bitmap transform(Bitmap source) {
								// When the rounding returns a new bitmap the source is recycled,
								// as Picasso expects when a transform returns a different bitmap;
								// if the same bitmap comes back it must not be recycled.
								Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(source);
								if (bmp != source) {
									source.recycle();
								}
								return bmp;
							}

							@Override
							public String key() {
								return "";
							}
						}).into(headFace);
			}
			headFace.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), ModifyUserInfoActivity.class);
					intent.putExtra("userinfo", userInfo);
					startActivity(intent);
				}
			});
			// This background choice is replaced later by updateUserBackground, which runs at the
			// end of this method.
			if (userInfo.getBackpic() != null
					&& !userInfo.getBackpic().equals("")) {
				Picasso.with(SolraLixDragonApp.app)
						.load(userInfo.getBackpic())
						.placeholder(R.drawable.home_page_bg).into(background);

			} else {
				background.setImageResource(R.drawable.home_page_bg);
			}

			// Each counter shows a label, a line break and the number.
			photoCount.setText(SolraLixDragonApp.app.getString(R.string.album) + "\n" + userInfo.getAlbumLength());
			photoCount.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), UserAlbumsActivity.class);
					intent.putExtra("version", userInfo.getAlbumVersion());
					intent.putExtra("length", userInfo.getAlbumLength());
					intent.putExtra("uid", guid);
					intent.putExtra("has_version", true);
					startActivity(intent);
				}
			});

			fansCount.setText(SolraLixDragonApp.app.getString(R.string.str_fans) + "\n" + userInfo.getFuns());
			fansCount.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), UserListAcitvity.class);
					intent.putExtra("from", "follow_me");
					intent.putExtra("type", 1);
					intent.putExtra("guid", guid);
					startActivity(intent);
				}
			});

			followCount.setText(SolraLixDragonApp.app.getString(R.string.str_follow) + "\n" + userInfo.getFollow());
			followCount.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), UserListAcitvity.class);
					intent.putExtra("from", "follow");
					intent.putExtra("type", 0);
					intent.putExtra("guid", guid);
					startActivity(intent);
				}
			});


			favCount.setText(SolraLixDragonApp.app.getString(R.string.like_common) + "\n" + userInfo.getCollectCount());
			favCount.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), FavActivity.class);
					intent.putExtra("uid", guid);
					intent.putExtra("nick", userInfo.getNickname());
					startActivity(intent);
				}
			});
			
			// The group counter appears only on the viewer's own page.
			if (!guid.equals(SolraLixDragonApp.user.getId())) {
				groupCount.setVisibility(View.GONE);
			}else {
				groupCount.setVisibility(View.VISIBLE);
			}
			groupCount.setText("饭团\n" + userInfo.getFtuancount());
			groupCount.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), StubActivity.class);
					Bundle bundle = new Bundle();
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", GroupListFragment.class);
					startActivity(intent);
				}
			});

			/**
			 * 设置关注状态及背景
			 */
			if (userInfo.isHasFollowed()) {
				follow.setBackgroundResource(R.drawable.user_btn_unfollow);
				follow.setText(R.string.cancel);
				hasFollowed = true;
			} else {
				follow.setBackgroundResource(R.drawable.user_btn_follow);
				follow.setText(R.string.concern);
				hasFollowed = false;
			}
			// VIP users get vipIcon on any page; a non-VIP gets the idVipIcon upgrade link only on
			// their own page and no icon on other pages.
			if (userInfo.getId().equals(SolraLixDragonApp.user.getId())) {
				follow.setVisibility(View.GONE);
				if (userInfo.getVip() == 1) {
					vipIcon.setVisibility(View.VISIBLE);
					idVipIcon.setVisibility(View.GONE);
				} else {
					vipIcon.setVisibility(View.GONE);
					idVipIcon.setVisibility(View.VISIBLE);
				}
			} else {
				follow.setVisibility(View.VISIBLE);
				if (userInfo.getVip() == 1) {
					vipIcon.setVisibility(View.VISIBLE);
					idVipIcon.setVisibility(View.GONE);
				} else {
					vipIcon.setVisibility(View.GONE);
					idVipIcon.setVisibility(View.GONE);
				}
			}

			idVipIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// LoginHelper.login takes the action to run; the AboutVipFragment page opens
					// through that callback.
					LoginHelper.login(getActivity(), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), StubActivity.class);
							Bundle bundle = new Bundle();
							intent.putExtra("bundle", bundle);
							intent.putExtra("fragmentclass", AboutVipFragment.class);
							startActivity(intent);
						}
					});
				}
			});
			/**
			 * 初始化关注状态及响应关注或取消关注事件
			 */
			initFollowed();
			/**
			 * 初始化私信按钮
			 */

			letterView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LoginHelper.login(getActivity(), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									ChatActivity.class);
							intent.putExtra("userinfo", userInfo);
							getActivity().startActivity(intent);
						}
					});
				}
			});
			id.setText(userInfo.getId());
			score.setText(String.valueOf(userInfo.getScore()) + "分");
			WidgetUtils.setUserLevel(level, userInfo.getUser_level());

			// A coin sum of 0 shows a fixed rank label instead of getXcoinRank.
			if (userInfo.getXcoinSum() == 0) {
				money.setText(userInfo.getXcoinSum() + "米");
				moneyRank.setText("1000名以外");
			} else {
				money.setText(userInfo.getXcoinSum() + "米");
				moneyRank.setText(userInfo.getXcoinRank() + "名");
			}
			
			// An empty visitor list shows the hint text and hides the visitor row; otherwise the
			// list is copied and at most three avatars are drawn.
			if (userInfo.getVisitors().size() == 0) {
				visitorTxt.setVisibility(View.VISIBLE);
				visitorLayout.setVisibility(View.GONE);
				header.findViewById(R.id.visitor_line).setVisibility(View.GONE);
				header.findViewById(R.id.visitor_p_layout).setVisibility(View.GONE);
			}else {
				header.findViewById(R.id.visitor_line).setVisibility(View.VISIBLE);
				header.findViewById(R.id.visitor_p_layout).setVisibility(View.VISIBLE);
				visitors.clear();
				visitors.addAll(userInfo.getVisitors());
				// getVisicount must be a numeric string, or parseInt throws NumberFormatException.
				showVisitors(Integer.parseInt(userInfo.getVisicount()));
				visitorTxt.setVisibility(View.GONE);
				visitorLayout.setVisibility(View.VISIBLE);
			}

			levelLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							StubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", guid);
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass",
							FriendRankFragment.class);
					startActivity(intent);
				}
			});
			moneyLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							StubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", guid);
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", CoinRankFragment.class);
					startActivity(intent);
				}
			});

			// Clicking the sign row edits the profile only on the viewer's own page and does
			// nothing elsewhere.
			signLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (guid.equals(SolraLixDragonApp.user.getId())) {
						Intent intent = new Intent(getActivity(), ModifyUserInfoActivity.class);
						intent.putExtra("userinfo", userInfo);
						startActivity(intent);
					}
				}
			});

			// Own page: the letter and follow buttons are hidden, and the VIP button, bottom bar
			// and balance row are shown. A non-VIP gets the join prompt, a VIP gets the renew
			// controls and level icon.
			if (guid != null
					&& guid.equals(SolraLixDragonApp.user.getId())) { // if current
																// user
																// id is just
																// it's own
				letterView.setVisibility(View.INVISIBLE);
				follow.setVisibility(View.GONE);
				openVip.setVisibility(View.VISIBLE);

				bottomView.setVisibility(View.VISIBLE);
				if (userInfo.getVip() == 0) { // current user not vip
					openVip.setText("成为会员");
					extendVip.setVisibility(View.GONE);
					becomeVipTxt.setVisibility(View.VISIBLE);
					vipLevel.setVisibility(View.GONE);
					becomeVipTxt.setText("开通会员,享受超多特权");

					becomeVipTxt.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							openVipPage(userInfo);
						}
					});
				} else {
					openVip.setText("会员续费");
					becomeVipTxt.setVisibility(View.GONE);
					vipLevel.setVisibility(View.VISIBLE);
					extendVip.setVisibility(View.VISIBLE);
					WidgetUtils.setVipLevel(vipLevel, userInfo.getVipLevel());
				}

				header.findViewById(R.id.balance_line).setVisibility(
						View.VISIBLE);
				header.findViewById(R.id.user_balance_layout).setVisibility(
						View.VISIBLE);

			} else {

				// Someone else's page: follow and letter buttons are shown, all purchase controls
				// are hidden, and the VIP state appears only as a text or a level icon.
				follow.setVisibility(View.VISIBLE);
				letterView.setVisibility(View.VISIBLE);
				openVip.setVisibility(View.GONE);
				bottomView.setVisibility(View.GONE);

				if (userInfo.getVip() == 0) {
					becomeVipTxt.setText("尚未开通会员");
					becomeVipTxt.setVisibility(View.VISIBLE);
					vipLevel.setVisibility(View.GONE);
				} else {
					becomeVipTxt.setVisibility(View.GONE);
					vipLevel.setVisibility(View.VISIBLE);
					WidgetUtils.setVipLevel(vipLevel, userInfo.getVipLevel());
				}

				extendVip.setVisibility(View.GONE);

				header.findViewById(R.id.balance_line).setVisibility(View.GONE);
				header.findViewById(R.id.user_balance_layout).setVisibility(
						View.GONE);
			}

			openVip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openVipPage(userInfo);
				}
			});
		}

		// The steps below use userInfo directly and need a non-null profile.
		if (userInfo == null) {
			return;
		}
		
		// Runs after the backpic load above and decides the final background: album slideshow or
		// backpic.
		updateUserBackground(userInfo);
		// 显示是否被禁言
		if (!guid.equals(SolraLixDragonApp.user.getId()) && SolraLixDragonApp.user.getRcode() == 1999) {
			forbidView.setVisibility(View.VISIBLE);
			if (userInfo.isDisable()) {
				forbidText.setText("该用户已被禁言,点击取消禁言");
			}else {
				forbidText.setText("点击对该用户禁言");
			}
			forbidText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new UserForbidTask(userInfo.getId(), userInfo.isDisable(), new UserForbidTask.OnForbidListener() {
						
						@Override
						public void onForbidResult(boolean before, boolean success) {
							if (success) {
								if (before) {
									forbidText.setText("点击对该用户禁言");
									userInfo.setDisable(!userInfo.isDisable());
									Toast.makeText(SolraLixDragonApp.app, "取消禁言成功", Toast.LENGTH_LONG).show();
								}else {
									forbidText.setText("该用户已被禁言,点击取消禁言");
									userInfo.setDisable(!userInfo.isDisable());
									Toast.makeText(SolraLixDragonApp.app, "禁言成功", Toast.LENGTH_LONG).show();
								}
							}else {
								Toast.makeText(SolraLixDragonApp.app, "操作失败", Toast.LENGTH_SHORT).show();
							}
						}
					}).executeA(null,null);
				}
				});
			}else {
				forbidView.setVisibility(View.GONE);
			}
		


		// The extend and recharge listeners are set for every page, but their views are visible
		// only on the viewer's own page.
		extendVip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openVipPage(userInfo);
			}
		});

		recharge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						StubActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass",
						PaySelectFragment.class);
				startActivity(intent);
			}
		});

		balance.setText(userInfo.getXcoinRest() + "米");
	}

	/**
	 * After the login check, VIP users (getVip() == 1) go to BuyVipFragment and everyone else to
	 * AboutVipFragment, and the analytics event is logged on each opening.
	 */
	private void openVipPage(final ShowUserInfo userInfo) {
		LoginHelper.login(getActivity(), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), StubActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtra("bundle", bundle);
				if (userInfo.getVip() == 1) {
					intent.putExtra("fragmentclass", BuyVipFragment.class);
				} else {
					intent.putExtra("fragmentclass", AboutVipFragment.class);
				}
				Analytic.onAnalyticEvent("VIP_from_userhome");
				startActivity(intent);
			}
		});
	}

	/**
	 * A VIP with more than one album photo gets a split header: the background takes 2/3 of the
	 * screen width and the photo list 1/3, so 1080 px becomes 720 and 360. The first photo is
	 * shown at once, and the slideshow starts only with more than two photos. Any other profile
	 * gets a full-width background with the backpic or the default image, and the list is hidden.
	 */
	private void updateUserBackground(ShowUserInfo userInfo) {

		if (userInfo.getVip() == 1 && userInfo.getAlbumLength() > 1) {

			ViewGroup.LayoutParams vlp = background.getLayoutParams();
			vlp.width = SolraLixDragonApp.screenwidth * 2 / 3;
			background.setLayoutParams(vlp);

			ViewGroup.LayoutParams vlp1 = vipALbumsListView.getLayoutParams();
			vlp1.width = SolraLixDragonApp.screenwidth / 3;
			vipALbumsListView.setLayoutParams(vlp1);

			vipALbumsListView.setVisibility(View.VISIBLE);

			// The adapter is made once and reused on later fills.
			if (albumsAdapter == null) {
				albumsAdapter = new AlbumsAdapter();
				vipALbumsListView.setAdapter(albumsAdapter);
			}
			// Must follow adapter creation, because update does nothing while albumsAdapter is
			// null; it also removes any pending slideshow run, so a refresh does not queue a
			// second loop.
			update(userInfo.getAlbumLength(), userInfo.getAlbumVersion());

			// photos.get(0) throws on an empty list; the catch keeps that from stopping the rest
			// of the method.
			try {
				Picasso.with(SolraLixDragonApp.app)
						.load(photos.get(0).getUrl())
						.placeholder(R.drawable.loadingimage)
						.into(background, new Callback() {

							@Override
							public void onSuccess() {
								if (anim == null) {
									anim = AnimationUtils.loadAnimation(SolraLixDragonApp.app, R.anim.alpha_in);
								}
								background.startAnimation(anim);
							}

							@Override
							public void onError() {

							}
						});
			} catch (Exception e) {
				//nothing to do here
			}
			
			// With exactly two photos both are listed but no slideshow runs.
			if (userInfo.getAlbumLength() > 2) {
				vipALbumsListView.postDelayed(albumbPlay, 5000);
			}
		} else {

			ViewGroup.LayoutParams vlp = background.getLayoutParams();
			vlp.width = SolraLixDragonApp.screenwidth;
			background.setLayoutParams(vlp);
			
			if (userInfo.getBackpic() != null && !userInfo.getBackpic().equals("")) {
				Picasso.with(
						SolraLixDragonApp.app).
						load(userInfo.getBackpic())
						.placeholder(R.drawable.loadingimage)
						.into(background);
			} else {
				background.setImageResource(R.drawable.home_page_bg);
			}
			vipALbumsListView.setVisibility(View.GONE);
		}
	}

	private void initFollowed() {
		follow.setOnClickListener(new FollowListener());
	}

	/**
	 * day must be non-null, because its entries are read directly. A refresh replaces datas, and a
	 * later page appends to it; the groups are then expanded so new ones open.
	 */
	private void setDays(Day day, boolean isRefresh) {
		this.day = day;
		if (isRefresh) {
			datas.clear();
		}
		datas.addAll(day.getDayStarPoints());
		homeAdapter.notifyDataSetChanged();
		expandGroup();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment manager attaches the returned view.
		View view = inflater.inflate(R.layout.homepage_fragment, null);
		publishView = view.findViewById(R.id.publish_picture);
		publishView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popup = new ChoosMenuPopup(getActivity(), false);
				popup.show();
			}
		});
		refreshableView = (PullToRefreshExpandableListView) view
				.findViewById(R.id.homepage_list);
		// A pull reloads the first page with a progress indicator, and the profile as well.
		refreshableView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getDays("0", true);
				getUserInfo();
			}
		});
		userListView = refreshableView.getRefreshableView();
		letterView = (TextView) view.findViewById(R.id.private_letter);
		openVip = (TextView) view.findViewById(R.id.open_vip);
		nickName = (TextView) view.findViewById(R.id.home_title);
		bottomView = view.findViewById(R.id.home_bottom_layout);

		// The header is inflated and bound before the list gets the adapter; older Android
		// versions reject addHeaderView after setAdapter.
		header = inflater.inflate(R.layout.homepage_header, null);
		findHeaderView();
		userListView.addHeaderView(header);
		// The adapter shares datas and mImageFetcher by reference, so initImageFetcher must
		// already have run in onCreate.
		homeAdapter = new ExpandableHomepageAdapter(getActivity(), datas,
				mImageFetcher);
		userListView.setAdapter(homeAdapter);
		// The first page loads without a progress indicator.
		getDays("0", false);

		// A fling pauses image loading. Stopping with the last row visible loads the next page
		// when no day request is running and fewer entries than day.getTotal() are loaded: with 20
		// of 35 loaded, getDays("20", false) runs.
		userListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Pause fetcher to ensure smoother scrolling when flinging
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					// 日记列表滑到末尾
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& absListView.getCount() - 1 == absListView
									.getLastVisiblePosition()) {
						if (task.getStatus() != AsyncTask.Status.RUNNING && day != null
								&& datas.size() < day.getTotal()) {
							getDays(String.valueOf(datas.size()), false);
						}
					}
					// Any state other than a fling resumes image loading.
					mImageFetcher.setPauseWork(false);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		// datas is a field and outlives the view, so a recreated view may already have groups to
		// expand.
		expandGroup();
		return view;
	}

	/**
	 * Needs header to be inflated; it binds every header view that fillHeaderViews and
	 * updateUserBackground use.
	 */
	private void findHeaderView() {
		taskManIcon = (ImageView) header.findViewById(R.id.task_man_icon);
		forbidView = header.findViewById(R.id.user_forbid_layout);
		forbidText = (TextView) header.findViewById(R.id.user_forbid_text);
		headFace = (ImageView) header.findViewById(R.id.user_img);
		background = (ImageView) header.findViewById(R.id.background_image);
		vipALbumsListView = (ListView) header.findViewById(R.id.vip_list);
		initBannerViews();

		id = (TextView) header.findViewById(R.id.user_id);
		follow = (TextView) header.findViewById(R.id.follow);
		vipIcon = (ImageView) header.findViewById(R.id.vip_icon);

		// The same id also names openVip in the main layout; the lookup root, header or main
		// layout, decides which view is returned.
		idVipIcon = (ImageView) header.findViewById(R.id.open_vip);

		level = (TextView) header.findViewById(R.id.user_level);
		score = (TextView) header.findViewById(R.id.user_score);
		visitorTxt = (TextView) header.findViewById(R.id.visitor_hint_text);
		money = (TextView) header.findViewById(R.id.user_money);
		moneyRank = (TextView) header.findViewById(R.id.user_money_rank);
		visitorLayout = (LinearLayout) header
				.findViewById(R.id.recent_visitor_layout);
		sign = (TextView) header.findViewById(R.id.user_sign);
		levelLayout = header.findViewById(R.id.user_level_layout);
		moneyLayout = header.findViewById(R.id.user_money_layout);
		signLayout = header.findViewById(R.id.user_sign_layout);

		extendVip = (TextView) header.findViewById(R.id.extends_vip);
		recharge = (TextView) header.findViewById(R.id.charge_btn);
		balance = (TextView) header.findViewById(R.id.user_blance);
		becomeVipTxt = (TextView) header.findViewById(R.id.become_vip_txt);
		vipLevel = (ImageView) header.findViewById(R.id.vip_level);
	}

	private void initBannerViews() {
		photoCount = (TextView) header.findViewById(R.id.user_home_photocount);
		followCount = (TextView) header
				.findViewById(R.id.user_home_followscount);
		fansCount = (TextView) header.findViewById(R.id.user_home_fanscount);
		favCount = (TextView) header.findViewById(R.id.user_home_favcount);
		groupCount = (TextView) header.findViewById(R.id.user_home_groupcount);
	}

	/**
	 * Expands every group the adapter currently reports, so entries are never shown collapsed.
	 */
	private void expandGroup() {
		for (int i = 0; i < homeAdapter.getGroupCount(); i++) {
			userListView.expandGroup(i);
		}
	}
	

	/**
	 * Stops the slideshow, unpauses the fetcher so waiting work can finish early, and flushes its
	 * cache to disk.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (vipALbumsListView != null) {
			vipALbumsListView.removeCallbacks(albumbPlay);
		}
		if (mImageFetcher != null) {
			mImageFetcher.setPauseWork(false);
			mImageFetcher.setExitTasksEarly(true);
			mImageFetcher.flushCache();
		}
	}

	/**
	 * Restarts the slideshow only when the album adapter exists and there are more than two
	 * photos, the same threshold updateUserBackground uses.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (vipALbumsListView != null && albumsAdapter != null) {
			if (photos.size() > 2) {
				vipALbumsListView.postDelayed(albumbPlay, 5000);
			}
		}

		if (mImageFetcher != null) {
			mImageFetcher.setExitTasksEarly(false);
		}
	}

	/**
	 * Cancels running requests so their callbacks do not write to the destroyed views, stops the
	 * slideshow and clears the refresh spinner.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		if (userInfoTask != null && userInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			userInfoTask.cancel(true);
		}
		if (vipALbumsListView != null) {
			vipALbumsListView.removeCallbacks(albumbPlay);
		}
		refreshableView.onRefreshComplete();
	}

	/**
	 * Closes and clears the image cache and unregisters the receiver registered in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
			mImageFetcher.clearCache();
			mImageFetcher = null;
		}
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(updateUserInfo);
	}

	private ChoosMenuPopup popup;
	
	/**
	 * Draws up to three round avatars, each a square of screen width / 9 (120 px on a 1080 px
	 * screen). An avatar click opens another HomepageFragment for that visitor. With more than
	 * three visitors a count label shows visicount, and a click on the row opens the visitor list
	 * for guid.
	 */
	private void showVisitors(int visicount) {
		visitorLayout.removeAllViews();
		for (int i = 0; i < 3 && i < visitors.size(); i++) {
			// The anonymous listener needs a final copy of the loop index.
			final int position = i;
			ImageView imageView = new RoundAngleImageView(SolraLixDragonApp.app);
			// Created with zero size; the width and height are set just below.
			LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(0, 0);
			vlp.leftMargin = 6;
			vlp.width = SolraLixDragonApp.screenwidth / 9;
			vlp.height = SolraLixDragonApp.screenwidth / 9;
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),StubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("guid", visitors.get(position).getId());
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", HomepageFragment.class);
					startActivity(intent);
				}
			});
			visitorLayout.addView(imageView,vlp);
			Picasso.with(SolraLixDragonApp.app).load(visitors.get(i).getHeadimage()).placeholder(R.drawable.default_user).into(imageView);
		}
		if (visitors.size() > 3) {
			TextView view = (TextView) LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.user_home_visitor_item, null);
			LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			vlp.leftMargin = 6;
			vlp.gravity = Gravity.BOTTOM;
			visitorLayout.addView(view,vlp);
			view.setText(String.valueOf(visicount)+"位");
			view.setSingleLine();
			view.setEllipsize(TextUtils.TruncateAt.END);
		}
		visitorLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), StubActivity.class);
				intent.putExtra("from", "vistor");
				Bundle bundle = new Bundle();
				bundle.putString("uid", guid);
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", VisitorFragment.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Does nothing until both the photo list and its adapter exist. It stops any pending slideshow
	 * run and rebuilds at most nine URLs with MusicConfigs.getImageUrl at size 240: a length of 12
	 * gives indices 0 to 8. The loop restarts from index 0.
	 */
	private void update(int length, int version) {
		if (vipALbumsListView != null && albumsAdapter != null) {
			vipALbumsListView.removeCallbacks(albumbPlay);
			photos.clear();
			position = 0;
			for (int i = 0; i < length && i < 9; i++) {
				CycleImageItem image = new CycleImageItem();
				image.setUrl(MusicConfigs.getImageUrl(version, i, guid, 240));
				photos.add(image);
			}
			albumsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Caches the row's image view so recycled rows skip findViewById.
	 */
	class Holder{
		ImageView imageView;
	}
	/**
	 * One row per entry in photos; getItem returns the position itself, not the photo.
	 */
	class AlbumsAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.albums_item, null);
				holder = new Holder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.thumb_item);
				// The size is set only when a row is first created: screen width minus 180 dp wide
				// and 90 dp high.
				holder.imageView.getLayoutParams().width = SolraLixDragonApp.screenwidth -com.solralix.gd.utils.Utils.dip2px(SolraLixDragonApp.app ,180.0F);
				holder.imageView.getLayoutParams().height = com.solralix.gd.utils.Utils.dip2px(SolraLixDragonApp.app ,90.0F);
				convertView.setTag(holder);
			}else {
				holder = (Holder) convertView.getTag();
			}
			Picasso.with(SolraLixDragonApp.app)
			.load(photos.get(position).getUrl())
			.placeholder(R.drawable.loadingimage)
			.into(holder.imageView);
			return convertView;
		}

	}
	/**
	 * After the login check, it sends an unfollow or follow request based on hasFollowed. On
	 * success the state flips, the button updates and global broadcasts announce the change with
	 * guid; a null result shows a parse-failure toast and leaves the state unchanged.
	 */
	class FollowListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			LoginHelper.login(getActivity(), new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The request type is chosen when the click runs, from the state left by the
					// last profile fill or follow result.
					final int type = hasFollowed == true ? FollowedTask.CANCLE_FOLLOW : FollowedTask.FOLLOWED;
					FollowedTask followTask = new FollowedTask(type,
							new FollowedTask.FollowCallback() {

								@Override
								public void postCallbackMsg(
										SampleFollowed result, int type) {
									if (result != null) {
										hasFollowed = !hasFollowed;
										if (hasFollowed) {
											Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.follow_success), Toast.LENGTH_SHORT).show();

											Intent intent = new Intent();
											intent.setAction("com.solralix.intent.follow");
											intent.putExtra("type", "follow");
											intent.putExtra("fans_count", "fans");
											intent.putExtra("guid", guid);
											// Sent through Context.sendBroadcast, not the
											// LocalBroadcastManager this fragment listens on, so
											// updateUserInfo does not receive it.
											SolraLixDragonApp.app.sendBroadcast(intent);

											follow.setBackgroundResource(R.drawable.user_btn_unfollow);
											follow.setText(R.string.cancel);

											if (userlist_position != -1) {
												Intent intent2 = new Intent("com.solralix.gd.follow.action");
												intent2.putExtra("user_position", userlist_position);
												SolraLixDragonApp.app.sendBroadcast(intent2);
											}

										} else {
											Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.unfollow_success), Toast.LENGTH_SHORT).show();

											Intent intent = new Intent();
											intent.setAction("com.solralix.intent.follow");
											intent.putExtra("type", "follow_cancel");
											intent.putExtra("fans_count", "fans");
											intent.putExtra("guid", guid);
											SolraLixDragonApp.app.sendBroadcast(intent);

											follow.setBackgroundResource(R.drawable.user_btn_follow);
											follow.setText(R.string.concern);
											if (userlist_position != -1) {
												Intent intent2 = new Intent("com.solralix.gd.follow.action");
												intent2.putExtra("user_position", userlist_position);
												SolraLixDragonApp.app.sendBroadcast(intent2);
											}

										}

										// Records whether the server reports a mutual follow after
										// this change.
										if (result.getFollowedEachother() == 1) {
											followedEachother = true;
										} else {
											followedEachother = false;
										}

									} else {
										Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.parse_fail),
												Toast.LENGTH_SHORT).show();
									}
								}
							}, guid);
					followTask.executeA();
				}
			});
		}
	}
}
