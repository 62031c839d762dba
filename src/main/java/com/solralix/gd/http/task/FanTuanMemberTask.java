/*
 * Groups four independent background tasks and their listener interfaces for a group's member
 * lists: listing members, listing fans who can be invited, inviting selected users and removing
 * selected members. Each task builds and shows a waiting dialog in onPreExecute and sends uid,
 * token and ftid to the server in doInBackground. In onPostExecute it dismisses the dialog and
 * then calls its listener. The two listing tasks build UserInfo objects from a JSON array in
 * "attachment" when the status equals Constants.REQUESTOK. The invite and remove tasks join the
 * ids of users marked selected into one comma-separated parameter.
 */
package com.solralix.gd.http.task;

import android.app.Dialog;
import android.content.Context;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.DialogMag;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FanTuanMemberTask {
	/** implementers override one of the two: the list is a com.solralix.gd.entity.ArrayList */
	public interface onGetMemberListener{
		/**
		 * GetFTMembersTask calls this overload; the default casts to java.util.ArrayList and
		 * forwards, so an implementer that overrides neither form gets a no-op.
		 */
		default void onGetMembers(ArrayList<UserInfo> members, int total){
			onGetMembers((java.util.ArrayList<UserInfo>) members, total);
		}
		default void onGetMembers(java.util.ArrayList<UserInfo> members, int total){
		}
	}
	public interface onGetFansListener{
		void onGetFans(ArrayList<UserInfo> members);
	}
	public interface onInviteListener{
		void onInvaite(int statusCode);
	}
	public interface onRemoveMemberListener{
		void onRemoveMember(boolean isSuccess);
	}
	public static class GetFTMembersTask extends AsyncTask<Void, Void, ArrayList<UserInfo>>{
		Context context;
		Dialog dialog;
		String ftid, memid;
		onGetMemberListener listener;
		/**
		 * Set in the background from the attachment's "total" and read in onPostExecute, so it is
		 * only meaningful once the list is non-null.
		 */
		private int totalMembers;
		/**
		 * Defaults to 0 when the four-argument constructor is used, which leaves "type" out of the
		 * request.
		 */
		private int mode;
		public GetFTMembersTask(Context context, String ftid, String memid, onGetMemberListener listener) {
			super();
			this.context = context;
			this.ftid = ftid;
			this.memid = memid;
			this.listener = listener;
		}
		/** mode 0 lists members as the 4-argument form; another mode is sent as "type" */
		public GetFTMembersTask(Context context, String ftid, String memid, onGetMemberListener listener, int mode) {
			this(context, ftid, memid, listener);
			this.mode = mode;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is built from context, so context must be able to show a dialog; it is
			// shown before any network work starts.
			dialog = DialogMag.buildDialog2(context, context.getString(R.string.prompt), context.getString(R.string.waiting));
			dialog.show();
		}
		@Override
		protected ArrayList<UserInfo> doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://apiv3.ixingji.com/ixingji/iftuan/getftmembers.json";

			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("ftid", ftid);
			paras.put("memid", memid);
			paras.put("size", "20");
			if (mode != 0)
				paras.put("type", String.valueOf(mode));
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);
			if (json!=null) {
				JSONObject attachment = json.optJSONObject("attachment");
				// A missing attachment or any status other than REQUESTOK returns null, and
				// onPostExecute then skips the listener entirely.
				if (attachment!=null&&json.optInt("status")==Constants.REQUESTOK) {
					ArrayList<UserInfo> list = new ArrayList<UserInfo>();
					// The server's overall member count, which can exceed this page of at most 20
					// entries.
					totalMembers=attachment.optInt("total");
					JSONArray memberArray = attachment.optJSONArray("members");
					for(int i = 0; i<memberArray.length(); i++){
						UserInfo info = new UserInfo();
						info.fillThis(memberArray.optJSONObject(i));
						list.add(info);
					}
					return list;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<UserInfo> result) {
			super.onPostExecute(result);
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
			// On failure the dialog closes but the listener is not told; when the result is
			// non-null, listener must not be null.
			if (result!=null) {
				listener.onGetMembers(result, totalMembers);
			}
		}
	}
	public static class GetFansToInviteTask extends AsyncTask<Void, Void, ArrayList<UserInfo>>{
		Context context;
		Dialog dialog;
		String ftid, fuid;
		onGetFansListener listener;
		public GetFansToInviteTask(Context context, String ftid, String fuid, onGetFansListener listener) {
			super();
			this.context = context;
			this.ftid = ftid;
			this.fuid = fuid;
			this.listener = listener;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = DialogMag.buildDialog2(context, context.getString(R.string.prompt), context.getString(R.string.waiting));
			dialog.show();
		}
		@Override
		protected ArrayList<UserInfo> doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://apiv3.ixingji.com/ixingji/iftuan/getfanstoinvite.json";

			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("ftid", ftid);
			paras.put("fuid", fuid);
			paras.put("size", "20");
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url), true, false);

			if(json!=null){
				JSONObject attachment = json.optJSONObject("attachment");
				// Same rule as the member list: both an attachment and a REQUESTOK status are
				// needed, and the entries come from "fans".
				if (attachment!=null&&json.optInt("status")==Constants.REQUESTOK) {
					ArrayList<UserInfo> list = new ArrayList<UserInfo>();
					JSONArray memberArray = attachment.optJSONArray("fans");
					for(int i = 0; i<memberArray.length(); i++){
						UserInfo info = new UserInfo();
						info.fillThis(memberArray.optJSONObject(i));
						list.add(info);
					}
					return list;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<UserInfo> result) {
			super.onPostExecute(result);
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
			// Failure is silent to the caller here too; only a parsed list reaches onGetFans.
			if (result!=null) {
				listener.onGetFans(result);
			}
		}
	}
	public static class InviteToFanTask extends AsyncTask<Void, Void, Integer>{
		Context context;
		Dialog dialog;
		JSONObject resultJson;
		String ftid;
		ArrayList<UserInfo> addUser;
		onInviteListener listener;
		public InviteToFanTask(Context context, String ftid, ArrayList<UserInfo> addUser, onInviteListener listener) {
			super();
			this.context = context;
			this.ftid = ftid;
			this.addUser = addUser;
			this.listener = listener;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = DialogMag.buildDialog2(context, context.getString(R.string.prompt), context.getString(R.string.waiting));
			dialog.show();
		}
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				HashMap<String, String> paras = new HashMap<String, String>();
				StringBuffer buffer = new StringBuffer();
				paras.put("uid", SolraLixDragonApp.myuserid);
				paras.put("token", SolraLixDragonApp.token);
				paras.put("ftid", ftid);
				
				// Only selected users are sent; for example, selected ids 7 and 9 give "7,9," and
				// the substring below trims it to "7,9".
				for(UserInfo userInfo:addUser){
					if(userInfo.isSelected()){
						buffer.append(userInfo.getId()).append(",");
					}
				}
				// With no selected user the buffer is empty, substring(0, -1) throws, and the
				// catch turns that into -2 without any request.
				paras.put("adduids", buffer.substring(0,(buffer.length()-1)).toString());

				JSONObject json = ServerStub.postJSON("http://apiv3.ixingji.com/ixingji/iftuan/invite.json", ServerStub.buildParams(paras));
				// The listener receives the raw status: -1 means no JSON came back, and -2 below
				// means an exception occurred.
				return json!=null?json.optInt("status"):-1;
			} catch (Exception e) {
			}
			return -2;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
			// doInBackground never returns null here, so the listener is always called and must be
			// set.
			if (result!=null) {
				listener.onInvaite(result);
			}
		}
	}
	public static class RemoveMemberTask extends AsyncTask<Void, Void, Integer>{

		Context context;
		Dialog dialog;
		String ftid;
		/**
		 * Unlike the other tasks, this takes any java.util.List, and only entries marked selected
		 * are removed.
		 */
		java.util.List<UserInfo> removeUsers;
		onRemoveMemberListener listener;
		public RemoveMemberTask(Context context, String ftid, java.util.List<UserInfo> removeUsers, onRemoveMemberListener listener) {
			super();
			this.context = context;
			this.ftid = ftid;
			this.removeUsers = removeUsers;
			this.listener = listener;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = DialogMag.buildDialog2(context, context.getString(R.string.prompt), context.getString(R.string.waiting));
			dialog.show();
		}
		@Override
		protected Integer doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			StringBuffer buffer = new StringBuffer();
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("ftid", ftid);

			for(UserInfo userInfo:removeUsers){
				if(userInfo.isSelected()){
					buffer.append(userInfo.getId()).append(",");
				}
			}
			// Nothing selected means no request; the null result is reported to the listener as a
			// failure.
			if(buffer.length()==0){
				return null;
			}
			paras.put("rmuids", buffer.substring(0,(buffer.length()-1)).toString());

			JSONObject json = ServerStub.postJSON("http://apiv3.ixingji.com/ixingji/iftuan/removeftmember.json", ServerStub.buildParams(paras));
			return json!=null?json.optInt("status"):null;
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
			// 请求失败时result为null
			if (result!=null&&result==200) {
				listener.onRemoveMember(true);
			}else {
				listener.onRemoveMember(false);
			}
		}
	}
}
