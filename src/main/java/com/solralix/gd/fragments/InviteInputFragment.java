/*
 * Lets the user enter the ID of the person who invited them and redeem the reward. The InviteRank
 * passed in the "invite" bundle entry fills the reward and deadline text. The button starts an
 * InviteTask, which sends the entered ID with the user's credentials to the invite endpoint and
 * turns the returned status into a toast. On status 200 it broadcasts a user-info update and
 * InviteFriendFragment.HIDE_TEXT_ACTION, then finishes the host activity.
 */
package com.solralix.gd.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.InviteRank;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class InviteInputFragment extends Fragment{
	
	TextView inviteDesc;
	TextView inviteBtn;
	TextView inviteNote;

	EditText inviteInput;
	/**
	 * Null when the no-argument constructor is used; the description texts then keep their layout
	 * values.
	 */
	InviteRank inviteRank;
	
	InviteTask task;
	/**
	 * Expects a non-null bundle holding the InviteRank that InviteFriendFragment stores under
	 * "invite".
	 */
	public InviteInputFragment(Bundle bundle){
		inviteRank = (InviteRank) bundle.getSerializable("invite");
	}
	
	public InviteInputFragment(){
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.input_invite, null);
		inviteDesc = (TextView)view.findViewById(R.id.invite_desc);
		inviteBtn = (TextView)view.findViewById(R.id.invite_btn);
		inviteNote = (TextView)view.findViewById(R.id.invite_note_text);
		inviteInput = (EditText)view.findViewById(R.id.invite_id_text);
		if(inviteRank!=null){
			inviteDesc.setText("您的邀请人将获得"+ inviteRank.getInviteScore() +"您也将获得"+ inviteRank.getInvitedScore() +"积分");
			inviteNote.setText("注:新用户获取积分请在" + inviteRank.getExpireDay() +"天内领取");
		}

		inviteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only empty input is rejected here. Any other text is sent as is, and the server
				// answers 400 for an illegal ID.
				if(inviteInput.getText().toString().length() == 0){
					Toast.makeText(SolraLixDragonApp.app, "请先输入ID,只能是数字", Toast.LENGTH_SHORT).show();
					return;
				}
				// Any earlier task is cancelled before the field is replaced with a new one.
				if (task != null) {
					task.cancel(true);
				}
				task = new InviteTask();
				task.execute(null,null);
			}
		});
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The task is cancelled along with the view because onPostExecute touches inviteBtn and
		// the activity.
		if(task != null){
			task.cancel(true);
		}
	}
	
	/**
	 * 0 获取失败
	 * 200 获取成功
	 * 401 没有此ID
	 * 402 不能自己邀请自己
	 * 403 已经获取过
	 * 405 老用户
	 * 400 非法ID
	 * */
	class InviteTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Sends the user's uid, token and mkey along with the entered ID as "iuid".
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = Constants.INVITE_URL;
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("iuid", inviteInput.getText().toString());
			paras.put("mkey", SolraLixDragonApp.imsi);
			JSONObject json = ServerStub.JSONRequest(
					ServerStub.buildURL(paras, url), true,false);
			int result;
			// A null response maps to 0, and optInt also yields 0 when "status" is absent; both
			// reach the default toast.
			if (json != null) {
				result = json.optInt("status");
			} else {
				result = 0;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The default branch covers 0 and every unlisted code. On 200, both broadcasts are
			// sent before the activity finishes.
			switch (result) {
			default:
				Toast.makeText(SolraLixDragonApp.app, "连接服务器失败!", Toast.LENGTH_SHORT).show();
				break;
			case 200:
				Toast.makeText(SolraLixDragonApp.app, "获取积分成功!", Toast.LENGTH_SHORT).show();
				if(inviteBtn!=null){
					inviteBtn.setVisibility(View.GONE);
				}
				
				Intent intent = new Intent("com.solralix.update.userinfo.action");
				LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
				
				Intent intent1 = new Intent(InviteFriendFragment.HIDE_TEXT_ACTION);
				LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent1);
				getActivity().finish();
				break;
			case 401:
				Toast.makeText(SolraLixDragonApp.app, "没有此ID!", Toast.LENGTH_SHORT).show();
				break;
			case 403:
				Toast.makeText(SolraLixDragonApp.app, "已经获取过积分!", Toast.LENGTH_SHORT).show();
				break;
			case 402:
				Toast.makeText(SolraLixDragonApp.app, "不能自己邀请自己!", Toast.LENGTH_SHORT).show();
				break;
			case 400:
				Toast.makeText(SolraLixDragonApp.app, "非法ID!", Toast.LENGTH_SHORT).show();
				break;
			case 405:
				Toast.makeText(SolraLixDragonApp.app, "您是老用户，不能获取积分!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
