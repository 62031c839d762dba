/*
 * Fetches the VIP price list from the backend and passes it to a listener. doInBackground sends
 * the current user's id and the token and, when the response has an "attachment" object, fills a
 * VipPriceListEntity from it. onPostExecute forwards that entity, or null, if a listener was
 * given.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.data.VipPriceListEntity;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class GetVipPriceListTask extends AsyncTask<Void, Void, VipPriceListEntity>{
	public interface GetPriceListListener{
		public void onPostPriceList(VipPriceListEntity priceList);
	}
	/**
	 * Package-private and set only by the constructor; a null listener makes onPostExecute skip
	 * delivery.
	 */
	GetPriceListListener listener;
	public GetVipPriceListTask(GetPriceListListener listener) {
		this.listener = listener;
	}
	@Override
	protected void onPostExecute(VipPriceListEntity result) {
		super.onPostExecute(result);
		if(listener != null){
			// priceList is null when the request failed or had no "attachment".
			listener.onPostPriceList(result);
		}
	}
	@Override
	protected VipPriceListEntity doInBackground(Void... params) {
		VipPriceListEntity entity = null;
		HashMap<String, String> paras = new HashMap<String, String>();
		String url = "http://api.backend.example/app/ixpay/vips.json";
		// Reads the id from SolraLixDragonApp.user, not myuserid, so user must be set before
		// execute or this throws a NullPointerException.
		paras.put("uid", SolraLixDragonApp.user.getId());
		paras.put("token",SolraLixDragonApp.token);
		url = ServerStub.buildURL(paras, url);
		JSONObject json = ServerStub.JSONRequest(url, true, false);
		if(json != null && json.optJSONObject("attachment") != null){
			JSONObject values = json.optJSONObject("attachment");
			entity = new VipPriceListEntity();
			entity.fillThis(values);
			
		}
		return entity;
	}

}
