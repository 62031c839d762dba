/*
 * Fetches the sale detail of one sticker item by aid in the background. It fills a Sticker from
 * the attachment's aimojimodel object, then copies the Sticker's fields into a
 * ShowCommodityDetail, which is passed to the callback on the UI thread. The try-days text is
 * always the "permanent" string, whatever the server returns.
 */
package com.solralix.gd.http.task;

import android.app.Activity;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.data.ShowCommodityDetail;
import com.solralix.gd.entity.Sticker;
import com.solralix.gd.http.DialogAsyncTask;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 请求表情商品详情
 */
public class StickerDetailTask extends
		DialogAsyncTask<Void, Void, ShowCommodityDetail> {
	public interface GetCommodityDetailCallback {
		/**
		 * 请求返回结果
		 * 
		 * @param detail
		 */
		public void onPostCommodityDetail(ShowCommodityDetail detail);
	}

	private GetCommodityDetailCallback callback;
	private String aid;

	public StickerDetailTask(Activity activity, String aid,
			GetCommodityDetailCallback callback) {
		super(activity);
		this.callback = callback;
		this.aid = aid;
	}

	@Override
	protected ShowCommodityDetail doInBackground(Void... arg0) {
		return request();
	}

	private ShowCommodityDetail request() {
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://api.fanclub.example/fanclub/iaimoji/getbuy.json";
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("aid", aid);
		// Comma-separated size keys, for example "300-0,300-550". The "300-550" entry is the one
		// read back for the cover below.
		paras.put("cmtfs", "300-0,300-550");
		paras.put("mtfs", "300-0,300-550");
		JSONObject json = ServerStub.JSONRequest(
				ServerStub.buildURL(paras, url), true, false);
		// Built even when the request or attachment is missing. In that case it stays unfilled,
		// and its defaults flow straight into the detail object.
		Sticker sticker = new Sticker();
		if (json != null) {
			JSONObject attachmentObject = json.optJSONObject("attachment");
			if (attachmentObject != null) {
				sticker.fillOne(attachmentObject.optJSONObject("aimojimodel"));
			}
		}
		ShowCommodityDetail scd = new ShowCommodityDetail();
		scd.setId(sticker.getAid());
		scd.setName(sticker.getName());
		// The cover URL is taken at the "300-550" size that was requested above.
		scd.setFrontCover(sticker.getCoverItem().getPicture().getPicUrl("300-550"));
		scd.setTryDays(SolraLixDragonApp.app.getString(R.string.permanent));
		scd.setDesc(sticker.getDescribe());
		scd.setFree(sticker.getFree());
		scd.setAvailable(sticker.getAvailable());
		scd.setDesigner(sticker.getAuthor());
		scd.setPictures(sticker.getItems());
		return scd;
	}

	@Override
	protected void onPostExecute(ShowCommodityDetail result) {
		super.onPostExecute(result);
		// The callback receives a detail object even when the request failed.
		if (callback != null)
			callback.onPostCommodityDetail(result);
	}
}
