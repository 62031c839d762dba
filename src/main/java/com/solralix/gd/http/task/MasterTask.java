/*
 * Groups two independent background tasks with their listener. GetMasterTask requests one page of
 * 50 users and may answer twice: first from a cached read of the same URL through
 * onProgressUpdate, then from the network through onPostExecute, both via
 * GetMasterListener.onGetMaster. AddFeedbackTask shows a waiting dialog, posts feedback text with
 * device and app details, and then shows a confirmation dialog or an error toast. ArrayList here
 * is the imported com.solralix.gd.entity.ArrayList, not java.util.ArrayList.
 */
package com.solralix.gd.http.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import com.solralix.gd.FeedbackActivity;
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

public class MasterTask {

	public static class GetMasterTask extends
			AsyncTask<Void, ArrayList<UserInfo>, ArrayList<UserInfo>> {

		private GetMasterListener listener;
		/**
		 * Offset of the first user to fetch, converted to text for the "start" query value.
		 */
		int start;

		Activity activity;

		public GetMasterTask(Activity activity, int start,
				GetMasterListener listener) {
			this.activity = activity;
			this.listener = listener;
			this.start = start;

		}

		@Override
		protected ArrayList<UserInfo> doInBackground(Void... params) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://api.backend.example/app/istarline/getvitases.json";
			// The network result; it stays empty unless the network call returns REQUESTOK with a
			// "users" array.
			ArrayList<UserInfo> infos = new ArrayList<UserInfo>();
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("size", "50");
			paras.put("start", start + "");
			url = ServerStub.buildURL(paras, url);

			// cached result first, then the fresh one from the network
			ArrayList<UserInfo> localInfos = new ArrayList<UserInfo>();
			// Same URL as the network request below, with the flag pair reversed.
			JSONObject localJson = ServerStub.JSONRequest(url, false, true);
			if (localJson == null) {
			} else {
				// The cached list is published whenever the status is REQUESTOK, even if
				// "attachment" or "users" is missing, in which case the listener gets an empty
				// list.
				if (localJson.optInt("status") == Constants.REQUESTOK) {
					localJson = localJson.optJSONObject("attachment");
					if (localJson != null) {
						JSONArray array = localJson.optJSONArray("users");
						if (array != null) {

							JSONObject object;
							UserInfo info;
							for (int i = 0; i < array.length(); i++) {
								info = new UserInfo();
								object = array.optJSONObject(i);
								info.fillThis(object);
								localInfos.add(info);
							}
						}
					}
					publishProgress(localInfos);
				}
			}

			// Runs after publishProgress, so the listener can see the cached list before the
			// network one.
			JSONObject json = ServerStub.JSONRequest(url, true, false);
			if (json == null) {
				return infos;
			} else {
				// A non-OK status leaves infos empty, so the caller can receive an empty list
				// after a non-empty cached one.
				if (json.optInt("status") == Constants.REQUESTOK) {
					json = json.optJSONObject("attachment");
					if (json != null) {
						JSONArray array = json.optJSONArray("users");
						if (array != null) {

							JSONObject object;
							UserInfo info;
							for (int i = 0; i < array.length(); i++) {
								info = new UserInfo();
								object = array.optJSONObject(i);
								info.fillThis(object);
								infos.add(info);
							}
						}
					}
				}
			}
			return infos;
		}

		@Override
		protected void onProgressUpdate(ArrayList<UserInfo>... result) {
			super.onProgressUpdate(result);
			if (listener != null) {
				// Only the first published list is forwarded; this task publishes one list per
				// call.
				listener.onGetMaster(result[0]);
			}
		}

		@Override
		protected void onPostExecute(ArrayList<UserInfo> result) {
			super.onPostExecute(result);
			if (listener != null) {
				// Second call to onGetMaster in the same run, so listeners must replace, not
				// append, what the cached call delivered.
				listener.onGetMaster(result);
			}
		}
	}

	public static class AddFeedbackTask extends
			AsyncTask<String, String, Integer> {

		/**
		 * Created in onPreExecute and dismissed in onPostExecute, so onPostExecute relies on
		 * onPreExecute having run first.
		 */
		private Dialog waiting;

		private Context context;

		FeedbackActivity.FeedbackOver feedbackListener;
		/**
		 * Defaults to empty so the "tags" parameter is always sent, even from the two-argument
		 * constructor.
		 */
		private String tags = "";

		public AddFeedbackTask(Context context, FeedbackActivity.FeedbackOver feedbackListener) {
			this.context = context;
			this.feedbackListener = feedbackListener;
		}

		public AddFeedbackTask(Context context, FeedbackActivity.FeedbackOver feedbackListener,
				String tags) {
			this.context = context;
			this.feedbackListener = feedbackListener;
			this.tags = tags;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// execute needs at least four strings in this order: feedback, email, mid, mymid;
			// fewer throw ArrayIndexOutOfBoundsException.
			return addFeedback(context, params[0], params[1], params[2],
					params[3]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			waiting.dismiss();
			// Success needs the status to equal REQUESTOK; NETWORKERROR and any other status take
			// the toast branch.
			if (result == Constants.REQUESTOK) {
				feedbackListener.onfeedback();
				// The OK button casts context to Activity and finishes it, so the task must be
				// built with an Activity or the click throws ClassCastException.
				DialogMag.buildOKButtonDialog(context,
						context.getString(R.string.prompt),
						context.getString(R.string.success_feedback), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						((Activity) context).finish();
					}
				});
			} else {
				Toast.makeText(context,
						context.getString(R.string.error_feedback),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			waiting = DialogMag.buildDialog2(context,
					context.getString(R.string.prompt),
					context.getString(R.string.waiting));
			if (!waiting.isShowing())
				waiting.show();
		}

		/**
		 * Public and free of task state except tags, so it can also be called directly; it returns
		 * the server status or NETWORKERROR.
		 */
		public int addFeedback(Context context, String feedback, String email,
				String mid, String mymid) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://api.backend.example/app/istarline/feedbacksp.json";
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("sid", "1");
			try {
				// Title shape is "[ M:<model> V:<sdk>][<app name> <versionName>]", for example "[
				// M:X V:30][App 1.2]".
				paras.put(
						"title",
						"[ M:"
								+ Build.MODEL
								+ " V:"
								+ Build.VERSION.SDK_INT
								+ "]["
								+ context.getString(R.string.app_name)
								+ " "
								+ context.getPackageManager().getPackageInfo(
										context.getPackageName(), 0).versionName
								+ "]");
			} catch (PackageManager.NameNotFoundException e) {

				// If the package lookup fails, no "title" entry is added and the request is still
				// sent without it.
				e.printStackTrace();
			}
			// The story labels the text as feedback content and contact details, and joins both
			// into one value.
			paras.put("story", "反馈内容:" + feedback + " 联系方式:" + email);
			paras.put("mids", mid);
			paras.put("mymids", mymid);
			paras.put("tags", tags);
			// Uses the single-argument JSONRequest overload.
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras,
					url));
			if (json != null) {
				return json.optInt("status");
			}
			return Constants.NETWORKERROR;
		}
	}

	/**
	 * Used for both the cached and the network delivery of GetMasterTask.
	 */
	public interface GetMasterListener {
		void onGetMaster(ArrayList<UserInfo> infos);
	}

}
