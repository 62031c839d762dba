/*
 * Asks the backend to create a pay order for the given xcid and reports the outcome to a listener.
 * doInBackground sends the user id, token, app id, xcid and a fixed paytype, and fills a PayOrder
 * from the "attachment" object. onPostExecute calls onPostPayOrderInfo for a parsed order and
 * onError for null.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.PayOrder;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class GetPayOrderInfoTask extends  AsyncTask<Void, Void, PayOrder>{
	private String xcid;
	private GetPayOrderInfoListener listener;
	public interface GetPayOrderInfoListener{
		public void onPostPayOrderInfo(PayOrder payOrder);
		public void onError();
	}
	public GetPayOrderInfoTask(String xcid, GetPayOrderInfoListener listener) {
		super();
		this.xcid = xcid;
		this.listener = listener;
	}
	@Override
	protected PayOrder doInBackground(Void... params) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid", Constants.PID);
		// String.valueOf on a null xcid yields the text "null", so the parameter is always
		// present.
		paras.put("xcid", String.valueOf(xcid));
		paras.put("paytype", "2");
		String s = ServerStub.buildURL(paras, "http://api.backend.example/app/ixpay/addorder.json");
		// Any exception during the request or parsing is caught and dropped; control falls through
		// to return null.
		try{
			JSONObject json = ServerStub.JSONRequest(s, true, false);
			if(json != null){
				json = json.optJSONObject("attachment");
				if(json != null){
					PayOrder order = new PayOrder();
					order.fillThis(json);
					return order;
				}
			}
		}catch (Exception e) {
		}
		// Reached when there is no JSON, no "attachment" or an exception, each of which ends in
		// onError.
		return null;
	}
	@Override
	protected void onPostExecute(PayOrder result) {
		super.onPostExecute(result);
		// With a null listener the result is dropped silently.
		if(listener != null){
			if(result != null){
				listener.onPostPayOrderInfo(result);
			}else{
				listener.onError();
			}
		}
	}

}
