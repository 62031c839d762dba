/*
 * Shows the signed-in user's invite rewards and lets them share a snapshot of this screen.
 * onCreateView binds the views and calls request, whose GetInviteInfoTask result is rendered by
 * updateViews; on failure only a toast appears. The share button opens a context menu built in
 * onCreateContextMenu, and onContextItemSelected saves the inflated view as a bitmap file, then
 * hands it to the chosen share path. A local broadcast receiver lives from onCreate to onDestroy
 * and re-runs request, so the screen refetches after InviteInputFragment redeems an ID.
 */
package com.solralix.gd.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.LoginHelper;
import com.solralix.gd.R;
import com.solralix.gd.ShareAppActivity;
import com.solralix.gd.StubActivity;
import com.solralix.gd.entity.InviteRank;
import com.solralix.gd.http.task.GetInviteInfoTask;
import com.solralix.gd.utils.Utils;
import com.solralix.gd.utils.WeixinShareUtil;

import java.io.File;

public class InviteFriendFragment extends Fragment{


	private TextView inviteDesc;//邀请描述
	private TextView inviteFriendCount;
	private TextView inviteScore;//邀请奖励
	private TextView inviteMaxScore;//邀请最大总分
	private TextView shareInvite;//分享邀请
	private ImageView appIcon;//app图标
	private TextView invitedScore;//奖励说明

	private TextView getScorePage;
	private TextView inviteAppDesc;
	private TextView inviteNote;
	private TextView inviteFriendScore;
	/**
	 * unInviteLayout and invitedLayout are shown alternately by updateViews, depending on whether
	 * the user has invited anyone yet.
	 */
	private View unInviteLayout;
	private View invitedLayout;

	/**
	 * Root of the inflated layout, kept so onContextItemSelected can capture it as a bitmap; null
	 * until onCreateView runs.
	 */
	View view;

	/**
	 * Holds the most recent info task; each call to request assigns a new one here.
	 */
	GetInviteInfoTask mTask = null;

	public InviteFriendFragment(){}

	/**
	 * Accepts a bundle but reads nothing from it, so the screen always starts from a fresh
	 * request.
	 */
	public InviteFriendFragment(Bundle bundle){}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.invite_friend_fragment, null);
		getScorePage = (TextView)view.findViewById(R.id.get_score_btn);
		inviteDesc = (TextView)view.findViewById(R.id.app_desc);
		inviteScore = (TextView)view.findViewById(R.id.invite_get_score);
		inviteMaxScore = (TextView)view.findViewById(R.id.invite_max_score);
		shareInvite = (TextView)view.findViewById(R.id.invite_share);
		invitedScore = (TextView)view.findViewById(R.id.invite_desc_text);
		inviteNote = (TextView)view.findViewById(R.id.invite_note_text);
		appIcon = (ImageView)view.findViewById(R.id.app_icon);
		unInviteLayout = view.findViewById(R.id.un_invite_layout);
		invitedLayout = view.findViewById(R.id.invited_layout);
		inviteFriendCount = (TextView)view.findViewById(R.id.invited_friend_count);
		inviteFriendScore = (TextView)view.findViewById(R.id.invited_friend_score);
		inviteAppDesc = (TextView)view.findViewById(R.id.get_score_desc);
		// Each new view starts its own fetch; the text fields hold their layout values until the
		// task reports back through updateViews.
		request();
		return view;
	}
	
	private void request(){
		mTask = new GetInviteInfoTask(new GetInviteInfoTask.GetInviteInfoListener() {

			@Override
			public void onPostInviteInfoListener(InviteRank inviteRank) {
				updateViews(inviteRank);
			}

			@Override
			public void onError() {
				Toast.makeText(SolraLixDragonApp.app, "获取邀请信息失败!", Toast.LENGTH_SHORT).show();
			}
		});
		mTask.executeA(null , null);
	}

	/**
	 * Runs once per successful fetch and applies two visibility rules. The redeem button
	 * (getScorePage) is shown only while the user's getInvited() is 0. invitedLayout replaces
	 * unInviteLayout once getMyCount() is above zero; for example, a count of 3 shows
	 * "你已经成功邀请3位家人". Click listeners are set again on every call and replace the earlier ones.
	 */
	private void updateViews(final InviteRank inviteRank){

		if(SolraLixDragonApp.user.getInvited() != 0){
			getScorePage.setVisibility(View.GONE);
		}else{
			getScorePage.setVisibility(View.VISIBLE);
		}
		if(inviteRank.getMyCount() >0){
			invitedLayout.setVisibility(View.VISIBLE);
			unInviteLayout.setVisibility(View.GONE);
		}else {
			invitedLayout.setVisibility(View.GONE);
			unInviteLayout.setVisibility(View.VISIBLE);
		}
		getScorePage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens StubActivity hosting InviteInputFragment, with the InviteRank stored under
				// "invite" inside a nested "bundle" extra; InviteInputFragment's bundle
				// constructor reads that same key.
				Intent intent = new Intent(getActivity() , StubActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("invite", inviteRank);
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", InviteInputFragment.class);
				startActivityForResult(intent, 0x14);
			}
		});


		shareInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Registering only for the duration of openContextMenu keeps the menu tied to this
				// click; unregistering afterwards clears the button's long-press handler, so a
				// long press does not open the menu.
				registerForContextMenu(v);
				getActivity().openContextMenu(v);
				unregisterForContextMenu(v);
			}
		});
		appIcon.setImageResource(R.drawable.icon);
		inviteDesc.setText(SolraLixDragonApp.app.getResources().getString(R.string.app_name) + "的强大,需要家人们的每一点努力,一起来邀请更多家人加入我们吧。");
		// The expiry days and score limit are shown exactly as the server returned them.
		inviteNote.setText("注:新用户获取积分请在"+ inviteRank.getExpireDay() +"天内领取");
		inviteMaxScore.setText("最多赠送:"+ inviteRank.getLimiteScore()+ "积分");
		// Font tags colour the fixed wording black and the two button names red; Html.fromHtml
		// turns the markup into styled text. For example, getInviteScore 10 and getInvitedScore 5
		// produce "您获得10积分,您的好友获得5积分".
		String inviteStr = "<html><font color='black'>您的好友安装" + SolraLixDragonApp.app.getResources().getString(R.string.app_name) + "后,打开\"</font><font color='red'>邀请好友</font><font color='black'>\"页面右上角的\"</font><font color='red'>获取积分</font><font color='black'>\",输入您的ID成功后:您获得" + inviteRank.getInviteScore() + "积分,您的好友获得" + inviteRank.getInvitedScore() +"积分</font></html>";
		invitedScore.setText(Html.fromHtml(inviteStr));
		String inviteScoreStr = "<html><font color='black'>积分奖励:</font><font color='red'>+" + inviteRank.getInviteScore() + "积分</font><font color='black'>(每成功邀请一位)</font></html>";
		inviteScore.setText(Html.fromHtml(inviteScoreStr));
		inviteAppDesc.setText(SolraLixDragonApp.app.getResources().getString(R.string.app_name) + " 因为你的努力更加强大了!继续努力吧。");
		inviteFriendCount.setText("你已经成功邀请"+ inviteRank.getMyCount() +"位家人");
		inviteFriendScore.setText("获得"+ inviteRank.getMyScore() + "积分");
	}

	/**
	 * Image of the screen saved by Utils.saveBitmapToLocal. It is set on the first menu selection
	 * and reused for every later share from this fragment instance. If saving yields null, the
	 * share intents go out without the "my_bmp" extra.
	 */
	File file;
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			// The drawing cache is turned on only for the capture and turned off again right after
			// the file is written.
			if(view!=null&&file==null){
				view.setDrawingCacheEnabled(true);
				Bitmap bmp = view.getDrawingCache();
				file = Utils.saveBitmapToLocal(bmp);	
				view.setDrawingCacheEnabled(false);
			}
			// Item ids come from onCreateContextMenu. Ids 1, 2, 3 and 5 call LoginHelper.login
			// with service index 0, 5, 1 and 2; each passes a listener that opens ShareAppActivity
			// with that same index as "snsid". Ids 4 and 6 skip the login step and call
			// WeixinShareUtil directly, with a last argument of 0 or 1.
			switch (item.getItemId()) {
			case 1: {
				LoginHelper
						.login(getActivity(), 0,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												getActivity(),
												ShareAppActivity.class);
										intent.putExtra("snsid",
												0);
										if(file!=null){
											intent.putExtra("my_bmp", file);
										}
										startActivity(intent);
									}
								});
				// Logged as soon as LoginHelper.login returns, separately from the listener that
				// opens the share screen.
				Analytic.onAnalyticEvent("share_with_weibo");
				break;
			}

			case 2: {
				LoginHelper
						.login(getActivity(), 5,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												getActivity(),
												ShareAppActivity.class);
										intent.putExtra("snsid",
												5);
										if(file!=null){
											intent.putExtra("my_bmp", file);
										}
										startActivity(intent);
									}
								});
				Analytic.onAnalyticEvent("share_with_qzone");
				break;
			}
			case 3: {
				LoginHelper
						.login(getActivity(), 1,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												getActivity(),
												ShareAppActivity.class);
										intent.putExtra("snsid",
												1);
										if(file!=null){
											intent.putExtra("my_bmp", file);
										}
										startActivity(intent);
									}
								});
				Analytic.onAnalyticEvent("share_with_renren");
				break;
			}
			case 4:
				WeixinShareUtil.shareInviteToWeiXin(SolraLixDragonApp.app, SolraLixDragonApp.api, file, 0);
				break;
			case 5: {
				LoginHelper.login(getActivity(), 2,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),
										ShareAppActivity.class);
								intent.putExtra("snsid", 2);
								if(file!=null){
									intent.putExtra("my_bmp", file);
								}
								startActivity(intent);
							}
						});
				Analytic.onAnalyticEvent("share_with_qqweibo");
				break;
			}
			case 6:
				WeixinShareUtil.shareInviteToWeiXin(SolraLixDragonApp.app, SolraLixDragonApp.api, file, 1);
				break;
			}
			
		} catch (Throwable e) {
		}
		// Any throwable from the capture or share steps is caught and ignored, and in every case
		// the superclass result is returned.
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Display order (ids 1, 2, 5, 3, 4, 6) differs from id order; each id must keep matching its
	 * case in onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, 1, 0, R.string.sharetosina);
		menu.add(0, 2, 0, R.string.sharetoqqspace);
		menu.add(0, 5, 0, R.string.sharetoqqweibo);
		menu.add(0, 3, 0, R.string.sharetorenren);
		menu.add(0, 4, 0, R.string.sharetoweixin);
		menu.add(0, 6, 0, R.string.sharetoweixinquan);

		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	/**
	 * InviteInputFragment broadcasts this action after a successful redeem, and the receiver below
	 * reacts to it.
	 */
	public static final String HIDE_TEXT_ACTION = "com.solralix.gd.hide_input_action";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered for the fragment's whole lifetime on the application context and removed in
		// onDestroy.
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).registerReceiver(updateReceiver, new IntentFilter(HIDE_TEXT_ACTION));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(SolraLixDragonApp.app).unregisterReceiver(updateReceiver);
	}
	
	
	/**
	 * Each broadcast with HIDE_TEXT_ACTION triggers request, which refetches the invite info and
	 * re-renders through updateViews.
	 */
	private  BroadcastReceiver updateReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
					request();
			}
		};

}
