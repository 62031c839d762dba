/*
 * Sends a sticker purchase to payUrl, stores the reply status in the inherited status field and
 * builds an Xpurchase from attachment.xpurchase. Whenever an attachment arrives, it also reloads
 * the shared Sticker.stickers list through updateLocalEmoji before returning. onPostExecute then
 * branches on status. A 200 reports the purchase and calls updateUserInfo, a 403 shows an
 * insufficient-balance toast, and any other value shows a data-error toast.
 */
package com.solralix.gd.http.task;

import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.Sticker;
import com.solralix.gd.entity.Xpurchase;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyEmojiTask extends BasePayTask<Void, Void, Xpurchase>{

	private PayResult payResult;
	private int xpType;
	private String payUrl;
	private String aid;
	
	public final static int PAY_SUCCESS_STATUS = 200;
	public final static int PAY_MONEY_NOT_ENOUGH = 403;
	
	public BuyEmojiTask(int payType, String payUrl, String aid, PayResult payResult) {
		this.xpType = payType;
		this.payUrl = payUrl;
		this.aid = aid;
		this.payResult = payResult;
		
	}

	@Override
	protected Xpurchase doInBackground(Void... params) {
		return buyEmoji();
	}
	
	private Xpurchase buyEmoji(){
		
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid", Constants.PID);
		paras.put("xptype", String.valueOf(xpType));
		paras.put("aid", aid);
		paras.put("rkey", getKey());
		// payUrl is replaced by the full built URL, so building again on the same task would
		// append the query a second time.
		payUrl = ServerStub.buildURL(paras, payUrl);
		// The purchase has no cache fallback, though JSONRequest still saves a parsed reply to the
		// cache.
		JSONObject json = ServerStub.JSONRequest(payUrl, true, false);
		Xpurchase xpurchase = null;
		if (json!=null) {
			status = json.optInt("status");		 
			json = json.optJSONObject("attachment");
			// Whether an attachment is present, not the status, decides whether stickers are
			// reloaded and an Xpurchase is returned.
			if (json != null) {
				json = json.optJSONObject("xpurchase");
				xpurchase = new Xpurchase();
				xpurchase.fillThis(json);
				//刷新本地贴纸
				updateLocalEmoji();
				return xpurchase;
			}
		}
		
		return null;
	}
	@Override
	protected void onPostExecute(Xpurchase result) {
		super.onPostExecute(result);
		switch (status) {
		case PAY_SUCCESS_STATUS:
			// Status 200 with a null Xpurchase skips the callback but still refreshes user info.
			if (payResult != null && result != null) {
				payResult.onPostPayResult(result, status);
			}
			updateUserInfo();
			break;
		case PAY_MONEY_NOT_ENOUGH:
			Toast.makeText(SolraLixDragonApp.app, "余额不足!", Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(SolraLixDragonApp.app, "交易失败,数据错误!", Toast.LENGTH_SHORT).show();
			break;
		}
		
	}
	

	/**
	 * Fetches VIP stickers, flagged with setVip(1), ahead of the regular ones, using a GET with
	 * cache fallback. The shared list is cleared and refilled even when nothing was fetched, so a
	 * failed request leaves it empty.
	 */
	public static void updateLocalEmoji() {

		ArrayList<Sticker> some = new ArrayList<Sticker>();
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://apiv3.example/api/iaimoji/gets.json";
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid", Constants.PID);
		paras.put("cmtfs", "300-0,300-350");
		JSONObject json = ServerStub.getJSON(false, url, paras, true, true);
		if (json != null) {
			json = json.optJSONObject("attachment");
			if (json != null) {
				
				JSONArray vipJsonArray = json.optJSONArray("vipAimojis");
				if (vipJsonArray != null && vipJsonArray.length() > 0) {
					for (int i = 0; i < vipJsonArray .length(); i++) {
						JSONObject oneObject = vipJsonArray.optJSONObject(i);
						if (oneObject != null) {
							Sticker one = new Sticker();
							one.fillOne(oneObject);
							one.setVip(1);
							some.add(one);
						}
					}
				}
				
				
				JSONArray jsonArray = json.optJSONArray("aimojiminis");
				if (jsonArray != null) {
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject oneObject = jsonArray.optJSONObject(i);
						if (oneObject != null) {
							Sticker one = new Sticker();
							one.fillOne(oneObject);
							some.add(one);
						}
					}
				}
			
			}
		}
		Sticker.stickers.clear();
		Sticker.stickers.addAll(some);
	}

}
