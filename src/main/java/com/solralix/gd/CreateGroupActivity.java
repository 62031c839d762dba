/*
 * Runs the screen for creating a group or editing an existing one, with the mode taken from the
 * "action" intent extra. initViews sets which controls show for the mode, and the edit modes then
 * fill the form from the Ftuan passed in the intent. A chat background is previewed and uploaded
 * when uploadReceiver gets its broadcast; the upload's media id ends up in mid, which the create
 * and modify requests send. The top and push toggles send the inverted state to the server, flip
 * the local flag only on success, and broadcast a group update. onDestroy unregisters the three
 * receivers registered in onCreate and cancels any task still running.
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
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.emoji.EmojiEditText;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.Ftuan;
import com.solralix.gd.entity.StorePrice;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.entity.Xpurchase;
import com.solralix.gd.fragments.BuyVipFragment;
import com.solralix.gd.fragments.PaySelectFragment;
import com.solralix.gd.http.task.CreateGroupTask;
import com.solralix.gd.http.task.DelOrQuitGroupTask;
import com.solralix.gd.http.task.GroupTopTask;
import com.solralix.gd.http.task.PayOrderTask;
import com.solralix.gd.http.task.SetPushMessageTask;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.MediaUtils;
import com.solralix.service.UploadFileThread;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Extends GroupMemberMainActivity, whose getGroupMembers loads the member list for the group being
 * edited. Implements UploadUI so the upload worker can report back through onUploadedUIUpdate.
 */
public class CreateGroupActivity extends GroupMemberMainActivity implements UploadFileThread.UploadUI{

	/**
	 * Values of the "action" extra. CREATE_GROUP is the default when the extra is absent.
	 * MODIFY_GROUP_ADMIN allows saving and dissolving. MODIFY_GROUP shows read-only fields, the
	 * top toggle and a quit button.
	 */
	public static final int CREATE_GROUP = 0;
	public static final int MODIFY_GROUP_ADMIN = 1;
	public static final int MODIFY_GROUP = 2;
	/**
	 * Broadcast action that makes delMemberReceiver reload the member list; it is registered
	 * without the export flag used for the two upload receivers.
	 */
	public static final String DEL_MEMBER = "com.solralix.group.delmember.action";

	/**
	 * Read once in onCreate before initViews, which configures the views from it; changing it
	 * later would not reconfigure anything.
	 */
	private int action;
	/**
	 * Shared by the create and modify requests; each save replaces the reference, so onDestroy can
	 * only cancel the most recent one.
	 */
	private CreateGroupTask task;
	private GroupTopTask topTask;
	private SetPushMessageTask setPushMsgTask;
	private DelOrQuitGroupTask delTask;
	private TextView title;
	private ImageView back, groupOk;
	private EmojiEditText groupName, groupCard, groupIntr;
	private TextView topCheck, receiveMsgCheck;
	private ImageView groupNameClear, groupCardClear, groupIntrClear;
	private TextView extendsGroup;
	private Button groupQuit;
	/**
	 * Stays null in create mode. Every path that reads ftuan.getId() is wired to controls that are
	 * hidden or never set up in that mode.
	 */
	private Ftuan ftuan;
	private LinearLayout themeLayout;
	private FrameLayout themeLabel, groupMemberLabel;
	private FrameLayout topLayout, receiveMsgLayout;
	private RelativeLayout groupMemberLayout;
	private ImageView addBg, chatBgImage;
	AlertDialog alertDialog;
	int maxMembers;
	// media id of the uploaded chat background
	private String mid = "";
	/**
	 * Local mirrors of the server's top and push settings; each request sends the opposite of the
	 * current value and the flag flips only after a successful response.
	 */
	boolean topIsCheck = false;
	boolean receiveMsgIsCheck = false;

	private Dialog waiting;
	/**
	 * Path or URL of the last chosen background; modifyGroupRequest copies it into ftuan only when
	 * it is non-blank, so an empty value keeps the old background.
	 */
	private String filePath ="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Has to come before setContentView, because Android throws if a window feature is
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.create_group);
		action = getIntent().getIntExtra("action", CREATE_GROUP);
		initViews();
		// The edit modes rely on a serialized Ftuan extra, which fillView reads at once.
		if(action != CREATE_GROUP){
			ftuan = (Ftuan)getIntent().getSerializableExtra("ftuan");
			getGroupMembers(ftuan);
			fillView();
		}
		// Priority 2 only matters for ordered broadcasts: it makes this receiver run before
		// lower-priority ones, and uploadReceiver then aborts the broadcast.
		IntentFilter imageSendFilter = new IntentFilter("com.solralix.chat.image.send");
		imageSendFilter.setPriority(2);
		// On API 33 and up, the flag overload is used, and RECEIVER_NOT_EXPORTED stops other apps
		// from delivering to the receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(uploadReceiver, imageSendFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(uploadReceiver, imageSendFilter);
		}
		
		// Announces that uploads have finished and carries the uploaded files, from which
		// UploadOverReceiver takes the first media id.
		IntentFilter uploadOverFilter = new IntentFilter("com.solralix.xingji.alluploaded");
		uploadOverFilter.setPriority(1);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(UploadOverReceiver, uploadOverFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(UploadOverReceiver, uploadOverFilter);
		}
		
		IntentFilter delMemberFilter = new IntentFilter(DEL_MEMBER);
		this.registerReceiver(delMemberReceiver, delMemberFilter);
	}
		
	/**
	 * Copies the group's name, card, description, background and toggle states into the form. The
	 * capacity-extension entry is wired only when the price map holds an entry under key 300;
	 * otherwise it is hidden.
	 */
	private void fillView() {
		ParseMsgUtil.setTextViewEmoji(ftuan.getName(), groupName);
		ParseMsgUtil.setTextViewEmoji(ftuan.getCard(), groupCard);		
		ParseMsgUtil.setTextViewEmoji(ftuan.getDescrp(), groupIntr);
		if(ftuan.getTop()==1){
			topIsCheck = true;
			topCheck.setBackgroundResource(R.drawable.check_bg);
		}else{
			topIsCheck = false;
			topCheck.setBackgroundResource(R.drawable.uncheck_bg);
		}
		// A background starting with "http" loads asynchronously through the shared image loader.
		// Any other value is treated as a local path and decoded into a thumbnail on the UI
		// thread.
		if(ftuan.getBackground()!=null && !ftuan.getBackground().equals("")){
			chatBgImage.setVisibility(View.VISIBLE);
			String imgurl = ftuan.getBackground();
			if(imgurl.startsWith("http")){
				SolraLixDragonApp.imageLoader.displayImage(imgurl, chatBgImage, SolraLixDragonApp.options);
			}else{
				Bitmap bitmap = MediaUtils.generateLocalImgThumbnail(imgurl);
				chatBgImage.setImageBitmap(bitmap);
			} 
		}
		if(ftuan.getPushMessage()==1){
			receiveMsgIsCheck = true;
			receiveMsgCheck.setBackgroundResource(R.drawable.check_bg);
		}else{
			receiveMsgIsCheck = false;
			receiveMsgCheck.setBackgroundResource(R.drawable.uncheck_bg);
		}
		
		final StorePrice storePrice = SolraLixDragonApp.storePriceMap.get(300);
		if(null==storePrice){
			extendsGroup.setVisibility(View.GONE);
		}else{
			extendsGroup.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// VIP users get three menu items and other users get four, and each switch
					// indexes its own array, so editing an array means renumbering its cases. For
					// example, for a non-VIP user index 2 is the member-price offer, which opens
					// the membership purchase screen instead of buying.
					if(SolraLixDragonApp.user.getVip()==1){
						alertDialog = new AlertDialog.Builder(CreateGroupActivity.this)
						.setTitle("提示")
						.setItems(new String[]{"获取更多积分,饭团容量+50","饭团增容,149米+50人（会员价）","取消"}, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch(which){
								case 0:
									Intent intent = new Intent(CreateGroupActivity.this,MoreScoreActivity.class);
									startActivity(intent);
									
								break;
								case 1:
									buyHint(storePrice);
									break;
								case 2:
									alertDialog.dismiss();
								}
							}
						})
						.create();
						alertDialog.show();
						
					}else {
						alertDialog = new AlertDialog.Builder(CreateGroupActivity.this)
						.setTitle("提示")
						.setItems(new String[]{"获取更多积分,饭团容量+50","饭团增容,299米+50人","饭团增容,149米+50人（会员价）","取消"}, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch(which){
								case 0:
									Intent intent = new Intent(CreateGroupActivity.this,MoreScoreActivity.class);
									startActivity(intent);
									
								break;
								case 1:
									buyHint(storePrice);
									break;
								case 2:
									DialogMag.build2ButtonDialog(CreateGroupActivity.this, "提示", 
											"会员才能享受折扣,确定要成为会员吗?", new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													Intent intent=new Intent(CreateGroupActivity.this, StubActivity.class);
													Bundle bundle=new Bundle();
													intent.putExtra("bundle", bundle);
													intent.putExtra("fragmentclass", BuyVipFragment.class);
													startActivity(intent);
												}
											}).show();
									break;
								case 3:
									alertDialog.dismiss();
								}
							}
						})
						.create();
							alertDialog.show();
							
					}
					
				}
			});
		}
	}

	/**
	 * Uses the VIP price for members and the regular price for everyone else. If the price exceeds
	 * the remaining coin balance, the payment screen opens; otherwise a confirm dialog calls buy
	 * with the price's type. For example, a price of 299 with 200 left opens payment, while 299
	 * with exactly 299 left asks for confirmation, because the test is a strict greater-than.
	 */
	private void buyHint(StorePrice storePrice) {
		int price=0;
		if(SolraLixDragonApp.user.getVip()==1){
			price=storePrice.getvPrice();
			
		}else {
			price=storePrice.getPrice();
		}
		if(price>SolraLixDragonApp.user.getXcoinRest()){
			Intent intentPay=new Intent(CreateGroupActivity.this, StubActivity.class);
			Bundle bundlePay=new Bundle();
			intentPay.putExtra("bundle", bundlePay);
			intentPay.putExtra("fragmentclass", PaySelectFragment.class);
			startActivity(intentPay);
			// A duration of 0 is the value of Toast.LENGTH_SHORT.
			Toast.makeText(SolraLixDragonApp.app, "余额不足!", 0).show();
		}else{
			String message = "确定要扩容饭团吗,将会花费您"+price+"米!";
			DialogMag.build2ButtonDialog(CreateGroupActivity.this, "饭团扩容", message, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					buy(storePrice.getType());
				}
			}).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Each receiver registered in onCreate is unregistered here, and unregistering a receiver
		// that was never registered throws IllegalArgumentException, so registration and this list
		// must stay paired.
		unregisterReceiver(UploadOverReceiver);
		unregisterReceiver(uploadReceiver);
		unregisterReceiver(delMemberReceiver);
		// Only tasks in RUNNING state are cancelled; a task that is still PENDING is left alone.
		if (task != null&& task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
			task = null;
		}
		if (delTask != null&& delTask.getStatus() == AsyncTask.Status.RUNNING) {
			delTask.cancel(true);
			delTask = null;
		}
		if (topTask != null&& topTask.getStatus() == AsyncTask.Status.RUNNING) {
			topTask.cancel(true);
			topTask = null;
		}
		if (setPushMsgTask != null&& setPushMsgTask.getStatus() == AsyncTask.Status.RUNNING) {
			setPushMsgTask.cancel(true);
			setPushMsgTask = null;
		}
		if(null!=mPayTask&&mPayTask.getStatus()==AsyncTask.Status.RUNNING){
			mPayTask.cancel(true);
			mPayTask=null;
		}
	}

	/**
	 * Binds the views and click handlers, then sets visibility by mode. Create mode hides quit,
	 * top, push and extension. Admin edit shows members, push, extension and a dissolve button.
	 * Member edit also locks the text fields, hides the background and clear buttons, shows the
	 * top toggle and a quit button, and hides the save button.
	 */
	private void initViews() {

		topCheck = (TextView) findViewById(R.id.top_check);
		topCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores taps while a top request is running, so two quick taps cannot both send
				// a flip based on the same stale flag.
				if(topTask!=null&&topTask.getStatus()==AsyncTask.Status.RUNNING){
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.running_wait), Toast.LENGTH_SHORT).show();
				}else{
					topRequest();
				}
			}
		});

		receiveMsgCheck = (TextView) findViewById(R.id.receive_msg_check);
		receiveMsgCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(setPushMsgTask!=null&&setPushMsgTask.getStatus() == AsyncTask.Status.RUNNING){
					Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.running_wait), Toast.LENGTH_SHORT).show();
				}else{
					setPushMsgRequest();
				}
			}
		});

		title = (TextView) findViewById(R.id.title);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		groupOk = (ImageView) findViewById(R.id.group_ok);
		groupOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// MODIFY_GROUP falls through to default and does nothing; its save button is
				// hidden in initViews anyway.
				switch (action) {
				case CREATE_GROUP:
					createGroupRequest();
					break;
				case MODIFY_GROUP_ADMIN:
					modifyGroupRequest();
					break;

				default:
					break;
				}
			}
		});

		addBg = (ImageView) findViewById(R.id.chat_backgroup);
		addBg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No result is requested here; the chosen background is applied only when
				// uploadReceiver gets its broadcast.
				Intent intent = new Intent(CreateGroupActivity.this, UploadImageActivity.class);
				startActivity(intent);
			}
		});
		chatBgImage = (ImageView) findViewById(R.id.backgroup_image);

		groupName = (EmojiEditText) findViewById(R.id.group_name);
		groupCard = (EmojiEditText) findViewById(R.id.group_card);
		groupIntr = (EmojiEditText) findViewById(R.id.group_intr);
		groupNameClear = (ImageView) findViewById(R.id.group_name_clear);
		groupCardClear = (ImageView) findViewById(R.id.group_card_clear);
		groupIntrClear = (ImageView) findViewById(R.id.group_intr_clear);
		
		extendsGroup=(TextView) findViewById(R.id.extend_group);
		groupQuit = (Button) findViewById(R.id.group_quit);
		themeLayout = (LinearLayout) findViewById(R.id.bg_layout);
		themeLabel = (FrameLayout) findViewById(R.id.bg_label);
		topLayout = (FrameLayout) findViewById(R.id.top_chat);
		receiveMsgLayout = (FrameLayout) findViewById(R.id.receive_group_msg_layout);
		groupMemberLayout = (RelativeLayout) findViewById(R.id.group_member_layout);
		groupMemberLabel = (FrameLayout)findViewById(R.id.group_member_label);
		
		// The member section starts hidden, and only the two edit modes show it again below.
		groupMemberLabel.setVisibility(View.GONE);
		groupMemberLayout.setVisibility(View.GONE);

		switch (action) {
		case CREATE_GROUP:
			title.setText(getResources().getString(R.string.create_group));
			groupQuit.setVisibility(View.GONE);
			topLayout.setVisibility(View.GONE);
			receiveMsgLayout.setVisibility(View.GONE);
			extendsGroup.setVisibility(View.GONE);
			break;
		case MODIFY_GROUP_ADMIN:
			title.setText(getResources().getString(R.string.group_setting));
			receiveMsgLayout.setVisibility(View.VISIBLE);
			groupMemberLabel.setVisibility(View.VISIBLE);
			groupMemberLayout.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.GONE);
			extendsGroup.setVisibility(View.VISIBLE);
			groupQuit.setText(R.string.dis_group_text);
			groupQuit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delOrQuitResult(DelOrQuitGroupTask.DEL_ACTION);
				}
			});
			break;
		case MODIFY_GROUP:
			title.setText(getResources().getString(R.string.group_setting));
			receiveMsgLayout.setVisibility(View.VISIBLE);
			groupMemberLabel.setVisibility(View.VISIBLE);
			groupMemberLayout.setVisibility(View.VISIBLE);
			topLayout.setVisibility(View.VISIBLE);
			themeLabel.setVisibility(View.GONE);
			themeLayout.setVisibility(View.GONE);
			groupNameClear.setVisibility(View.GONE);
			groupCardClear.setVisibility(View.GONE);
			groupIntrClear.setVisibility(View.GONE);
			extendsGroup.setVisibility(View.VISIBLE);
			// Ordinary members see the group info read-only: the fields take no focus and lose
			// their edit-box background.
			groupCard.setFocusable(false);
			groupIntr.setFocusable(false);
			groupName.setFocusable(false);
			groupCard.setBackgroundDrawable(null);
			groupIntr.setBackgroundDrawable(null);
			groupName.setBackgroundDrawable(null);
			
			groupQuit.setText(R.string.quit_group_text);
			groupQuit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					delOrQuitResult(DelOrQuitGroupTask.QUIT_ACTION);
				}
			});
			groupOk.setVisibility(View.GONE);
			break;

		default:
			break;
		}

		// The clear buttons are wired in every mode, though member mode hides them.
		clearText();
	}

	/**
	 * The parameter shadows the field action and picks dissolve or quit. After the user confirms,
	 * the task runs; on success it broadcasts a group update, adding opertion_type 0 only for
	 * dissolve, and closes the screen. On failure the screen stays open.
	 */
	private void delOrQuitResult(final int action) {
		int hintSrc = 0;
		if(action==DelOrQuitGroupTask.DEL_ACTION){
			hintSrc = R.string.dis_group;
		}else{
			hintSrc = R.string.quit_group;
		}
		DialogMag.build2ButtonDialog(this, getString(R.string.prompt), getString(hintSrc), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delTask = new DelOrQuitGroupTask(String.valueOf(ftuan.getId()), action, new DelOrQuitGroupTask.DelOrQuitGroupCallback() {
					
					@Override
					public void postOpertion(boolean success) {
						if(!success){
							return;
						}
						Intent intent = new Intent("com.solralix.group.update.action");
						if(action==DelOrQuitGroupTask.DEL_ACTION){
							intent.putExtra("opertion_type", 0);
						}
						sendBroadcast(intent);
						finish();
					}
				}, CreateGroupActivity.this);
				delTask.executeA(null,null);
			}
		}).show();
	}

	private void clearText() {
		groupCardClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				groupCard.setText("");
			}
		});
		groupNameClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				groupName.setText("");
			}
		});
		groupIntrClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				groupIntr.setText("");
			}
		});
	}

	/**
	 * Sends the request only after check passes. mid is empty unless a background upload has
	 * already finished and set it. On success it broadcasts a plain group update and closes.
	 */
	private void createGroupRequest() {
		if(check()){
			task = new CreateGroupTask(groupName.getText().toString(), groupCard.getText().toString(), groupIntr.getText().toString(), mid,
					new CreateGroupTask.CreateGroupCallback() {
	
						@Override
						public void postCreateGroup(Boolean success) {
							if(!Boolean.TRUE.equals(success)){
								return;
							}
							Intent intent = new Intent("com.solralix.group.update.action");
							sendBroadcast(intent);
							finish();
						}
					}, CreateGroupActivity.this);
			task.executeA(null,null);
		}
	}
	
	/**
	 * Uses the CreateGroupTask constructor that also takes the group id. On success the local
	 * ftuan is updated with the submitted text, the background and the push flag, then sent in the
	 * update broadcast with opertion_type 4.
	 */
	private void modifyGroupRequest(){
		if(check()){
			task = new CreateGroupTask(groupName.getText().toString(), groupCard.getText().toString(), groupIntr.getText().toString(), mid,
					String.valueOf(ftuan.getId()), new CreateGroupTask.CreateGroupCallback() {
		
						@Override
						public void postCreateGroup(Boolean success) {
							
							if(!Boolean.TRUE.equals(success)){
								return;
							}
							Intent intent = new Intent("com.solralix.group.update.action");
							intent.putExtra("opertion_type", 4);
							ftuan.setName(groupName.getText().toString());
							ftuan.setCard(groupCard.getText().toString());
							ftuan.setDescrp(groupIntr.getText().toString());
							if(filePath != null && !filePath.trim().equalsIgnoreCase("")){
								ftuan.setBackground(filePath);
							}
							if(receiveMsgIsCheck){
								ftuan.setPushMessage(1);
							}else{
								ftuan.setPushMessage(0);
							}
							intent.putExtra("ftuan", ftuan);
							sendBroadcast(intent);
							finish();
						}
					}, CreateGroupActivity.this);
			task.executeA(null,null);
		}
	}
	
	/**
	 * Sends the inverted top state: "0" when the group is currently topped, "1" otherwise. The
	 * flag and its checkbox flip only when the callback reports success, and then a group update
	 * is broadcast through the app context.
	 */
	private void topRequest(){
		String topStauts = "1";
		if(topIsCheck){
			topStauts = "0";
		}else{
			topStauts = "1";
		}
		topTask = new GroupTopTask(topStauts, String.valueOf(ftuan.getId()), new GroupTopTask.GroupTopCallback() {
			
			@Override
			public void postGroupTop(boolean top) {
				if(top){
					topIsCheck = !topIsCheck;
					if(topIsCheck){
						topCheck.setBackgroundResource(R.drawable.check_bg);
					}else{
						topCheck.setBackgroundResource(R.drawable.uncheck_bg);
					}
					Intent intent = new Intent("com.solralix.group.update.action");
					SolraLixDragonApp.app.sendBroadcast(intent);
				}
			}
		});
		topTask.executeA(null,null);
	}
	
	/**
	 * Same pattern as topRequest, applied to the push-message setting.
	 */
	private void setPushMsgRequest(){
		String pushStauts = "1";
		if(receiveMsgIsCheck){
			pushStauts = "0";
		}else{
			pushStauts = "1";
		}
		setPushMsgTask = new SetPushMessageTask(this, String.valueOf(ftuan.getId()), pushStauts, new SetPushMessageTask.SetPushMsgCallback() {
			
			@Override
			public void postPushMsgResult(boolean push) {
				if(push){
					receiveMsgIsCheck = !receiveMsgIsCheck;
					if(receiveMsgIsCheck){
						receiveMsgCheck.setBackgroundResource(R.drawable.check_bg);
					}else{
						receiveMsgCheck.setBackgroundResource(R.drawable.uncheck_bg);
					}
					Intent intent = new Intent("com.solralix.group.update.action");
					SolraLixDragonApp.app.sendBroadcast(intent);
				}
			}
		});
		setPushMsgTask.executeA(null,null);
	}
	
	/**
	 * Checks name, then card, then intro; the first failure shows its hint and returns false.
	 * Trimmed limits are 1 to 20 characters for name and card and 1 to 200 for intro. For example,
	 * a 21-character name fails with the name hint even if the other fields are empty.
	 */
	private boolean check() {
		boolean result = false;
		if(groupName.getText().toString()==null||groupName.getText().toString().trim().equals("")){
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.group_name_hint), Toast.LENGTH_SHORT).show();
		}else if(groupName.getText().toString().trim().length()>20){
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.group_name_hint), Toast.LENGTH_SHORT).show();
		}else if(groupCard.getText().toString()==null||groupCard.getText().toString().trim().equals("")){
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.group_card_hint), Toast.LENGTH_SHORT).show();
		}else if(groupCard.getText().toString().trim().length()>20){
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.group_card_hint), Toast.LENGTH_SHORT).show();
		}else if(groupIntr.getText().toString()==null||groupIntr.getText().toString().trim().equals("")){
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.group_intr_hint), Toast.LENGTH_SHORT).show();
		}else if(groupIntr.getText().toString().trim().length()>200){
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.group_intr_hint), Toast.LENGTH_SHORT).show();
		}else{
			result = true;
		}
		return result;
	}
	
	/**
	 * Previews the picked file, stops the ordered broadcast from reaching lower-priority
	 * receivers, shows a waiting dialog, and submits the upload to the app's executor.
	 */
	private BroadcastReceiver uploadReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			final XFile file = (XFile) intent.getSerializableExtra("file");
			if(file != null){
				chatBgImage.setVisibility(View.VISIBLE);
				filePath = file.getFullPath();
				String imgurl = filePath;
				if(imgurl.startsWith("http")){
					SolraLixDragonApp.imageLoader.displayImage(imgurl, chatBgImage, SolraLixDragonApp.options);
				}else{
					Bitmap bitmap = MediaUtils.generateLocalImgThumbnail(imgurl);
					chatBgImage.setImageBitmap(bitmap);
				} 
			}
			// Runs whether or not the file extra was present.
			abortBroadcast();
			waiting = DialogMag.buildDialog2(CreateGroupActivity.this, getString(R.string.prompt), getString(R.string.waiting));
			waiting.show();
			// A separate thread blocks on Future.get so onReceive returns at once. mid is written
			// from that thread when the upload resolves and keeps its old value if the upload
			// fails or the thread is interrupted.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Future<XFile> rslt = SolraLixDragonApp.app.executorService.submit(new UploadFileThread(file, CreateGroupActivity.this));
					XFile f;
					try {
						f = rslt.get();
						mid = f.getMid();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (ExecutionException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	};

	/**
	 * Dismisses the waiting dialog and takes the media id from the first uploaded file; with a
	 * null or empty list, mid keeps its previous value.
	 */
	private BroadcastReceiver UploadOverReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			if(waiting != null){
				waiting.dismiss();
			}
			ArrayList<XFile> fs = (ArrayList<XFile>) intent.getSerializableExtra("files");
			if(fs != null && fs .size() > 0){
				mid = fs.get(0).getMid();
			}
		}
	};
	/**
	 * Reloads members from the Ftuan in the Activity's launch intent, not from the broadcast, so
	 * it always uses the group object passed at start.
	 */
	private BroadcastReceiver delMemberReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			ftuan = (Ftuan)getIntent().getSerializableExtra("ftuan");
			getGroupMembers(ftuan);
		}
	};
	/**
	 * Called by UploadFileThread when an upload ends; whatever the status, it only dismisses the
	 * waiting dialog.
	 */
	@Override
	public void onUploadedUIUpdate(int status,UploadFileThread.Uploadable uploadable,
			XFile file) {
		if(waiting != null){
			waiting.dismiss();
		}
	}

	/**
	 * Kept as a field so onDestroy can cancel a payment that is still running.
	 */
	PayOrderTask mPayTask = null;
	/**
	 * Logs an analytics event, then orders the capacity extension for this group with the given
	 * price type. The result callback shows the success toast whatever code or purchase it
	 * receives.
	 */
	private void buy(int xpType) {
		
		Analytic.onAnalyticEvent("buy_groupmember");
		mPayTask = new PayOrderTask(xpType,"http://apiv3.ixingji.com/ixingji/ixpay/buyextftuan.json",String.valueOf(ftuan.getId()),"","",
                new PayOrderTask.PayResult(){ 
            @Override 
            public void onPostPayResult(Xpurchase xpurchas,int code) { 
               Toast.makeText(SolraLixDragonApp.app, "饭团扩容成功!", Toast.LENGTH_LONG).show();
            }
        });
		mPayTask.executeA(null,null);
	}
}
