/*
 * Holds the background tasks for private letters and group messages. Each one-shot task builds a
 * parameter map with the signed-in uid and token from SolraLixDragonApp and calls
 * ServerStub.JSONRequest on one endpoint. It reduces the reply to a parsed object, a JSON
 * attachment or a boolean, and hands that to a listener interface declared here. Most tasks judge
 * success by the reply's status matching Constants.REQUESTOK, while the two send tasks forward the
 * raw status through onResult. Two Thread subclasses poll every 15 seconds while a static running
 * flag on their service is true, merge results into static maps on PrivateLetterFragment and
 * GroupListFragment, and announce changes by broadcast; calling their cancel stops and wakes them.
 */
package com.solralix.gd.http.task;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solralix.gd.Analytics.Analytic;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Fmessage;
import com.solralix.gd.entity.FtuanNewsConversation;
import com.solralix.gd.entity.Letter;
import com.solralix.gd.entity.UserLetters;
import com.solralix.gd.fragments.GroupListFragment;
import com.solralix.gd.fragments.PrivateLetterFragment;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.service.FanTuanService;
import com.solralix.service.PrivateLetterService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatTask {

	/**
	 * Receives the attachment from GetLatelyTask, or null when there was no reply or the status
	 * was not REQUESTOK.
	 */
	public interface onLatelyListener{
		public void onLately(JSONObject attachment);
	}

	/**
	 * 发送私人信息
	 *
	 */
	public static class SendTask extends AsyncTask<Void,Integer,UserLetters>{

		public String touid;
		public int ctype;
		public String content;
		public onSendListener listener;
		/**
		 * The caller's own letters object; it is echoed to onResult and onSend and, on success,
		 * receives the server id of the sent letter.
		 */
		private UserLetters userLetters;
		public SendTask(String touid,int ctype,String content,UserLetters userLetters,onSendListener listener) {
			super();
			this.touid = touid;
			this.ctype = ctype;
			this.content = content;
			this.userLetters = userLetters;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected UserLetters doInBackground(Void... params) {
			// This local shadows the userLetters field, so the field keeps the caller's object
			// while the reply is parsed into a new one.
			UserLetters userLetters = null;
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://api.fanclub.example/api/ipletter/send.json";
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("touid", touid);
			paras.put("ctype", ""+ctype);
			// Only ctype 0 content goes through ParseMsgUtil.convertToString; every other type is
			// sent unchanged.
			if (ctype == 0) {
				String msg = ParseMsgUtil.convertToString(content);
				paras.put("content", msg);
			}else {
				paras.put("content", content);
			}
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),true,false);
			if (json != null) {
				// The status is published before the attachment is checked, so onResult fires for
				// any reply, including error statuses that carry no attachment; nothing is
				// published when the request returns null.
				publishProgress(json.optInt("status"));
				json = json.optJSONObject("attachment");
				if(json != null){
					// The attachment is wrapped as a one-letter list so onPostExecute can read
					// index 0.
					userLetters = new UserLetters();
					Letter letter = new Letter();
					letter.fillOne(json);
					ArrayList<Letter> letters = new ArrayList<Letter>();
					letters.add(letter);
					userLetters.setLetters(letters);
				}
			}
			return userLetters;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(values != null){
				// Passes the caller's letters, not the parsed reply; the listener must be non-null
				// here.
				listener.onResult(values[0],userLetters);
			}
		}

		@Override
		protected void onPostExecute(UserLetters result) {
			super.onPostExecute(result);
			// Copies the server-assigned id from the parsed letter into the caller's first letter,
			// so the caller's list must hold at least one letter; the parsed side always holds
			// exactly one.
			if (result != null && userLetters != null)
				userLetters.getLetters().get(0).setId(result.getLetters().get(0).getId());
			// Called even when result is null, so listeners must handle a failed send; the
			// analytics event is logged either way.
			listener.onSend(result,userLetters);
			Analytic.onAnalyticEvent("action_privatemessage");
		}

	}
	/**
	 * 发粉团消息
	 *
	 */
	public static class TuanSendTask extends AsyncTask<Void,Integer,Fmessage>{

		public String ftid;
		public int ctype;
		public String content;
		public onSendListener listener;
		private UserLetters userLetters;
		public TuanSendTask(String ftid,int ctype,String content,UserLetters userLetters,onSendListener listener) {
			super();
			this.ftid = ftid;
			this.ctype = ctype;
			this.content = content;
			this.userLetters = userLetters;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Fmessage doInBackground(Void... params) {
			Fmessage fmessage = null;
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://api.fanclub.example/api/iftuan/sendmessage.json";
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("ftid", ftid);
			paras.put("ctype", ""+ctype);
			// Fixed values sent with every group message; only the vmtfs value and the extra
			// imagetype differ between pad and other builds.
			paras.put("pmtfs","300-150,300-0,300-250");
			paras.put("mmtfs", "400-300");
			paras.put("mvmtfs", "400-300");

			if(SolraLixDragonApp.ispad){
				paras.put("vmtfs", "200-100,300-150,200-110");
				paras.put("imagetype", "100");
			}else{
				paras.put("vmtfs", "200-100,300-150");
			}

			if (ctype == 0) {
				String msg = ParseMsgUtil.convertToString(content);
				paras.put("content", msg);
			}else {
				paras.put("content", content);
			}

			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),true,false);
			if (json != null) {
				// As in SendTask, the status reaches onResult for any reply, even one without an
				// attachment.
				publishProgress(json.optInt("status"));
				json = json.optJSONObject("attachment");
				if(json != null){
					fmessage = new Fmessage();
					fmessage.fillThis(json);
				}
			}
			return fmessage;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if(values != null){
				listener.onResult(values[0],userLetters);
			}
		}

		@Override
		protected void onPostExecute(Fmessage result) {
			super.onPostExecute(result);
			if(listener != null){
				// Unlike SendTask, onSend is skipped when the reply had no attachment, and no id
				// is copied back; the Fmessage is passed where onSend takes a UserLetters.
				if(result != null){
					listener.onSend(result,userLetters);
				}
			}
			// Logs the same event name as SendTask, whether or not the send succeeded.
			Analytic.onAnalyticEvent("action_privatemessage");
		}

	}

	/**
	 * Fetches up to 30 private letters exchanged with touid, positioned by the id parameter, and
	 * passes the reply attachment to onGetNote.
	 */
	public static class GetNoteTask extends AsyncTask<Void, Void, JSONObject>{

		public int id;
		public onGetNoteListener listener;
		public String touid;
		public GetNoteTask(int id,String touid,onGetNoteListener listener) {
			super();
			this.id = id;
			this.touid = touid;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://api.fanclub.example/api/ipletter/gets.json";
			paras.put("touid",touid);
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("id", ""+id);
			paras.put("size", "30");
			paras.put("pmtfs","300-550,300-150,300-0");
			paras.put("mmtfs", "400-300");
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),true,false);
			if (json != null) {
				// No reply, or any status other than REQUESTOK, yields null.
				if (json.optInt("status") == Constants.REQUESTOK) {
					return json.optJSONObject("attachment");
				}
			}
			return null;
		}



		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// The listener is called only on success; a failed fetch produces no callback at all,
			// unlike GetFTNoteTask.
			if (result != null) {
				listener.onGetNote(result);
			}
		}

	}

	/**
	 * 获取粉团消息
	 *
	 */
	public static class GetFTNoteTask extends AsyncTask<Void, Void, JSONObject>{

		public int id;
		public onGetNoteListener listener;
		public String ftid;
		public GetFTNoteTask(int id,onGetNoteListener listener, String ftid) {
			super();
			this.id = id;
			this.listener = listener;
			this.ftid = ftid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://api.fanclub.example/api/iftuan/getmessages.json";
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("ftid", ftid);
			paras.put("size", "30");
			paras.put("id", ""+id);
			paras.put("pmtfs","300-550,300-150,300-0");
			paras.put("mmtfs", "400-300");
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),true,false);
			if (json != null) {
				if (json.optInt("status") == Constants.REQUESTOK) {
					return json.optJSONObject("attachment");
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Called with null on failure, so the listener must check for it.
			listener.onGetNote(result);
		}

	}

//	ftmids：粉团消息的编号，多个时用逗号分隔
	public static class DelFtuanTask extends AsyncTask<Void, Void, Boolean>{

		public String ids;
		public onDelLetterListener listener;
		public String ftid;
		public DelFtuanTask(String ids,String ftid,onDelLetterListener listener) {
			super();
			this.ids = ids;
			this.listener = listener;
			this.ftid = ftid;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://api.fanclub.example/api/iftuan/delmessages.json";
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("ftmids", ids);
			paras.put("ftid", ftid);
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),true,false);
			if (json != null) {
				// True only for a REQUESTOK status; a null reply or any other status gives false.
				if (json.optInt("status") == Constants.REQUESTOK) {
					return true;
				}else{
					return false;
				}
			}
			return false;
		}


		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on every outcome, with false for failure; the listener must be set.
			listener.onDelLetter(result);
		}

	}

	/**
	 * Calls the delall endpoint for toUid and reports the outcome through onDelAll.
	 */
	public static class DelAllLetterTask extends AsyncTask<Void, Void, Boolean>{

		public String toUid;
		public onDelAllListener listener;
		public DelAllLetterTask(String  toUid, onDelAllListener  listener) {
			super();
			this.toUid = toUid;
			this.listener = listener;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://api.fanclub.example/api/ipletter/delall.json";
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("touid", toUid);
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),true,false);
			if (json != null) {
				// Same status rule as DelFtuanTask: only REQUESTOK gives true.
				if (json.optInt("status") == Constants.REQUESTOK) {
					return true;
				}else{
					return false;
				}
			}
			return false;
		}


		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			listener.onDelAll(result);
		}

	}

	/**
	 * Deletes letters listed in ids; it shares onDelLetterListener with DelFtuanTask, so one
	 * listener can serve both.
	 */
	public static class DelLetterTask extends AsyncTask<Void, Void, Boolean>{

		public String ids;
		public onDelLetterListener listener;
		public DelLetterTask(String ids,onDelLetterListener listener) {
			super();
			this.ids = ids;
			this.listener = listener;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://api.fanclub.example/api/ipletter/dels.json";
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("ids", ids);
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),true,false);
			if (json != null) {
				if (json.optInt("status") == Constants.REQUESTOK) {
					return true;
				}else{
					return false;
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			listener.onDelLetter(result);
		}

	}

	public interface onDelAllListener{
		public void onDelAll(boolean result);
	}

	public interface onDelLetterListener{
		/**
		 * The delete tasks always pass true or false here, never null.
		 */
		public void onDelLetter(Boolean result);
	}

	/**
	 * 拉取最近的私信
	 *
	 */
	public static class GetLatelyTask extends AsyncTask<Void, Void, JSONObject>{

		/**
		 * Offset sent as start; each page asks for 30 entries.
		 */
		public int start;
		public onLatelyListener listener;

		public GetLatelyTask(int start,onLatelyListener listener) {
			super();
			this.start = start;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://api.fanclub.example/api/ipletter/getrecents.json";
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("start", ""+start);
			paras.put("size", "30");
			paras.put("pmtfs","300-550,300-0,300-150");
			paras.put("mmtfs", "400-300");
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),true,false);
			if (json != null) {
				if (json.optInt("status") == Constants.REQUESTOK) {
					return json.optJSONObject("attachment");
				}

			}
			return null;
		}


		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			// Called with null on failure.
			listener.onLately(result);
		}

	}

	/**
	 * Shared by GetNoteTask and GetFTNoteTask; only the latter passes null.
	 */
	public interface onGetNoteListener{
		public void onGetNote(JSONObject result);
	}

	/**
	 * 每15秒轮询一次新私信，直到服务停止
	 *
	 */
	public static class GetNewsTask extends Thread{

		public onNewsListener listener;
		public Context context;
		public GetNewsTask(Context context) {
			super();
			this.context = context;
		}

		@Override
		public void run() {
			doInBackground();
		}

		/**
		 * Clears the service-wide running flag, so any other loop reading
		 * PrivateLetterService.running stops too; notifyAll wakes the 15 second wait so the loop
		 * sees the flag at once instead of sleeping out the interval.
		 */
		public void cancel(boolean mayInterruptIfRunning) {
			PrivateLetterService.running = false;
			// An interrupt makes a blocked wait throw; the catch below only logs it, and the loop
			// then re-checks the flag.
			if (mayInterruptIfRunning) {
				this.interrupt();
			}
			synchronized (this) {
				notifyAll();
			}
		}

		protected Void doInBackground(Void... params) {
			// The flag is static and set outside this class; the thread ends after the current
			// pass once it is cleared.
			while (PrivateLetterService.running) {
				HashMap<String, String> paras = new HashMap<String, String>();
				String url = "http://api.fanclub.example/api/ipletter/getnews.json";
				paras.put("uid", SolraLixDragonApp.myuserid);
				paras.put("token", SolraLixDragonApp.token);
				paras.put("pmtfs", "300-550,300-0,300-0");
				paras.put("mmtfs", "400-300");
				JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),true,false);
				if (json != null) {
					if (json.optInt("status") == Constants.REQUESTOK) {
						JSONArray jsonArray = json.optJSONObject("attachment").optJSONArray("conversations");
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								// Each conversation entry becomes a list of UserLetters keyed by
								// the first entry's info id.
								ArrayList<UserLetters> letters = UserLetters.fillList(jsonArray.optJSONObject(i));
								// New letters for a known conversation go to the front of its
								// list; an unseen one gets a new map entry. Example: with 3
								// letters stored for an id and 2 arriving, the list becomes the 2
								// new ones followed by the 3 old.
								if (PrivateLetterFragment.letterMap.containsKey(letters.get(0).getInfo().getId())) {
									PrivateLetterFragment.letterMap.get(letters.get(0).getInfo().getId()).addAll(0, letters);
								}else {
									PrivateLetterFragment.letterMap.put(letters.get(0).getInfo().getId(), letters);
								}
							}
							// Sent only when at least one conversation arrived, and through
							// context.sendBroadcast, a system-wide broadcast rather than
							// LocalBroadcastManager.
							Intent intent = new Intent("privateletternew");
							context.sendBroadcast(intent);
						}
					}
				}
				try {
					synchronized (this) {
						// Waits on this thread's monitor, the same one cancel notifies.
						wait(15*1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

	}

	/**
	 * 每15秒轮询一次新的粉团消息，直到服务停止
	 *
	 */
	public static class GetFTNewsTask extends Thread{

		public onNewsListener listener;
		public Context context;
		/**
		 * Optional group id; when it is null the poll request omits ftid.
		 */
		public String ftid = null;
		public GetFTNewsTask(Context context, String ftid) {
			super();
			this.context = context;
			this.ftid = ftid;
		}

		@Override
		public void run() {
			doInBackground(ftid);
		}

		public void cancel(boolean mayInterruptIfRunning) {
			// Same stop sequence as GetNewsTask.cancel, but on FanTuanService.running.
			FanTuanService.running = false;
			if (mayInterruptIfRunning) {
				this.interrupt();
			}
			synchronized (this) {
				notifyAll();
			}
		}

		protected Void doInBackground(String... params) {
			while (FanTuanService.running) {
				HashMap<String, String> paras = new HashMap<String, String>();
				String url = "http://api.fanclub.example/api/iftuan/getnewfmessages.json";
				paras.put("uid", SolraLixDragonApp.myuserid);
				paras.put("token", SolraLixDragonApp.token);
				paras.put("pmtfs", "300-550,300-150,300-0");
				paras.put("mmtfs", "400-300");
				// run always passes one argument, so only a null ftid leaves the parameter out.
				if (params != null) {
					if (params[0] != null) {
						paras.put("ftid", params[0]);
					}
				}
				JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, url),true,false);
				if (json != null) {
					if (json.optInt("status") == Constants.REQUESTOK) {
						JSONArray jsonArray = json.optJSONObject("attachment").optJSONArray("list");
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								FtuanNewsConversation conversation = new FtuanNewsConversation();
								conversation.fillThis(jsonArray.optJSONObject(i));
								// Conversations with no messages are skipped; others replace any
								// entry with the same ftid, so the map keeps the latest
								// conversation per group.
								if (conversation.getMessages().size() > 0) {
									GroupListFragment.ftuanMap.put(conversation.getFtid(), conversation);
								}
							}
							// The unread total sums every conversation in the map, including ones
							// absent from this reply. Example: stored entries with 2 and 5 unread
							// plus a new one with 1 give 8.
							Set<String> keys = GroupListFragment.ftuanMap.keySet();
							int unread_new = 0;
							for (Iterator<String> it = keys.iterator();it.hasNext();) {
								String s = it.next();
								FtuanNewsConversation conversation = GroupListFragment.ftuanMap.get(s);
								unread_new = unread_new + conversation.getUnreadCount();
							}
							// The total overwrites the previous count under this key rather than
							// adding to it.
							SolraLixDragonApp.unreadNewsCount.put("饭团",unread_new );
							// Two broadcasts follow: a system-wide one whose action ends with the
							// package name, and a local one for in-app receivers.
							Intent it = new Intent("newnum.refresh" + SolraLixDragonApp.app.getPackageName());
							SolraLixDragonApp.app.sendBroadcast(it);
							Intent intent = new Intent("fantuannew");
							LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
						}
					}
				}
				try {
					synchronized (this) {
						wait(15*1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

	}

	public interface onNewsListener{
		public void onNews(JSONObject result);
	}
	/**
	 * onResult receives the raw server status; onSend receives the parsed reply, and both get the
	 * letters object the caller gave the task as second argument.
	 */
	public interface onSendListener{
		public void onResult(int status,UserLetters userLetters);
		public void onSend(UserLetters send,UserLetters userLetters);
	}
}
