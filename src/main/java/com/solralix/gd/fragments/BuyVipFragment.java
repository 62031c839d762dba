/*
 * Shows the VIP price list under a header with the current user's avatar, nickname, coin balance
 * and membership state, and lets the user buy or renew membership. Prices are fetched by
 * GetVipPriceListTask and copied into vipPrices, the list VipPriceAdapter reads. Tapping a price
 * goes through login, a confirm dialog and a balance check, and then buy starts PayOrderTask.
 * After payment an update action is broadcast, and the receiver registered in onCreate calls
 * request again, which refreshes the header and the list. onCreateView must run before request,
 * because request and update use the progress bar, the adapter and the header views that it binds.
 */
package com.solralix.gd.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.LoginHelper;
import com.solralix.gd.R;
import com.solralix.gd.StubActivity;
import com.solralix.gd.data.VipPriceListEntity;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.VipPrice;
import com.solralix.gd.entity.Xpurchase;
import com.solralix.gd.http.task.GetVipPriceListTask;
import com.solralix.gd.http.task.PayOrderTask;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.WidgetUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BuyVipFragment extends Fragment{
	private ListView vipPriceList;
	View header;
	private TextView title;
	private TextView ok;
	private ProgressBar progressBar;
	private ImageView userImage;
	private ImageView vipIcon;
	private TextView nick;
	private TextView rcoin;
	private TextView vipIntro;
	private VipPriceAdapter adapter;
	private GetVipPriceListTask task;
	/**
	 * The adapter reads this same list object, so update replaces its contents in place instead of
	 * assigning a new list.
	 */
	private List<VipPrice> vipPrices = new ArrayList<VipPrice>();
	VipPriceListEntity mEntity;
	PayOrderTask mPayTask = null;
	
	public BuyVipFragment() {
	}
	
	/**
	 * The bundle is ignored.
	 */
	public BuyVipFragment(Bundle bundle) {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered on the activity and unregistered in onDestroy. Each broadcast of this action
		// reloads the prices, including the one buy sends after a payment.
		getActivity().registerReceiver(updateUserInfo, new IntentFilter("com.solralix.update.action"));
	}
	
	/**
	 * Shows the spinner and starts the fetch. The callback hides the spinner and hands the result,
	 * possibly null, to update.
	 */
	private void request(){
		progressBar.setVisibility(View.VISIBLE);
		task = new GetVipPriceListTask(new GetVipPriceListTask.GetPriceListListener() {
			
			@Override
			public void onPostPriceList(VipPriceListEntity entity) {
				progressBar.setVisibility(View.GONE);
				update(entity);
			}
		});
		task.executeA(new Void[]{null, null});
	}
	
	private void update(VipPriceListEntity entity){
		// A null entity means the fetch failed. The toast is shown and the current list, header
		// and mEntity stay as they were.
		if(entity == null){
			Toast.makeText(SolraLixDragonApp.app, "获取会员价格列表失败!", Toast.LENGTH_SHORT).show();
		}else{
			mEntity = entity;
			updateHeader(entity);
			vipPrices.clear();
			vipPrices.addAll(entity.getVips());
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.buy_store_list, null);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		
		title = (TextView) view.findViewById(R.id.title);
		ok = (TextView) view.findViewById(R.id.ok);
		title.setText("成为会员");
		ok.setText("充值");
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), StubActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", PaySelectFragment.class);
				startActivity(intent);
			}
		});
		vipPriceList = (ListView) view.findViewById(R.id.buy_store_list);
		vipPriceList.setHeaderDividersEnabled(false);
		// The header is added before setAdapter, because older ListView versions reject header
		// views added after the adapter is set.
		header = LayoutInflater.from(getActivity()).inflate(R.layout.buy_vip_header, null);
		initHeader(header);
		vipPriceList.addHeaderView(header);
		adapter = new VipPriceAdapter();
		vipPriceList.setAdapter(adapter);
		// Fetching here means every newly created view loads fresh prices.
		request();
		return view;
	}
	
	private void initHeader(View view){
		userImage = (ImageView) view.findViewById(R.id.user_image);
		vipIcon = (ImageView) view.findViewById(R.id.vip_icon);
		nick = (TextView) view.findViewById(R.id.nick_name);
		rcoin = (TextView) view.findViewById(R.id.my_rest);
		vipIntro = (TextView) view.findViewById(R.id.vip_intro);
	}
	
	/**
	 * The avatar, nickname, gender icon and VIP state come from the global user, and only the coin
	 * balance comes from the response. A vip value of 1 counts as a member, and any other value
	 * counts as a non-member.
	 */
	private void updateHeader(VipPriceListEntity entity){
		Picasso.with(SolraLixDragonApp.app).load(SolraLixDragonApp.user.getHeadimage()).
		placeholder(R.drawable.default_user).into(userImage);
		WidgetUtils.setEmojiText(nick, SolraLixDragonApp.user.getNickname());
		WidgetUtils.setUserGenderIcon(nick, SolraLixDragonApp.user.getGender());
		// For a rest of 25, the text reads "剩余" in grey, then 25 in red, then "个米币" in grey.
		String coinStr = "<html><font color='#acacac'>剩余</font><font color='#d9372c'>"
				+ entity.getRest() +"</font><font color='#acacac'>个米币</font></html>";
		rcoin.setText(Html.fromHtml(coinStr));
		if(SolraLixDragonApp.user.getVip() == 1){
			vipIcon.setVisibility(View.VISIBLE);
			vipIntro.setText("您已经是会员，可以为会员续费哦");
		}else{
			vipIcon.setVisibility(View.GONE);
			vipIntro.setText("您还不是会员，还不能享受会员特权");
		}
	}
	
	/**
	 * Marks the global user as VIP and updates the header at once, without waiting for the reload
	 * the broadcast triggers.
	 */
	private void buySuccessUpdate(){
		SolraLixDragonApp.user.setVip(1);
		vipIcon.setVisibility(View.VISIBLE);
		vipIntro.setText("您已经是会员，可以为会员续费哦");
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A payment started by buy may still be pending, so it is cancelled here. The receiver is
		// released on the same activity it was registered on.
		if(mPayTask != null){
			mPayTask.cancel(true);
		}
		getActivity().unregisterReceiver(updateUserInfo);
	}
	
	class VipPriceAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return vipPrices.size();
		}

		@Override
		public Object getItem(int position) {
			return vipPrices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView == null){
				holder = new Holder();
				convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.buy_vip_listitem, null);
				holder.intro = (TextView) convertView.findViewById(R.id.buy_vip_discount);
				holder.title = (TextView) convertView.findViewById(R.id.buy_vip_alloted_time);
				holder.price = (TextView) convertView.findViewById(R.id.buy_vip_price);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			final VipPrice price = vipPrices.get(position);
			holder.title.setText(price.getTitle());
			holder.intro.setText(price.getIntro());
			holder.price.setText(price.getPrice() + "米");
			holder.price.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LoginHelper.login(getActivity(), new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String str = "确定购买会员吗,需要花费" + price.getPrice() +"米。";
							// Only the confirm wording changes for renewal (vip == 1). The
							// purchase path is the same.
							if(SolraLixDragonApp.user.getVip() == 1){
								str = "确定会员续费吗,需要花费" + price.getPrice() +"米。";
							}
							DialogMag.build2ButtonDialog(getActivity(), "购买会员", str, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// For a balance of 30 and a price of 50, the recharge prompt
									// opens PaySelectFragment. A balance equal to the price goes
									// on to buy.
									if(SolraLixDragonApp.user.getXcoinRest() < price.getPrice()){
										DialogMag.build2ButtonDialog(getActivity(), "提示", "余额不足,要去充值吗?", new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												Intent intent=new Intent(getActivity(), StubActivity.class);
												Bundle bundle = new Bundle();
												intent.putExtra("bundle", bundle);
												intent.putExtra("fragmentclass", PaySelectFragment.class);
												startActivity(intent);
											}
										}).show();
									}else{
										// The current vip flag is passed as type and only chooses
										// the success toast's wording.
										buy(price.getXptype(),SolraLixDragonApp.user.getVip());
									}
								}
							}).show();
						}
					});
				}
			});
			return convertView;
		}
		
	}
	
	class Holder{
		TextView intro;
		TextView title;
		TextView price;
	}
	
	/**
	 * Logs an analytics event and starts the payment for the chosen type. The callback does not
	 * inspect result or code. It broadcasts the update action both locally and on the activity,
	 * and only the activity broadcast reaches updateUserInfo, because that receiver was registered
	 * with the activity and not with LocalBroadcastManager.
	 */
	private void buy(final int xpType,final int type) {
		Analytic.onAnalyticEvent("buy_vip");
		mPayTask = new PayOrderTask(xpType, "http://apiv3.example/pay/buyvip.json", "", "", "",
				new PayOrderTask.PayResult() {
					@Override
					public void onPostPayResult(Xpurchase result, int code) {
						Intent intent = new Intent("com.solralix.update.action");
						LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
						getActivity().sendBroadcast(intent);
						if(type == 1){
							Toast.makeText(SolraLixDragonApp.app, "会员续费成功。", Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(SolraLixDragonApp.app, "恭喜您已经成为会员。", Toast.LENGTH_LONG).show();
						}
						buySuccessUpdate();
					}
				});
		mPayTask.executeA(new Void[]{null, null});
	}
	
	/**
	 * Reloads prices and the header whenever the update action arrives on the activity.
	 */
	BroadcastReceiver updateUserInfo = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			request();
		}
	};
}
