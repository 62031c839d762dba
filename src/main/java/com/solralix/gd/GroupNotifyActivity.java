/*
 * Shows a group notification that arrives as a serialized "notice" extra and lets the user act on
 * it. onCreate branches on the notification type. Invitations and join applications fill one
 * shared layout and wire its two buttons. The two dismissal types broadcast a refresh and close,
 * the accept-apply and upgrade types open the group chat, and any other type closes at once. The
 * buttons start ApplyTask or InvitedTask, which show a waiting dialog, call the accept or refuse
 * endpoint, turn the returned status into a toast, and broadcast the status together with the
 * notice.
 */
package com.solralix.gd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.entity.Notice;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.TimeUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;

import org.json.JSONObject;

public class GroupNotifyActivity extends Activity{

	/**
	 * Action of the broadcast that ApplyTask sends after every result, with "status" and "notice"
	 * extras.
	 */
	public static final String DONEAPPLY_ACTION = "com.solralix.action.apply";
	/**
	 * Action of the broadcast that InvitedTask sends after every result, with the same "status"
	 * and "notice" extras.
	 */
	public static final String DONEINVITED_ACTION = "com.solralix.action.invited";
	private View view;
	/**
	 * Read once in onCreate and dereferenced without a check, so the launching Intent must carry a
	 * "notice" extra; both tasks also put it into their broadcasts.
	 */
	private Notice notice;
	/**
	 * Holds the most recently started task; each button press replaces it.
	 */
	private AsyncTask task;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		view = getLayoutInflater().inflate(R.layout.group_notice,null);
		setContentView(view);
		notice = (Notice)getIntent().getSerializableExtra("notice");

		// The type picks exactly one branch; only the invited and apply branches keep the screen
		// open and waiting for a button press.
		int type = notice.getTuanNotify().getType();
		if (type == Notice.TuanNotify.TUANMEMBER_INVITED) {//邀请
			showInvitedDialog();
		} else if (type == Notice.TuanNotify.TUANMEMBER_APPLY) {//加入申请
			showJoinDialog();
		}else if (type == Notice.TuanNotify.TUANMEMBER_DISMISS) {
			// Both dismissal types send the same "refreshAction" broadcast with a fixed
			// "dining_hall" extra and close without showing the layout.
			Intent intent = new Intent("refreshAction");
			intent.putExtra("dining_hall", "饭团");
			sendBroadcast(intent);
			finish();
		}else if (type == Notice.TuanNotify.TUANMEMBER_DISMISSED) {
			Intent intent = new Intent("refreshAction");
			intent.putExtra("dining_hall", "饭团");
			sendBroadcast(intent);
			finish();
		}else if (type == Notice.TuanNotify.TUANMEMBER_ACCEPTAPPLY) {
			// Accepted applications and upgrades both open TuanChatActivity with the notice's
			// group as the serialized "ftuan" extra, then close this screen.
			Intent intent = new Intent(this, TuanChatActivity.class);
			intent.putExtra("ftuan", notice.getTuanNotify().getFtuan());
			startActivity(intent);
			finish();
		}else if (type == Notice.TuanNotify.TUANMEMBER_UPGRADE) {
			Intent intent = new Intent(this, TuanChatActivity.class);
			intent.putExtra("ftuan", notice.getTuanNotify().getFtuan());
			startActivity(intent);
			finish();
		}else {
			// Unknown types close immediately without showing anything.
			finish();
		}
	}

	/**
	 * Fills the layout with the inviting user's nickname, relative time, notice text and avatar,
	 * and labels the buttons for joining or refusing the group.
	 */
	public void showInvitedDialog(){
		ImageView imageView = (ImageView) findViewById(R.id.image);
		TextView titleView = (TextView) findViewById(R.id.title);
		TextView timeView = (TextView) findViewById(R.id.time);
		TextView textView = (TextView) findViewById(R.id.text);
		titleView.setText(notice.getTuanNotify().getUser().getNickname());
		timeView.setText(TimeUtil.getBeforeTimeStr(notice.getTime()));
		textView.setText(notice.getContent());
		// Shows a placeholder until the avatar loads and caches it in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.loadingimage) 
		.cacheInMemory()
		.cacheOnDisc()
		.build();
		SolraLixDragonApp.imageLoader.displayImage(notice.getTuanNotify().getUser().getHeadimage(), imageView,options);
		Button ok = (Button) findViewById(R.id.ok);
		Button deny = (Button) findViewById(R.id.deny);
		ok.setText(R.string.join);
		deny.setText(R.string.deny);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Capacity check against the counts carried in the notice, so it uses the counts
				// stored in the notice: for example, currMember 10 with maxMember 10 shows the
				// full-group toast and sends no request; the server can still answer 405.
				if (notice.getTuanNotify().getFtuan().getCurrMember()>= notice.getTuanNotify().getFtuan().getMaxMember()) {
					Toast.makeText(SolraLixDragonApp.app, R.string.group_member_full, Toast.LENGTH_LONG).show();
					return;
				}
				// The group id becomes a String by concatenation with "" because the task sends
				// all parameters as strings.
				task = new InvitedTask(GroupNotifyActivity.this,true,notice.getTuanNotify().getFtuan().getId()+"").executeA(null,null);
			}
		});
		deny.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refusing skips the capacity check, since declining never adds a member.
				task = new InvitedTask(GroupNotifyActivity.this,false,notice.getTuanNotify().getFtuan().getId()+"").executeA(null,null);
			}
		});
	}
	/**
	 * Same layout as the invitation, but for a user asking to join; the ok button is labelled to
	 * approve the applicant.
	 */
	public void showJoinDialog(){
		ImageView imageView = (ImageView) findViewById(R.id.image);
		TextView titleView = (TextView) findViewById(R.id.title);
		TextView timeView = (TextView) findViewById(R.id.time);
		TextView textView = (TextView) findViewById(R.id.text);
		textView.setText(notice.getContent());
		titleView.setText(notice.getTuanNotify().getUser().getNickname());
		timeView.setText(TimeUtil.getBeforeTimeStr(notice.getTime()));
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.loadingimage) 
		.cacheInMemory()
		.cacheOnDisc()
		.build();
		SolraLixDragonApp.imageLoader.displayImage(notice.getTuanNotify().getUser().getHeadimage(), imageView,options);
		Button ok = (Button) findViewById(R.id.ok);
		Button deny = (Button) findViewById(R.id.deny);
		ok.setText(R.string.pass);
		deny.setText(R.string.deny);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (notice.getTuanNotify().getFtuan().getCurrMember()>= notice.getTuanNotify().getFtuan().getMaxMember()) {
					Toast.makeText(SolraLixDragonApp.app, R.string.group_member_full, Toast.LENGTH_LONG).show();
					return;
				}
				// Unlike an invitation reply, approving an application also sends the applicant's
				// user id taken from the notice.
				task = new ApplyTask(GroupNotifyActivity.this,true,notice.getTuanNotify().getFtuan().getId()+"",notice.getTuanNotify().getUser().getId()+"").executeA(null,null);
			}
		});
		deny.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				task = new ApplyTask(GroupNotifyActivity.this,false,notice.getTuanNotify().getFtuan().getId()+"",notice.getTuanNotify().getUser().getId()+"").executeA(null,null);
			}
		});
	}
	/**
	 * Answers a join application in the background; accept selects the endpoint, and the results
	 * reach back into the outer activity for the notice and finish().
	 */
	public class ApplyTask extends com.solralix.gd.http.AsyncTask<Void, Void, Integer>{

		private boolean accept;
		private String ftid,fuid;
		Context context;
		public ApplyTask(Context context
			,boolean accept,String ftid,String fuid) {
			this.context = context;
			this.accept = accept;
			this.ftid = ftid;
			this.fuid = fuid;
		}
		private Dialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each click creates a new task, so in practice a new waiting dialog is built for
			// every request.
			if (dialog == null) {
				dialog = DialogMag.buildDialog2(GroupNotifyActivity.this, getString(R.string.prompt), getString(R.string.waiting));
			}
			dialog.show();
		}
		@Override
		protected Integer doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			// Defaults to the accept endpoint and switches to the refuse endpoint when accept is
			// false.
			String url = "http://api.groupdine.example/api/iftuan/acceptapply.json";
			if (!accept) {
				url = "http://api.groupdine.example/api/iftuan/refuseapply.json";
			}
			// Sends the signed-in user's id and token, the app id, the group id and the
			// applicant's id.
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("appid", Constants.PID);
			paras.put("ftid", ftid);
			paras.put("fuid", fuid);
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras,
					url), false);
			// A null response becomes -1, which onPostExecute reports as a network error; a reply
			// without "status" yields 0 from optInt, which matches no case, so no toast appears,
			// but the broadcast below is still sent.
			if (json != null) {
				return json.optInt("status");
			}
			return -1;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// Codes 200, 404, 402, 405 and 450 show their toast and close the screen; 500 and -1
			// show a toast but leave it open with the buttons still active.
			switch (result) {
			case 200:
				Toast.makeText(SolraLixDragonApp.app,SolraLixDragonApp.app.getString(R.string.success), Toast.LENGTH_LONG).show();
				finish();
				break;
			case 404:
				Toast.makeText(SolraLixDragonApp.app,SolraLixDragonApp.app.getString(R.string.has_add), Toast.LENGTH_LONG).show();
				finish();
				break;
			case 402:
				Toast.makeText(SolraLixDragonApp.app,SolraLixDragonApp.app.getString(R.string.no_apply), Toast.LENGTH_LONG).show();
				finish();
				break;
			case 405:
				Toast.makeText(SolraLixDragonApp.app,SolraLixDragonApp.app.getString(R.string.has_max_member), Toast.LENGTH_LONG).show();
				finish();
				break;
			case 450:
				Toast.makeText(SolraLixDragonApp.app,SolraLixDragonApp.app.getString(R.string.no_auth), Toast.LENGTH_LONG).show();
				finish();
				break;
			case 500:
				Toast.makeText(SolraLixDragonApp.app,SolraLixDragonApp.app.getString(R.string.server_exception), Toast.LENGTH_LONG).show();
				break;
			case -1:
				Toast.makeText(SolraLixDragonApp.app,SolraLixDragonApp.app.getString(R.string.network_exception), Toast.LENGTH_LONG).show();
				break;
			}
			// Sent for every result, including codes that matched no case above.
			Intent intent = new Intent(DONEAPPLY_ACTION);
			intent.putExtra("status", result);
			intent.putExtra("notice", notice);
			SolraLixDragonApp.app.sendBroadcast(intent);
		}
		
	}
	/**
	 * Same flow as ApplyTask for replying to an invitation; only the group id is sent, because the
	 * reply concerns the current user.
	 */
	public class InvitedTask extends com.solralix.gd.http.AsyncTask<Void, Void, Integer>{

		private boolean accept;
		private String ftid;
		Context context;
		public InvitedTask(Context context,boolean accept,String ftid) {
			this.context = context;
			this.accept = accept;
			this.ftid = ftid;
		}
		private Dialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null) {
				dialog = DialogMag.buildDialog2(GroupNotifyActivity.this, getString(R.string.prompt), getString(R.string.waiting));
			}
			dialog.show();
		}
		@Override
		protected Integer doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			// Defaults to the accept-invite endpoint and switches to the refuse endpoint when
			// accept is false.
			String url = "http://api.groupdine.example/api/iftuan/acceptinvite.json";
			if (!accept) {
				url = "http://api.groupdine.example/api/iftuan/refuseinvite.json";
			}
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("appid", Constants.PID);
			paras.put("ftid", ftid);
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras,
					url), false);
			if (json != null) {
				return json.optInt("status");
			}
			return -1;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// This switch has no 404 case; 402 here uses the no-invite message.
			switch (result) {
			case 200:
				Toast.makeText(SolraLixDragonApp.app,SolraLixDragonApp.app.getString(R.string.success), Toast.LENGTH_LONG).show();
				finish();
				break;
			case 405:
				Toast.makeText(SolraLixDragonApp.app,SolraLixDragonApp.app.getString(R.string.has_max_member), Toast.LENGTH_LONG).show();
				finish();
				break;
			case 402:
				Toast.makeText(SolraLixDragonApp.app,SolraLixDragonApp.app.getString(R.string.no_invite), Toast.LENGTH_LONG).show();
				finish();
				break;
			case 450:
				Toast.makeText(SolraLixDragonApp.app,SolraLixDragonApp.app.getString(R.string.no_auth), Toast.LENGTH_LONG).show();
				finish();
				break;
			case 500:
				Toast.makeText(SolraLixDragonApp.app,SolraLixDragonApp.app.getString(R.string.server_exception), Toast.LENGTH_LONG).show();
				break;
			case -1:
				Toast.makeText(SolraLixDragonApp.app,SolraLixDragonApp.app.getString(R.string.network_exception), Toast.LENGTH_LONG).show();
				break;
			}
			// Only an accepted invite with status 200 opens the group chat, using the group
			// carried in the notice.
			if (accept && result == 200) {
				Intent intent = new Intent(GroupNotifyActivity.this,TuanChatActivity.class);
				intent.putExtra("ftuan", notice.getTuanNotify().getFtuan());
				startActivity(intent);
			}
			Intent intent = new Intent(DONEINVITED_ACTION);
			intent.putExtra("status", result);
			intent.putExtra("notice", notice);
			SolraLixDragonApp.app.sendBroadcast(intent);
		}
		
	}
}
