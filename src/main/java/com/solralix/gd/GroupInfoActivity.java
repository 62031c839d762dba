/*
 * Shows one group's details, taken from the Ftuan in the launching intent, and offers actions by
 * role: owners can edit, dissolve and expand the group, members can quit and switch the push, pin
 * and member-name options, and others can apply to join. onCreate binds the views, fills them from
 * mFtuan and wires one shared click listener. Each action starts a background task whose callback
 * updates the local flags and icons and sends the "com.solralix.group.update.action" broadcast so
 * other screens refresh. Up to five member avatars load on creation and again on every resume, and
 * edits made in CreateGroupActivity come back through onActivityResult.
 */
package com.solralix.gd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.entity.Ftuan;
import com.solralix.gd.entity.StorePrice;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.entity.Xpurchase;
import com.solralix.gd.fragments.BuyVipFragment;
import com.solralix.gd.fragments.GroupMembersFragment;
import com.solralix.gd.fragments.HomepageFragment;
import com.solralix.gd.fragments.MainHomepageFragment;
import com.solralix.gd.fragments.PaySelectFragment;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.task.ApplyTask;
import com.solralix.gd.http.task.BasePayTask;
import com.solralix.gd.http.task.DelOrQuitGroupTask;
import com.solralix.gd.http.task.FanTuanMemberTask;
import com.solralix.gd.http.task.GroupTopTask;
import com.solralix.gd.http.task.PayOrderTask;
import com.solralix.gd.http.task.SetPushMessageTask;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.SolralixBitmapDisplayer;
import com.solralix.gd.utils.MediaUtils;
import com.solralix.gd.utils.dLog;
import com.solralix.widget.RoundAngleImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends BaseChatActivity, which supplies the mainApp flag that the click handlers use to choose
 * which homepage fragment to open.
 */
public class GroupInfoActivity extends BaseChatActivity {
	/**
	 * The group being shown. Every view and every request reads the group's id, name or owner from
	 * it, so it must be set before findView and setView run.
	 */
	private Ftuan mFtuan;
	private RoundAngleImageView mGroupHeadImage;
	private TextView mGroupName;
	private TextView mGroupId;
	private TextView mGroupMemberNum;
	private TextView mGroupFrom;
	private TextView mGroupIntroduce;
	private ImageView mGroupOwnerHeadImage;
	private TextView mGroupOwnerName;
	private TextView mGroupSetUpTime;
	private RoundAngleImageView mTalkBackGround;
	private ImageView mMessagePush;
	private ImageView mTopTalk;
	private ImageView mShowMemberName;
	private TextView mGroupEdit;
	private TextView mGroupExpend;
	private TextView mGroupBottomText;
	private ImageView allGroupMember;
	private View mGroupOwnerInfo;
	private DelOrQuitGroupTask mDelTask;
	private ApplyTask mTask;
	private View mTalkTop;
	private SetPushMessageTask mSetPushMsgTask;
	private GroupTopTask mTopTask;
	/**
	 * Local copies of the pin and push states. setView seeds them from mFtuan, and they flip only
	 * when the server call reports success, so each icon shows the confirmed state.
	 */
	private boolean mTopIsCheck = false;
	private boolean mReceiveMsgIsCheck = false;
	/**
	 * Per-device choice kept in preferences under the group name plus "isshowname". For example, a
	 * group named Foo uses the key "Fooisshowname".
	 */
	private boolean isShowMemberName = true;
	private View mFromView;
	private View mTalkBackGroundView;
	private View mGroupSetting;
	/**
	 * Comes from the launcher. It decides which sections are visible and whether the bottom button
	 * quits the group or applies to join it.
	 */
	private boolean mIsMember;
	private AlertDialog mAlertDialog;
	/**
	 * Price entry used by every expansion purchase prompt. It is filled once in findView.
	 */
	private StorePrice mStorePrice;
	private FanTuanMemberTask.GetFTMembersTask mGetFtMemTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, which is why it comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.showgroupinfo);
		Intent intent = getIntent();
		mFtuan = (Ftuan) intent.getSerializableExtra("ftuan");
		mIsMember = intent.getBooleanExtra("ismember", false);
		// Read before setView, which draws the toggle from this value. When nothing is stored,
		// names are shown by default.
		isShowMemberName = SolraLixDragonApp.preferences.getBoolean(mFtuan.getName()+"isshowname", true);
		// Order matters: setView and setClick use the view fields that findView assigns, and they
		// would hit null views if run first.
		findView();
		setView();
		setClick();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the member strip each time the screen comes back to the front, so changes made
		// in the full member list appear here.
		getGroupMembers(mFtuan);
	}

	private void setView() {
		// Visibility and the role-specific bottom text are set before the data is filled in.
		setVisiable();
		Picasso.with(this).load(mFtuan.getHeadface()).into(mGroupHeadImage);
		mGroupName.setText(mFtuan.getName());
		// The string resource holds a "$var" placeholder, which is replaced with the numeric group
		// id.
		mGroupId.setText(SolraLixDragonApp.app.getString(R.string.showgroupinfo_groupid).replace("$var", Long.toString(mFtuan.getId())));
		getGroupMembers(mFtuan);
		// Shown as current count over maximum. For example, 12 members of a 50-member group gives
		// "12/50".
		mGroupMemberNum.setText(mFtuan.getCurrMember()+"/"+mFtuan.getMaxMember());
		mGroupFrom.setText(mFtuan.getAppName());
		// The owner avatar is rounded by a custom Transformation. Picasso requires the source
		// bitmap to be recycled when a new one is returned, and the key "round" identifies this
		// result in its cache.
		Picasso.with(this).load(mFtuan.getUserInfo().getHeadimage()).transform(new Transformation(){
			@Override
			public Bitmap transform(Bitmap arg0) {
				Bitmap bitmap = SolralixBitmapDisplayer.getRoundedCornerBitmap(arg0);
				if (arg0!=null) {
					arg0.recycle();
				}
				return bitmap;
			}
			@Override
			public String key() {
				return "round";
			}
		}).into(mGroupOwnerHeadImage);
		mGroupOwnerName.setText(mFtuan.getUserInfo().getNickname());
		Picasso.with(this).load(mFtuan.getBackground()).into(mTalkBackGround);
		// The creation date is formatted as year-month-day using the device's default locale.
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
		mGroupSetUpTime.setText(dateFormat.format(mFtuan.getCreateDate()));
		mGroupIntroduce.setText(mFtuan.getDescrp());
		// The expansion label always ends with the fixed text "+10".
		mGroupExpend.setText(SolraLixDragonApp.app.getString(R.string.ftuan_ext)+"+10");
		// A value of 1 means on. Any other value clears the flag and draws the off icon; the push
		// state below follows the same rule.
		if (mFtuan.getTop()==1) {
			mTopIsCheck = true;
			mTopTalk.setImageResource(R.drawable.groupinfo_setstatus_on);
		}else {
			mTopIsCheck = false;
			mTopTalk.setImageResource(R.drawable.groupinfo_setstatus_out);
		}
		if (mFtuan.getPushMessage()==1) {
			mReceiveMsgIsCheck = true;
			mMessagePush.setImageResource(R.drawable.groupinfo_setstatus_on);
		}else {
			mReceiveMsgIsCheck = false;
			mMessagePush.setImageResource(R.drawable.groupinfo_setstatus_out);
		}
		if (isShowMemberName) {
			mShowMemberName.setImageResource(R.drawable.groupinfo_setstatus_on);
		}else {
			mShowMemberName.setImageResource(R.drawable.groupinfo_setstatus_out);
		}
	}

	private void findView(){
		mGroupHeadImage = (RoundAngleImageView) findViewById(R.id.showgroupinfo_groupheadimage);
		mTalkBackGround = (RoundAngleImageView) findViewById(R.id.showgroupinfo_talkbackground);
		mGroupOwnerHeadImage = (ImageView) findViewById(R.id.showgroupinfo_groupowner_headimage);
		mMessagePush = (ImageView) findViewById(R.id.showgroupinfo_messagepush_image);
		mTopTalk = (ImageView) findViewById(R.id.showgroupinfo_toptalk_image);
		mShowMemberName = (ImageView) findViewById(R.id.showgroupinfo_showmembername_image);
		allGroupMember = (ImageView) findViewById(R.id.showgroupinfo_member_all);
		mGroupEdit = (TextView) findViewById(R.id.showgroupinfo_edit);
		mGroupExpend = (TextView) findViewById(R.id.showgroupinfo_dilatation);
		mGroupBottomText = (TextView) findViewById(R.id.showgroupinfo_login);
		mGroupName = (TextView) findViewById(R.id.showgroupinfo_gorupname);
		mGroupId = (TextView) findViewById(R.id.showgroupinfo_groupid);
		mGroupMemberNum = (TextView) findViewById(R.id.showgroupinfo_num);
		mGroupFrom = (TextView) findViewById(R.id.showgroupinfo_fromwhere);
		mGroupOwnerName = (TextView) findViewById(R.id.showgroupinfo_groupowner_name);
		mGroupSetUpTime = (TextView) findViewById(R.id.showgroupinfo_setuptime);
		mGroupIntroduce = (TextView) findViewById(R.id.showgroupinfo_group_introduce);
		mTalkTop = findViewById(R.id.showgroupinfo_toptalk);
		mGroupOwnerInfo = findViewById(R.id.showgroupinfo_groupownerinfo);
		mFromView = findViewById(R.id.showgroupinfo_from);
		mTalkBackGroundView = findViewById(R.id.showgroupinfo_talkbackgroundview);
		mGroupSetting = findViewById(R.id.showgroupinfo_setting);
		// The expansion price is looked up once here, in the app-wide price map under key 300, and
		// reused by every purchase prompt.
		mStorePrice = SolraLixDragonApp.storePriceMap.get(300);
	}
	/**
	 * All clickable views share the single listener below, which branches on the view id.
	 */
	private void setClick(){
		mGroupOwnerInfo.setOnClickListener(listener);
		mMessagePush.setOnClickListener(listener);
		mTopTalk.setOnClickListener(listener);
		mShowMemberName.setOnClickListener(listener);
		mGroupBottomText.setOnClickListener(listener);
		mGroupEdit.setOnClickListener(listener);
		mGroupExpend.setOnClickListener(listener);
		allGroupMember.setOnClickListener(listener);
	}

	private void setVisiable(){
		// Members see the source, background and settings rows, and the bottom button reads as
		// quit.
		if (mIsMember) {
			mFromView.setVisibility(View.VISIBLE);
			mTalkBackGroundView.setVisibility(View.VISIBLE);
			mGroupSetting.setVisibility(View.VISIBLE);
			mGroupBottomText.setText(SolraLixDragonApp.app.getString(R.string.showgroupinfo_quit));
			// Compares the owner's id with the signed-in user's id. For the owner, the dissolve
			// text is set after the quit text, so it replaces it, and the edit entry is shown.
			if (mFtuan.getUserInfo().getId().equals(SolraLixDragonApp.user.getId())) {
				mGroupBottomText.setText(SolraLixDragonApp.app.getString(R.string.showgroupinfo_dissolve));
				mGroupEdit.setVisibility(View.VISIBLE);
			}
		}else {
			mFromView.setVisibility(View.GONE);
			mTalkBackGroundView.setVisibility(View.GONE);
			mGroupSetting.setVisibility(View.GONE);
			mGroupBottomText.setText(SolraLixDragonApp.app.getString(R.string.showgroupinfo_askforjoin));
		}
		// This check sits outside the member check, so the owner never sees the pin row whatever
		// mIsMember says.
		if (mFtuan.getUserInfo().getId().equals(SolraLixDragonApp.user.getId())) {
			mTalkTop.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a member fetch for the group, passing "0" and a trailing 0 as given. Its listener
	 * hands the returned users and total to showMembers.
	 */
	public final void getGroupMembers(final Ftuan ftuan){
		mGetFtMemTask = new FanTuanMemberTask.GetFTMembersTask(this, String.valueOf(ftuan.getId()), String
				.valueOf(0), new FanTuanMemberTask.onGetMemberListener() {

					@Override
					public void onGetMembers(ArrayList<UserInfo> infos,
							int totalMembers) {
						showMembers(ftuan,infos,totalMembers);
					}
				}, 0);

		// Each call creates a new task and runs it with two null parameters. The field only keeps
		// the latest task.
		mGetFtMemTask.execute(new Void[] { null, null });
	}

	private final void showMembers(final Ftuan ftuan, final List<UserInfo> users, final int totalMembers) {

		// The strip is cleared first because this runs on create and on every resume; otherwise
		// the avatars would pile up.
		LinearLayout membersLayout = (LinearLayout) findViewById(R.id.showgroupinfo_member);
		membersLayout.removeAllViews();
		// Shows at most five members. With 3 users the loop adds 3 views; with 12 it stops after
		// 5.
		for (int i = 0; i < 5 && i < users.size(); i++) {
			final UserInfo info = users.get(i);
			
			View view = LayoutInflater.from(GroupInfoActivity.this).inflate(R.layout.showgroupinfo_groupmember, null);
			ImageView groupMainIcon = (ImageView)view.findViewById(R.id.group_main_icon);
			// The group-main marker is hidden for every avatar in this strip.
			groupMainIcon.setVisibility(View.INVISIBLE);
			
			//获取基础布局，为之设置事件
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//跳转到用户首页
					if(!mainApp){
						Intent intent = new Intent(GroupInfoActivity.this, StubActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("guid", info.getId());
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", HomepageFragment.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}else{
						Intent intent = new Intent(GroupInfoActivity.this, StubActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("guid", info.getId());
						intent.putExtra("bundle", bundle);
						intent.putExtra("fragmentclass", MainHomepageFragment.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
			});
			ImageView imageView = (ImageView)view.findViewById(R.id.member_item);
			LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(0, 0);
			// Each avatar is one eighth of the screen width minus 20 px. On a 1080-px screen that
			// is 1080/8 - 20 = 115. The first avatar sits flush left and each later one gets a
			// 20-px gap.
			flp.width = SolraLixDragonApp.screenwidth / 8 - 20;
			flp.height = SolraLixDragonApp.screenwidth / 8 - 20;
			if (i ==0) {
				flp.leftMargin = 0;
			}else {
				flp.leftMargin = 20;
			}

			// The inner image's own layout params are resized too, so the picture fills the slot
			// that flp gives the item.
			imageView.getLayoutParams().width = SolraLixDragonApp.screenwidth / 8 - 20;
			imageView.getLayoutParams().height = SolraLixDragonApp.screenwidth / 8 - 20;
			membersLayout.addView(view, flp);
			// Rounded the same way as the owner avatar, with the default circle image shown while
			// the load is in progress.
			Picasso.with(SolraLixDragonApp.app).load(users.get(i).getHeadimage()).transform(new Transformation() {
				@Override
				public Bitmap transform(Bitmap arg0) {
					Bitmap bitmap = SolralixBitmapDisplayer.getRoundedCornerBitmap(arg0);
					if (arg0 != null) {
						arg0.recycle();
					}
					return bitmap;
				}

				@Override
				public String key() {
					return "round";
				}
			})
			.placeholder(R.drawable.default_circle_user_img).into(imageView);
		}

		// Tapping anywhere on the strip opens GroupMembersFragment, whether or not the viewer owns
		// the group. It passes the group, the viewer id and the main_app flag from the launching
		// intent.
		findViewById(R.id.showgroupinfo_member).setOnClickListener(new View.OnClickListener() {		

			@Override
			public void onClick(View v) {
				if (ftuan.getUserInfo().getId().equals(SolraLixDragonApp.myuserid)) {
					Intent intent = new Intent(getApplicationContext(), StubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("ftid", mFtuan);
					bundle.putString("guid", SolraLixDragonApp.myuserid);
					bundle.putBoolean("main_app", getIntent().getBooleanExtra("main_app", false));
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", GroupMembersFragment.class);
					startActivity(intent);
				}else {
					Intent intent = new Intent(getApplicationContext(), StubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("ftid", mFtuan);
					bundle.putString("guid", SolraLixDragonApp.myuserid);
					bundle.putBoolean("main_app", getIntent().getBooleanExtra("main_app", false));
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", GroupMembersFragment.class);
					startActivity(intent);
				}

			}
		});
	}
	private void buyHint(final StorePrice storePrice){
		final int price;
		// VIP users pay vPrice; everyone else pays the regular price.
		if (SolraLixDragonApp.user.getVip() == 1) {
			price = storePrice.getvPrice();
		}else {
			price = storePrice.getPrice();
		}
		// If the price is above the remaining balance (say 149 against 100), the payment selection
		// screen opens and a short toast appears. Otherwise a two-button dialog shows the price,
		// and only its confirm button calls buy with the entry's type.
		if (price > SolraLixDragonApp.user.getXcoinRest()) {
			Intent intent = new Intent(this, StubActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtra("bundle", bundle);
			intent.putExtra("fragmentclass", PaySelectFragment.class);
			startActivity(intent);
			Toast.makeText(SolraLixDragonApp.app, "余额不足!", Toast.LENGTH_SHORT).show();
		}else {
			String message = "确定要扩容饭团吗,将会花费您"+price+"米!";
			DialogMag.build2ButtonDialog(this, "饭团扩容", message, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					buy(storePrice.getType());

				}
			}).show();
		}
	}

	PayOrderTask mPayTask = null;
	private void buy(int xpType) {
		// The analytics event is recorded before the order is placed.
		Analytic.onAnalyticEvent("buy_groupmember");
		// Sends the order to the group-expansion URL with the group id and two empty fields. The
		// callback shows a long success toast.
		mPayTask = new PayOrderTask(xpType,
				Constants.EXTEND_GROUP_URL,
				String.valueOf(mFtuan.getId()),
				"",
				"",
				new BasePayTask.PayResult() {

					@Override
					public void onPostPayResult(Xpurchase xpurchas, int result) {
						Toast.makeText(SolraLixDragonApp.app, "饭团扩容成功!", Toast.LENGTH_LONG).show();
					}
				});
		mPayTask.executeA(new Void[] { null, null });
	}
	private void requestApply(){
		// Checked locally first: a group at or above its limit, such as 50/50, gets the full-group
		// message and no request is sent.
		if (mFtuan.getCurrMember() >= mFtuan.getMaxMember()) {
			Toast.makeText(SolraLixDragonApp.app, R.string.group_member_full, Toast.LENGTH_LONG).show();
		}else {
			mTask = new ApplyTask(this, String.valueOf(mFtuan.getId()), new ApplyTask.ApplyListener() {

				@Override
				public void onResult(int result) {
					// Each server code maps to a toast. Codes 200, 450 and 405 close the screen;
					// for 200 a local refresh broadcast is sent first.
					switch (result) {
					case 200:
						Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.apply_success), Toast.LENGTH_LONG).show();
						Intent intent = new Intent("com.solralix.group.update.action");
						LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
						GroupInfoActivity.this.finish();
						break;
					case 450:
						Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_auth), Toast.LENGTH_LONG).show();
						finish();
						break;
					case 405:
						Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.has_max_member), Toast.LENGTH_LONG).show();
						finish();
						break;
					// Codes 406 and 404 both open TuanChatActivity for the group and then close
					// this screen. Their refresh broadcast goes through Context.sendBroadcast, not
					// LocalBroadcastManager, so only receivers registered with the system receive
					// it.
					case 406:
						Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.invite_access), Toast.LENGTH_LONG).show();

						Intent tuanchatIntent = new Intent(GroupInfoActivity.this, TuanChatActivity.class);
						tuanchatIntent.putExtra("ftuan", mFtuan);
						startActivity(tuanchatIntent);
						Intent intentList = new Intent("com.solralix.group.update.action");
						sendBroadcast(intentList);
						GroupInfoActivity.this.finish();
						break;
					case 404:
						Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.has_add), Toast.LENGTH_LONG).show();

						Intent tuanchatIntentNot = new Intent(GroupInfoActivity.this, TuanChatActivity.class);
						tuanchatIntentNot.putExtra("ftuan", mFtuan);
						startActivity(tuanchatIntentNot);
						Intent intentListNot = new Intent("com.solralix.group.update.action");
						sendBroadcast(intentListNot);
						GroupInfoActivity.this.finish();
						break;

					// Codes 500 and -1 only show a message and leave the screen open, so the user
					// can try again.
					case 500:
						Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.server_exception), Toast.LENGTH_LONG).show();
						break;
					case -1:
						Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.network_exception), Toast.LENGTH_LONG).show();
						break;
					default:
						break;
					}
				}
			});
			mTask.execute(new Void[]{null,null});
		}
	}



	/**
	 * Single click handler for every wired view. It dispatches on the view id, and unknown ids do
	 * nothing.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.showgroupinfo_groupownerinfo:
				if (mainApp) {
					Intent intent = new Intent(GroupInfoActivity.this, StubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("guid", mFtuan.getUserInfo().getId());
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", MainHomepageFragment.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}else {
					Intent intent = new Intent(GroupInfoActivity.this, StubActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("guid", mFtuan.getUserInfo().getId());
					intent.putExtra("bundle", bundle);
					intent.putExtra("fragmentclass", HomepageFragment.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				break;
			case R.id.showgroupinfo_messagepush_image:
				// A tap while the previous push request is still running only shows a wait toast.
				// This keeps two opposite toggles from being in flight at once; the pin case below
				// works the same way.
				if (mSetPushMsgTask!=null&&mSetPushMsgTask.getStatus()==AsyncTask.Status.RUNNING) {
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.running_wait), Toast.LENGTH_SHORT).show();
					return;
				}
				setPushMsgRequest();
				break;
			case R.id.showgroupinfo_toptalk_image:
				if (mTopTask!=null&&mTopTask.getStatus()==AsyncTask.Status.RUNNING) {
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.running_wait), Toast.LENGTH_SHORT).show();
					return;
				}
				topRequest();
				break;
			// The member-name setting is stored only on the device, so it switches immediately
			// without a request.
			case R.id.showgroupinfo_showmembername_image:
				showMemberName();
				makeShortToast(SolraLixDragonApp.app.getString(R.string.set_wallpaper_success));
				break;
			case R.id.showgroupinfo_login:
				// Bottom button: owners dissolve (action 0) and other members quit (action 1).
				// Non-members go through LoginHelper, whose callback then runs requestApply.
				if (mIsMember) {
					if (mFtuan.getUserInfo().getId().equals(SolraLixDragonApp.user.getId())) {
						delOrQuitResult(0);
					}else {
						delOrQuitResult(1);
					}
				}else {
					if (SolraLixDragonApp.user.getHasRegist()==0) {
						LoginHelper.login(GroupInfoActivity.this, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								requestApply();
							}
						});
					}else {
						LoginHelper.login(GroupInfoActivity.this, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								requestApply();
							}
						});
					}
				}
				break;
			case R.id.showgroupinfo_dilatation:
				// Only registered users get the expansion menu. Others are sent to LoginHelper
				// with a callback that does nothing.
				if (SolraLixDragonApp.user.getHasRegist()!=0) {
					if (SolraLixDragonApp.user.getVip()==1) {
						// VIP menu: index 0 opens MoreScoreActivity, 1 starts the purchase through
						// buyHint, and 2 dismisses. The prices in the labels are fixed text; the
						// actual charge comes from mStorePrice.
						mAlertDialog = new AlertDialog.Builder(GroupInfoActivity.this)
						.setTitle(R.string.prompt)
						.setItems(new String[]{"获取更多积分,饭团增容",
								"饭团增容,149米+"+SolraLixDragonApp.EXTEND_FANGTUAN_NUM+"人（会员价）",
								"取消"},
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											Intent intent = new Intent(GroupInfoActivity.this, MoreScoreActivity.class);
											startActivity(intent);
											break;
										case 1:
											buyHint(mStorePrice);
											break;
										case 2:
											mAlertDialog.dismiss();
											break;

										default:
											break;
										}
									}

								})
								.create();
						mAlertDialog.show();
					}else {
						// Non-VIP menu has four items: 0 earns more points, 1 buys at the price
						// buyHint picks, 2 offers VIP and opens BuyVipFragment on confirm, and 3
						// dismisses.
						mAlertDialog = new AlertDialog.Builder(GroupInfoActivity.this)
						.setTitle(R.string.cancel)
						.setItems(new String[]{"获取更多积分,饭团增容",
								"饭团增容,299米+"+SolraLixDragonApp.EXTEND_FANGTUAN_NUM+"人",
								"饭团增容,149米+"+SolraLixDragonApp.EXTEND_FANGTUAN_NUM+"人（会员价）",
								getString(R.string.cancel)},
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										switch (which) {
										case 0:
											Intent intent = new Intent(GroupInfoActivity.this, MoreScoreActivity.class);
											startActivity(intent);
											break;
										case 1:
											buyHint(mStorePrice);
											break;
										case 2:
											DialogMag.build2ButtonDialog(GroupInfoActivity.this, "提示", "会员才能享受折扣,确定要成为会员吗?", new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													Intent intent = new Intent(GroupInfoActivity.this, StubActivity.class);
													Bundle bundle = new Bundle();
													intent.putExtra("bundle", bundle);
													intent.putExtra("fragmentclass", BuyVipFragment.class);
													startActivity(intent);
													
												}
											}).show();
											break;
										case 3:
											mAlertDialog.dismiss();
											break;

										default:
											break;
										}
									}

								})
								.create();
						mAlertDialog.show();
					}
				}else{
					LoginHelper.login(GroupInfoActivity.this, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
				}
				break;
			case R.id.showgroupinfo_edit:
				// Opens CreateGroupActivity in edit mode (action 1) with request code 999. The
				// edits come back through onActivityResult.
				Intent intent = new Intent(GroupInfoActivity.this, CreateGroupActivity.class);
				intent.putExtra("action", 1);
				intent.putExtra("ftuan", mFtuan);
				intent.putExtra("main_app", mainApp);
				startActivityForResult(intent,999);
				break;
			case R.id.showgroupinfo_member_all:

				// Opens the full member list. Unlike the strip tap, main_app here comes from the
				// inherited mainApp field rather than the intent extra.
				Intent mIntent = new Intent(getApplicationContext(), StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("ftid", mFtuan);
				bundle.putString("guid", SolraLixDragonApp.myuserid);
				dLog.e("TuanChatActivity", ""+mainApp);
				bundle.putBoolean("main_app", mainApp);
				mIntent.putExtra("bundle", bundle);
				mIntent.putExtra("fragmentclass", GroupMembersFragment.class);
				startActivity(mIntent);
				break;
			default:
				break;
			}
		}
	};

	private void delOrQuitResult(final int action) {
		int hintSrc;
		// Action 0 uses the dissolve prompt and 1 the quit prompt. The request is sent only after
		// the user confirms.
		if (action == 0) {
			hintSrc = R.string.dis_group;
		}else {
			hintSrc = R.string.quit_group;
		}

		DialogMag.build2ButtonDialog(GroupInfoActivity.this, getString(R.string.prompt), getString(hintSrc), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				mDelTask = new DelOrQuitGroupTask(String.valueOf(mFtuan.getId()), action, new DelOrQuitGroupTask.DelOrQuitGroupCallback() {

					@Override
					public void postOpertion(boolean state) {
						// On failure the screen stays as it is. On success the refresh broadcast
						// goes out, tagged with opertion_type 0 only for a dissolve, and the
						// screen closes.
						if (!state) {
							return;
						}
						Intent intent = new Intent("com.solralix.group.update.action");
						if (action == 0) {
							intent.putExtra("opertion_type", 0);
						}
						LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
						GroupInfoActivity.this.finish();

					}
				}, GroupInfoActivity.this);
				mDelTask.executeA(new Void[]{null,null});
			}
		}).show();
	}

	private void setPushMsgRequest(){
		// Sends the requested new state, which is the opposite of the current one: when push is on
		// it sends "0", when off it sends "1".
		mSetPushMsgTask = new SetPushMessageTask(this,String.valueOf(mFtuan.getId()),
				mReceiveMsgIsCheck?"0":"1",
						new SetPushMessageTask.SetPushMsgCallback(){

							@Override
							public void postPushMsgResult(boolean success) {
								if (success) {
									// The flag and icon flip only after a successful call,
									// followed by a refresh broadcast.
									mReceiveMsgIsCheck = !mReceiveMsgIsCheck;
									if (mReceiveMsgIsCheck) {
										mMessagePush.setImageResource(R.drawable.groupinfo_setstatus_on);
									}else {
										mMessagePush.setImageResource(R.drawable.groupinfo_setstatus_out);
									}
									Intent intent = new Intent("com.solralix.group.update.action");
									LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
								}
							}
				});
		mSetPushMsgTask.executeA(new Void[]{null, null});
	}

	private void showMemberName(){
		// Flips the flag, the icon and the stored value together. commit writes synchronously, so
		// the value is saved before the method returns.
		SharedPreferences.Editor editor = SolraLixDragonApp.preferences.edit();
		if (isShowMemberName) {
			isShowMemberName = false;
			mShowMemberName.setImageResource(R.drawable.groupinfo_setstatus_out);
			editor.putBoolean(mFtuan.getName()+"isshowname", false);
			editor.commit();
		}else {
			isShowMemberName = true;
			mShowMemberName.setImageResource(R.drawable.groupinfo_setstatus_on);
			editor.putBoolean(mFtuan.getName()+"isshowname", true);
			editor.commit();
		}
	}

	private void topRequest(){
		// Same pattern as push: when pinned it sends "0", otherwise "1", and mTopIsCheck flips
		// only when the server reports success.
		mTopTask = new GroupTopTask(mTopIsCheck?"0":"1",String.valueOf(mFtuan.getId()),new GroupTopTask.GroupTopCallback(){

			@Override
			public void postGroupTop(boolean postTopResult) {
				if (postTopResult) {
					mTopIsCheck = !mTopIsCheck;
					if (mTopIsCheck) {
						mTopTalk.setImageResource(R.drawable.groupinfo_setstatus_on);
					}else {
						mTopTalk.setImageResource(R.drawable.groupinfo_setstatus_out);
					}
					Intent intent = new Intent("com.solralix.group.update.action");
					LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
				}
			}
		});
		mTopTask.executeA(new Void[]{null, null});
	}
	
	private Toast toast;
	/**
	 * While toast is null, a new short toast is shown each time; otherwise the existing toast's
	 * text is replaced.
	 */
	private void makeShortToast(String text){
		if (toast==null) {
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		}else {
			toast.setText(text);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only when the result code is 999; any other code goes straight to super.
		if (999==resultCode) {
			String name = data.getStringExtra("name");
			String groupHead = data.getStringExtra("head");
			String background = data.getStringExtra("back");
			String intr = data.getStringExtra("intr");
			mGroupName.setText(name);
			// A null or empty value keeps the current image. A value starting with "http" (which
			// also covers "https") is loaded remotely and rounded; anything else is treated as a
			// local path and shown as a generated thumbnail.
			if (groupHead!=null&&!"".equals(groupHead)) {
				if(groupHead.startsWith("http")|| groupHead.startsWith("https")){
					Picasso.with(SolraLixDragonApp.app).load(groupHead).placeholder(R.drawable.loadingimage).transform(new Transformation() {
						
						@Override
						public String key() {
							return "round";
						}
						
						@Override
						public Bitmap transform(Bitmap source) {
							Bitmap bitmap = SolralixBitmapDisplayer
									.getRoundedCornerBitmap(source);
							if (source != null) {
								source.recycle();
							}
							return bitmap;
						}
					}).into(mGroupHeadImage);
				}else {
					Bitmap bitmap = MediaUtils.generateLocalImgThumbnail(groupHead);
					mGroupHeadImage.setImageBitmap(bitmap);
				}
			}
			// The background follows the same rule as the head image, except the remote image is
			// not rounded.
			if (background!=null&&!"".equals(background)) {
				if (background.startsWith("http") || background.startsWith("https")) {
					Picasso.with(SolraLixDragonApp.app).load(background).placeholder(R.drawable.loadingimage).into(mTalkBackGround);
				}else{
					Bitmap bitmap = MediaUtils.generateLocalImgThumbnail(background);
					mTalkBackGround.setImageBitmap(bitmap);
				}
			}
			mGroupIntroduce.setText(intr);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
