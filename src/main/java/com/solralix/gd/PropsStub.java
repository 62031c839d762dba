/*
 * Shows a paged gift panel inside the given view, loads the gift list from the server, and sends
 * the chosen gift to a star point. Pages report the user's pick through mHandler, which stores it
 * in position. The send button checks that a gift is picked, that the count is at least one, that
 * the balance covers the cost, and that the recipient is not the current user. getProps shows the
 * panel, clears the pick, and refills the shared props list in place. A send that returns 200
 * calls the UpdateUIListener.
 */
package com.solralix.gd;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.adapter.PropsPagerAdapter;
import com.solralix.gd.entity.Props;
import com.solralix.gd.entity.StarPoint;
import com.solralix.gd.entity.Xpurchase;
import com.solralix.gd.fragments.PaySelectFragment;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.http.task.BasePayTask;
import com.solralix.gd.http.task.GetPropsListTask;
import com.solralix.gd.http.task.SendGiftTask;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.WidgetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PropsStub {
	ViewPager viewPager;
	TextView sendView;
	PropsPagerAdapter adapter;
	ViewGroup pagerIconView;

	/**
	 * Index of the picked gift within the current page, taken from a handler message's arg1;
	 * getProps sets it to -1, which means nothing is picked.
	 */
	private int position;
	EditText countView;
	private StarPoint starPoint;
	Activity activity;
	UpdateUIListener updateListener;
	View parentView;
	private SendGiftTask mSendGiftTask;
	private ArrayList<Props> props = new ArrayList<Props>();

	public PropsStub(Activity ac,View parentView,StarPoint starPoint,UpdateUIListener listener){
		this.activity=ac;
		this.parentView=parentView;
		this.starPoint=starPoint;
		this.updateListener=listener;
		initViews(parentView);
	}

	private void initViews(View parentView) {
		pagerIconView=(ViewGroup) parentView.findViewById(R.id.page_icon_layout);
		this.viewPager= (ViewPager) parentView.findViewById(R.id.props_pager);
		// The page indicator dots follow the selected page, and every scroll-state change sends a
		// local clear broadcast.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				WidgetUtils.upDatePointLayout(pagerIconView,arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				Intent intent=new Intent("com.solralix.props.clear.action");
				LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
			}
		});
		countView= (EditText) parentView.findViewById(R.id.selected_count);
		sendView = (TextView) parentView.findViewById(R.id.send_gift);
		// The adapter is given mHandler so that its pages can post the picked index back to this
		// object.
		adapter = new PropsPagerAdapter(((FragmentActivity)activity).getSupportFragmentManager(), SolraLixDragonApp.app,mHandler);
		viewPager.setAdapter(adapter);
		// The adapter holds this same list object, so getProps refills it in place and then only
		// has to call notifyDataSetChanged.
		adapter.setItems(props);
		sendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(position==-1){
					Toast.makeText(SolraLixDragonApp.app, "请先选择礼物!", Toast.LENGTH_SHORT).show();
				}else if (TextUtils.isEmpty(countView.getText())) {
					Toast.makeText(SolraLixDragonApp.app, "请输入要应援礼物的数量",Toast.LENGTH_SHORT).show();
				}else {
					int count=Integer.parseInt(countView.getText().toString());
					if(count<1){
						Toast.makeText(SolraLixDragonApp.app, "请输入合法的礼物数量!", Toast.LENGTH_SHORT).show();
						return;
					}
					// Each page holds eight gifts, so the list index is page*8+position; for
					// example page 2, position 3 gives index 19. Cost is that gift's price times
					// the entered count, checked against the current user's remaining coin
					// balance.
					int cost=props.get(viewPager.getCurrentItem()*8+position).getPrice()*Integer.parseInt(countView.getText().toString());
					if(cost>SolraLixDragonApp.user.getXcoinRest()){
						DialogMag.build2ButtonDialog(activity, "提示", "余额不足,确定要去充值吗?", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming the dialog opens StubActivity hosting
								// PaySelectFragment with an empty bundle, so the user can top up.
								Intent addMoney=new Intent(activity,StubActivity.class);
								Bundle args = new Bundle();
								addMoney.putExtra("bundle", args);
								addMoney.putExtra("fragmentclass",PaySelectFragment.class);
								activity.startActivity(addMoney);
							}
						}).show();
					}else if (starPoint.getUser().getId().equals(SolraLixDragonApp.user.getId())) {
						// A gift is refused when the star point's user id equals the logged-in
						// user's id.
						Toast.makeText(SolraLixDragonApp.app, "不能给自己送礼物哦!",Toast.LENGTH_SHORT).show();
					}else {
						mSendGiftTask=new SendGiftTask(props.get(viewPager.getCurrentItem()*8+position).getType(),starPoint.getId(),Integer.parseInt(countView.getText().toString()),new BasePayTask.PayResult() {

							@Override
							public void onPostPayResult(Xpurchase xpurchase,
														int responseCode) {
								// Only response code 200 shows the success toast and refreshes the
								// host UI; any other code gives the user no message.
								if(responseCode==200){
									Toast.makeText(SolraLixDragonApp.app, "应援成功!", Toast.LENGTH_SHORT).show();
									updateListener.onUpdate();
								}
							}
						});
						mSendGiftTask.executeA(new Void[]{null,null});
					}
				}
			}
		});
	}

	public void getProps(){
		position=-1;
		parentView.setVisibility(View.VISIBLE);
		propsListTask=new GetPropsListTask(new GetPropsListTask.GetPropsListListener() {
			@Override
			public void onPostProps(int responseCode, List<Props> list) {
				props.clear();
				props.addAll(list);
				adapter.notifyDataSetChanged();
				int itemCount;
				// The page count is the ceiling of size/8; for example 17 gifts gives 2 full pages
				// plus 1, so 3 dots, and 16 gifts gives exactly 2.
				if(list.size()%8==0){
					itemCount=list.size()/8;
				}else {
					itemCount=(list.size()/8+1);
				}
				WidgetUtils.setPointLayout(pagerIconView, itemCount);
			}

			@Override
			public void onError() {
				Toast.makeText(SolraLixDragonApp.app, "服务器不在家!", Toast.LENGTH_SHORT).show();
			}
		}, getGiftsUrl());
		propsListTask.executeA(new Void[]{null,null});
	}

	private GetPropsListTask propsListTask;
	Handler mHandler=new Handler(){
		// Handles only the selection messages from the pager's pages; arg1 becomes the picked
		// position.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			PropsStub.this.position=msg.arg1;
		};
	};


	private String getGiftsUrl(){
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("uid", SolraLixDragonApp.myuserid);
		params.put("token", SolraLixDragonApp.token);
		// Requests the gift list with the current user id and token, plus a fixed space value of
		// "10".
		params.put("space", "10");
		return ServerStub.buildURL(params, Constants.GIFT_LIST_URL);
	}

	/**
	 * Implemented by the host to refresh its own views after a gift is sent.
	 */
	public interface UpdateUIListener{
		public void onUpdate();
	}
}
