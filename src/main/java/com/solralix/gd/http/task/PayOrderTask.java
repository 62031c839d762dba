/*
 * Places a purchase order of type xpType at payUrl for the signed-in user and turns the reply into
 * an Xpurchase. doInBackground picks one of three request shapes from which of fid, mid and spid
 * were given. Each shape records the reply's status in the status field inherited from
 * BasePayTask. onPostExecute acts on that status: on success it notifies PayResult and calls
 * updateUserInfo, otherwise it shows a toast.
 */
package com.solralix.gd.http.task;

import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.Xpurchase;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class PayOrderTask extends BasePayTask<Void, Void, Xpurchase> {

	private int xpType;
	private String payUrl;
	private String fid;
	private String mid;
	private String spid;
	private PayResult payResult;
	
	public PayOrderTask(int xpType, String payUrl, String fid, String mid, String spid, PayResult payResult) {
		this.xpType = xpType;
		this.payUrl = payUrl;
		this.fid = fid;
		this.mid = mid;
		this.spid = spid;
		this.payResult = payResult;
	}
	
	@Override
	protected Xpurchase doInBackground(Void... arg0) {
		// The order of checks matters: a non-blank fid wins even if mid and spid are set, while a
		// blank fid such as two spaces falls through. mid and spid are needed together for a media
		// download; if either is null the request becomes a VIP purchase.
		if(fid != null && !fid.trim().equals("")){
			return extGroup();
		}else if(mid != null && spid != null){
			return downloadMedia();
		}else{
			return buyVip();
		}
	}
	
	private Xpurchase extGroup() {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid", Constants.PID);
		paras.put("xptype", String.valueOf(xpType));
		paras.put("ftid", fid);
		// rkey comes from the base class's getKey and is sent with each of the three request
		// kinds.
		paras.put("rkey", getKey());
		// payUrl is overwritten with the full request URL.
		payUrl = ServerStub.buildURL(paras, payUrl);
		JSONObject json = ServerStub.JSONRequest(payUrl,
				true, false);
		if(json != null){
			// status is set only when a response arrives; with no response it keeps whatever value
			// it held before.
			status = json.optInt("status");
			json = json.optJSONObject("attachment");
			if(json != null){
				// The Xpurchase is filled from attachment.xpurchase; a reply without an attachment
				// returns null even though status was set.
				json = json.optJSONObject("xpurchase");
				Xpurchase xpurchase = new Xpurchase();
				xpurchase.fillThis(json);
				return xpurchase;
			}
		}
		return null;
	}
	
	/**
	 * Same steps as extGroup, but identifies the item by mid and spid instead of ftid.
	 */
	private Xpurchase downloadMedia() {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid", Constants.PID);
		paras.put("xptype", String.valueOf(xpType));
		paras.put("mid", mid);
		paras.put("spid", spid);
		paras.put("rkey", getKey());
		payUrl = ServerStub.buildURL(paras, payUrl);
		JSONObject json = ServerStub.JSONRequest(payUrl,
				true, false);
		if(json != null){
			status = json.optInt("status");
			json = json.optJSONObject("attachment");
			if(json != null){
				json = json.optJSONObject("xpurchase");
				Xpurchase xpurchase = new Xpurchase();
				xpurchase.fillThis(json);
				return xpurchase;
			}
		}
		return null;
	}
	
	/**
	 * Sends no item identifier, only the purchase type.
	 */
	private Xpurchase buyVip() {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid", Constants.PID);
		paras.put("xptype", String.valueOf(xpType));
		paras.put("rkey", getKey());
		payUrl = ServerStub.buildURL(paras, payUrl);
		JSONObject json = ServerStub.JSONRequest(payUrl,
				true, false);
		if(json != null){
			status = json.optInt("status");
			json = json.optJSONObject("attachment");
			if(json != null){
				json = json.optJSONObject("xpurchase");
				Xpurchase xpurchase = new Xpurchase();
				xpurchase.fillThis(json);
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
			// PayResult is notified only when both it and the parsed purchase exist, but
			// updateUserInfo runs on every success.
			if(payResult != null && result != null){
				payResult.onPostPayResult(result, status);
			}
			updateUserInfo();
			break;
		// A status of 403 shows an insufficient-balance toast; every other status, including the
		// case of no response, shows a failed-transaction toast.
		case PAY_MONEY_NOT_ENOUGH:
			Toast.makeText(SolraLixDragonApp.app, "余额不足!", Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(SolraLixDragonApp.app, "交易失败,数据错误!", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	public static final int PAY_MONEY_NOT_ENOUGH = 403;
	public static final int PAY_SUCCESS_STATUS = 200;
}
