/*
 * Uploads the photo, then the voice file if one exists, then posts the publish request. The ids
 * from each upload stay in fields, so a retry after a false result skips the uploads that already
 * succeeded. On success it adds the returned score and broadcasts PUBLISH_ACTION.
 */
package com.solralix.service;

import android.content.Intent;
import android.text.TextUtils;

import com.solralix.gd.PublishPhotoActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.service.UploadDeamonService;
import com.solralix.gd.utils.Utils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Background post of one photo with its title and, when the recording filename exists, its
 * voice: uploads both, then publishes. false makes the upload service try again later; files
 * already uploaded are not sent again.
 */
public class PubFantangCallable extends UploadDeamonService.UploadCallable {
	private XFile xFile;
	/**
	 * mids and mymids hold the server ids of the photo and voice uploads; null means not uploaded
	 * yet.
	 */
	private String filename, title, mids, mymids;

	public PubFantangCallable(XFile xFile, String filename, String title) {
		this.xFile = xFile;
		this.filename = filename;
		this.title = title;
	}

	@Override
	public Boolean call() throws Exception {
		if (TextUtils.isEmpty(mids)) {
			mids = new UploadFileThread(xFile, null).call().getMid();
			if (TextUtils.isEmpty(mids)) {
				return false;
			}
		}
		File voice = new File(Utils.getBaseFilePath() + "/" + filename);
		// If there is no voice file, the post goes out with an empty mymids.
		if (mymids == null && voice.exists()) {
			XFile file = new XFile();
			file.setFullPath(voice.getPath());
			mymids = new UploadFileThread(file, null).call().getMid();
			if (TextUtils.isEmpty(mymids)) {
				// Reset to null so the next attempt uploads the voice again.
				mymids = null;
				return false;
			}
		}
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("sid", Constants.SID);
		paras.put("mids", mids);
		paras.put("mymids", mymids == null ? "" : mymids);
		// The ids travel in the query string and the title in the POST body.
		String url = Constants.PUBLISH + "?" + ServerStub.buildParams(paras);
		paras.clear();
		paras.put("title", title);
		JSONObject json = ServerStub.postJSON(url, ServerStub.buildParams(paras));
		if (json == null || json.optInt("status") != Constants.REQUESTOK) {
			return false;
		}
		JSONObject att = json.optJSONObject("attachment");
		if (att != null) {
			SolraLixDragonApp.user.setScore(SolraLixDragonApp.user.getScore() + att.optInt("score"));
		}
		SolraLixDragonApp.app.sendBroadcast(new Intent(PublishPhotoActivity.PUBLISH_ACTION));
		return true;
	}
}
