/*
 * Shows the profile of a group passed in as the "ftuan" intent extra, shows its leading members
 * through the inherited getGroupMembers, and lets the user apply to join or buy extra member
 * capacity. Applying runs from the apply button to a LoginHelper callback, then requestApply, then
 * ApplyTask, whose result code picks the toast, broadcast and navigation that follow. Buying
 * capacity runs from the extend view to a choice dialog, then the buyHint balance check, a confirm
 * dialog, buy and finally PayOrderTask. Every later step reads the ftuan field, so onCreate must
 * set it before initViews and the other calls run.
 */
package com.solralix.gd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.Ftuan;
import com.solralix.gd.entity.StorePrice;
import com.solralix.gd.entity.Xpurchase;
import com.solralix.gd.fragments.BuyVipFragment;
import com.solralix.gd.fragments.PaySelectFragment;
import com.solralix.gd.http.task.ApplyTask;
import com.solralix.gd.http.task.PayOrderTask;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.TimeUtil;

import java.util.Date;

public class GroupDataActivity extends GroupMemberMainActivity{
	private ImageView groupAvatar;
	private TextView groupName;
	private TextView rank;
	private TextView groupIntr;
	private TextView createTime;
	private Button apply;
	private Ftuan ftuan;
	private ApplyTask task;
	/**
	 * Every message delivered here broadcasts "locate_action" with type "apply", whatever its what
	 * value; only the unregistered login path posts to it.
	 */
	Handler mHandler = new Handler(){
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			Intent intent = new Intent("locate_action");
			intent.putExtra("type", "apply");
			sendBroadcast(intent);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.group_basic_data);
		// fillViews, getGroupMembers and requestApply all dereference ftuan directly, so the extra
		// has to be present when the activity starts.
		ftuan =(Ftuan) this.getIntent().getSerializableExtra("ftuan");
		initViews();
		fillViews(ftuan);
		getGroupMembers(ftuan);
		extendGroup();
	}
	
	private void initViews() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				GroupDataActivity.this.finish();
			}
		});
		groupAvatar = (ImageView) findViewById(R.id.group_icon);
		apply = (Button) findViewById(R.id.group_add_apply);
		apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {	
				// Both branches go through LoginHelper.login with a callback that ends in
				// requestApply. The unregistered branch also posts a message delayed by 100 ms, so
				// mHandler broadcasts the apply event.
				if(SolraLixDragonApp.user.getHasRegist()==0) {
					//没注册,先登录,再申请
					LoginHelper.login(GroupDataActivity.this, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mHandler.sendEmptyMessageDelayed(0,100);
							requestApply();
						}
					});
				} else {
					//已经注册,先验证，再申请
					LoginHelper.login(GroupDataActivity.this, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							requestApply();
						}
					});
				}
			}
		});
		groupName = (TextView) findViewById(R.id.group_name);
		rank = (TextView) findViewById(R.id.group_rank);
		groupIntr = (TextView) findViewById(R.id.group_intr);
		createTime = (TextView) findViewById(R.id.group_create_time);
	}
	
	private void requestApply() {
		// The capacity check runs on the client before any network call. With 50 of 50 members the
		// toast shows and no task is created; with 49 of 50 the request goes out.
		if(ftuan.getCurrMember()>=ftuan.getMaxMember()) {
			Toast.makeText(SolraLixDragonApp.app, R.string.group_member_full, Toast.LENGTH_LONG).show();
			return;
		} 
		// The task is kept in a field so that onDestroy can cancel it.
		task = new ApplyTask(GroupDataActivity.this, String.valueOf(ftuan.getId()), new ApplyTask.ApplyListener() {
			
			@Override
			public void onResult(int result) {
				// Codes 404 and 406 both open the chat screen for this group, broadcast the group
				// update action and close this screen. Code 200 broadcasts and closes without
				// opening chat. Codes 500 and -1 only show a toast, so the screen stays open.
				// Codes 405 and 450 show a toast and close.
				switch (result) {
				case 404:
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.has_add), Toast.LENGTH_LONG).show();
					Intent intent = new Intent(GroupDataActivity.this,TuanChatActivity.class);
					intent.putExtra("ftuan", ftuan);
					startActivity(intent);
					Intent intent2 = new Intent("com.solralix.group.update.action");
					sendBroadcast(intent2);
					finish();
					break;
				case 500:
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.server_exception), Toast.LENGTH_LONG).show();
					break;
				case 200:
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.apply_success), Toast.LENGTH_LONG).show();
					Intent intent3 = new Intent("com.solralix.group.update.action");
					sendBroadcast(intent3);
					finish();
					break;
				case -1:
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.network_exception), Toast.LENGTH_LONG).show();
					break;
				case 405:
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.has_max_member), Toast.LENGTH_LONG).show();
					finish();
					break;
				case 406:
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.invite_access), Toast.LENGTH_LONG).show();
					Intent intent4 = new Intent(GroupDataActivity.this,TuanChatActivity.class);
					intent4.putExtra("ftuan", ftuan);
					startActivity(intent4);
					Intent intent5 = new Intent("com.solralix.group.update.action");
					sendBroadcast(intent5);
					finish();
					break;
				case 450:
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.no_auth), Toast.LENGTH_LONG).show();
					finish();
				default:
					break;
				}
			}
		});
		task.execute(null,null);
	}
	private void fillViews(Ftuan ftuan) {
		ParseMsgUtil.setTextViewEmoji(ftuan.getName(), groupName);
		rank.setText(SolraLixDragonApp.app.getString(R.string.curr_rank)+ftuan.getRank());
		ParseMsgUtil.setTextViewEmoji(ftuan.getDescrp(),groupIntr);
		// Only the day part of the creation date is shown, in yyyy-MM-dd format.
		createTime.setText(TimeUtil.getTime(new Date(ftuan.getCreateDate()),"yyyy-MM-dd"));
		// The avatar shown is the owner's head image taken from the group's UserInfo, loaded with
		// the app-wide image loader and its shared options.
		SolraLixDragonApp.imageLoader.displayImage(ftuan.getUserInfo().getHeadimage(), groupAvatar, SolraLixDragonApp.options);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a task still in the RUNNING state is cancelled, with interruption; a pending or
		// finished task is left as it is.
		if(task!=null && task.getStatus()==AsyncTask.Status.RUNNING) {
			task.cancel(true);
			task = null;
		}
	}
	/**
	 * This is a field so that the item listeners built with the dialog can dismiss that same
	 * dialog.
	 */
	AlertDialog alertDialog;
	private void extendGroup() {
		View view = findViewById(R.id.extend_group);
		// The capacity option exists only when the price map holds an entry under key 300. Without
		// one, the extend view is hidden and gets no listener.
		final StorePrice storePrice = SolraLixDragonApp.storePriceMap.get(300);
		if(storePrice == null){
			view.setVisibility(View.GONE);
		}else{
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// VIP users get three items and non-VIP users get four, so an index means
					// different things. In the VIP list index 2 dismisses; in the other list index
					// 2 offers membership and index 3 dismisses.
					if(SolraLixDragonApp.user.getVip()==1) {
						alertDialog = new AlertDialog.Builder(GroupDataActivity.this)
						.setTitle("提示")
						.setItems(new String[]{"获取更多积分,饭团容量+50","饭团增容,149米+50人（会员价）","取消"}, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									Intent intent = new Intent(GroupDataActivity.this, MoreScoreActivity.class);
									startActivity(intent);
									break;
								case 1:
									buyHint(storePrice);
									break;
								case 2:
									alertDialog.dismiss();
								default:
									break;
								}
							}
						}).create();
						alertDialog.show();
					} else {
						alertDialog = new AlertDialog.Builder(GroupDataActivity.this)
						.setTitle("提示")
						.setItems(new String[]{"获取更多积分,饭团容量+50","饭团增容,299米+50人","饭团增容,149米+50人（会员价）","取消"}, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									Intent intent = new Intent(GroupDataActivity.this, MoreScoreActivity.class);
									startActivity(intent);
									break;
								case 1:
									buyHint(storePrice);
									break;
								case 2:
									// Confirming opens StubActivity hosting BuyVipFragment with an
									// empty bundle. This step does not start a capacity purchase.
									DialogMag.build2ButtonDialog(GroupDataActivity.this, "提示", "会员才能享受折扣,确定要成为会员吗?", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// 打开购买会员页面
											Intent intent = new Intent(GroupDataActivity.this, StubActivity.class);
											Bundle bundle = new Bundle();
											intent.putExtra("bundle", bundle);
											intent.putExtra("fragmentclass", BuyVipFragment.class);
											startActivity(intent);
										}
									}).show();
									break;
								case 3:
									alertDialog.dismiss();
									break;
								default:
									break;
								}
							}
						}).create();
						alertDialog.show();
					}
					
				}
			});
		}
	}
	
	
	private void buyHint(final StorePrice storePrice){
		// The price is vPrice for VIP users and the normal price otherwise. So the non-VIP index 1
		// item is charged at the normal price.
		int price = 0;
		if(SolraLixDragonApp.user.getVip()==1) {
			price = storePrice.getvPrice();
		} else {
			price = storePrice.getPrice();
		}
		// Only a price strictly above the remaining balance redirects to the payment selection
		// fragment. For example, a price of 149 with 100 left redirects, while 149 left goes on to
		// the confirm dialog.
		if(price>SolraLixDragonApp.user.getXcoinRest()){
			Intent intent2 = new Intent(GroupDataActivity.this, StubActivity.class);
			Bundle bundle = new Bundle();
			intent2.putExtra("bundle", bundle);
			intent2.putExtra("fragmentclass", PaySelectFragment.class);
			startActivity(intent2);
			Toast.makeText(SolraLixDragonApp.app, "余额不足!", Toast.LENGTH_SHORT).show();
			return;
		}
		String message = "确定要扩容饭团吗,将会花费您"+price+"米!";
		DialogMag.build2ButtonDialog(GroupDataActivity.this, "饭团扩容", message, new DialogInterface.OnClickListener() {
					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the store item's type is passed to buy; the price shown in the message is
				// not.
				buy(storePrice.getType());
			}
		}).show();
	}
	
	PayOrderTask mPayTask = null;
	/**
	 *购买饭团扩容 
	 */
	private void buy(int xpType){
		Analytic.onAnalyticEvent("buy_groupmember");
		// The order is placed against this group's id with two empty string arguments. The
		// callback shows a toast and changes no state in this screen.
		mPayTask = new PayOrderTask(xpType , "http://api.example/pay/buyextftuan.json", 
				String.valueOf(ftuan.getId()) , "", "", new PayOrderTask.PayResult() {
					
					@Override
					public void onPostPayResult(Xpurchase xpurchase, int code) {
						Toast.makeText(SolraLixDragonApp.app, "饭团扩容成功!", Toast.LENGTH_LONG).show();
					}
				});
		mPayTask.executeA(null,null);
	}
}
