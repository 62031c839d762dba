/*
 * Fetches a sticker package's details for the given aid, downloads one image per item and stores
 * it, with its URLs and aid_version, as a row through StickerProvider. download only adds rows,
 * while updateMotion first deletes the package's rows and then adds the new ones. Both run the
 * request in a background task, show a shared progress dialog and report to the callback. A result
 * of true means the response held an "attachment" object, even if some images failed or no details
 * were listed.
 */
package com.solralix.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.text.TextUtils;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.emoji.MotionItem;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.provider.StickerProvider;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.Utils;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadMotion {
	private Activity act;
	private String aid, appId;
	/**
	 * Built on first use and reused by later download or updateMotion calls on the same instance.
	 */
	private Dialog progressDialog;
	private MotionCallback callback;
	/**
	 * Written into each stored row as "aid_version".
	 */
	private long aid_version;

	public DownloadMotion(Activity act, String aid, String appId, long aid_version, MotionCallback callback) {
		this.aid = aid;
		this.appId = appId;
		this.act = act;
		this.callback = callback;
		this.aid_version = aid_version;
	}
	
	public interface MotionCallback {
		public void onDownload(boolean result);
		public void onUpdate(boolean result);
	}
	
	public void download() {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				if (progressDialog == null) {
					progressDialog = DialogMag.buildDialog2(
							act,
							act.getString(R.string.prompt),
							act.getString(R.string.downloading), false);
				}
				if (act != null && !act.isFinishing()) {
					progressDialog.show();
				}
			}

			@Override
			protected Boolean doInBackground(Void... par) {

				HashMap<String, String>paras=new HashMap<String, String>();
				String url = Constants.GETEMOJIPCKDETAIL;
				paras.put("uid", SolraLixDragonApp.myuserid);
				paras.put("token", SolraLixDragonApp.token);
				paras.put("aid", String.valueOf(aid));
				// Three size codes are requested, and "300-0" and "300-350" are passed to
				// getPicUrl below to pick the original and thumbnail URLs.
				paras.put("mtfs", "300-0,300-350,300-150");
				// The appId variant is used only when appId is non-empty; otherwise the plain
				// detail URL is requested.
				if (!TextUtils.isEmpty(appId)) {
					url = ServerStub.buildAppIdURL(paras, url, appId);
				}

				JSONObject object = ServerStub.JSONRequest(url, true,
						true);
				boolean result = false;
				if (object != null) {
					object = object.optJSONObject("attachment");
					if (object != null) {
						JSONArray aimojidetails = object
								.optJSONArray("aimojidetails");
						int length = 0;
						JSONObject oneobject = null;
						if (aimojidetails != null) {
							length = aimojidetails.length();
							// Items are fetched one after another inside the background step, so
							// the dialog stays up until every image has been tried.
							for (int i = 0; i < length; i++) {
								oneobject = aimojidetails.optJSONObject(i);
								MotionItem item = new MotionItem();
								item.fillOne(oneobject);
								downloadAndSaveImage2Db(item);
							}
						}
						// Set once the attachment exists, whatever happened to the single image
						// downloads.
						result = true;
					}
				}
				return result;
			}

			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Dismissed only while it is still showing and the activity is not finishing.
				if (progressDialog != null && progressDialog.isShowing() && !act.isFinishing()) {
					progressDialog.dismiss();
				}
				callback.onDownload(result);
			};
		}.executeA(null, null);
		
	}
	
	public void updateMotion() {
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				if (progressDialog == null) {
					progressDialog = DialogMag.buildDialog2(
							act,
							act.getString(R.string.prompt),
							act.getString(R.string.downloading), false);
				}
				if (act != null && !act.isFinishing()) {
					progressDialog.show();
				}
			}

			@Override
			protected Boolean doInBackground(Void... par) {
				HashMap<String, String>paras=new HashMap<String, String>();
				String url = Constants.GETEMOJIPCKDETAIL;
				paras.put("uid", SolraLixDragonApp.myuserid);
				paras.put("token", SolraLixDragonApp.token);
				paras.put("aid", String.valueOf(aid));
				paras.put("mtfs", "300-0,300-350,300-150");
				if (!TextUtils.isEmpty(appId)) {
					url = ServerStub.buildAppIdURL(paras, url, appId);
				}

				JSONObject object = ServerStub.JSONRequest(url, true,
						true);
				boolean result = false;
				if (object != null) {
					object = object.optJSONObject("attachment");
					if (object != null) {
						// Old rows for this aid are deleted only once the new details came, so a
						// failed request keeps the package's stored stickers.
						SolraLixDragonApp.app.getContentResolver().delete(StickerProvider.CONTENT_URI, "aid=?", new String[]{aid});
						JSONArray aimojidetails = object
								.optJSONArray("aimojidetails");
						int length = 0;
						JSONObject oneobject = null;
						if (aimojidetails != null) {
							length = aimojidetails.length();
							for (int i = 0; i < length; i++) {
								oneobject = aimojidetails.optJSONObject(i);
								MotionItem item = new MotionItem();
								item.fillOne(oneobject);
								downloadAndSaveImage2Db(item);
							}
						}
						result = true;
					}
				}
				return result;
			}

			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (progressDialog != null && progressDialog.isShowing() && !act.isFinishing()) {
					progressDialog.dismiss();
				}
				callback.onUpdate(result);
			};
		}.executeA(null, null);
		
	}
	
	/**
	 * Downloads only the "300-350" picture and stores its bytes in "image", while both URLs are
	 * kept as text. When the stream is null no row is inserted and the item is skipped without
	 * error.
	 */
	private void downloadAndSaveImage2Db(MotionItem item) {
		InputStream inputstream = ServerStub
				.getFromServer(item.getPicture()
						.getPicUrl(
								"300-350"));
		if (inputstream != null) {
			byte[] resource = Utils.read(inputstream);
			ContentValues values = new ContentValues();
			values.put("aid", item.getAid());
			values.put("adid", item.getAdid());
			values.put("mid", item.getPicture().getMid());
			values.put("suffix", item
					.getPicture().getSuffix());
			values.put("original", item.getPicture()
					.getPicUrl("300-0"));
			values.put("thumbnails", item.getPicture()
					.getPicUrl("300-350"));
			values.put("image", resource);
			values.put("aid_version", aid_version);
			SolraLixDragonApp.app.getContentResolver().insert(StickerProvider.CONTENT_URI,
					values);
		}
		
	}
	
}
