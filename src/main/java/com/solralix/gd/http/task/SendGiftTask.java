/*
 * Sends a gift purchase request for the signed-in user and reports the outcome. doInBackground
 * builds the parameter map, stores the response status in the inherited status field and returns a
 * FlowerXpurchase filled from the attachment object, or null. onPostExecute then branches on that
 * stored status rather than on the returned object.
 */
package com.solralix.gd.http.task;

import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.FlowerXpurchase;
import com.solralix.gd.entity.Xpurchase;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class SendGiftTask extends BasePayTask<Void, Void, Xpurchase>{

	private int xpType;
	private String tid;
	private int count;
	private PayResult payResult;
	
	public SendGiftTask(int xpType, String tid, int count, PayResult pr){
		this.xpType = xpType;
		this.tid = tid;
		this.count = count;
		this.payResult = pr;
	}
	
	@Override
	protected Xpurchase doInBackground(Void... params) {
		
		HashMap<String, String> paras=new HashMap<String, String>();
		
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid", Constants.PID);
		paras.put("xptype", String.valueOf(xpType));
		paras.put("tt", "58");
		paras.put("tid", tid);
		paras.put("n", String.valueOf(count));
		// The request key comes from the base task's getKey.
		paras.put("rkey", getKey());
		
		JSONObject json = ServerStub.JSONRequest(
				ServerStub.buildURL(paras, Constants.GIFT_SEND_URL), true, false);
		
		if(json != null){
			// optInt yields 0 when "status" is absent, which falls into the default branch below.
			status = json.optInt("status");
			json = json.optJSONObject("attachment");
			if(json != null){
				FlowerXpurchase xpurchase = new FlowerXpurchase();
				xpurchase.fillThis(json);
				return xpurchase;
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Xpurchase result) {
		super.onPostExecute(result);
		super.onPostExecute(result);
		// Example: status 200 with a null result skips the callback but still runs updateUserInfo;
		// 403 shows the low-balance toast; any other code, such as 0 from a missing status field,
		// shows the data-error toast.
		switch (status) {
		case 200:
			if(payResult != null && result != null){
				payResult.onPostPayResult(result, status);
			}
			updateUserInfo();
			break;
		case 403:
			Toast.makeText(SolraLixDragonApp.app, "余额不足!", Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(SolraLixDragonApp.app, "交易失败,数据错误!", Toast.LENGTH_SHORT).show();
			break;
		}
	}

}
