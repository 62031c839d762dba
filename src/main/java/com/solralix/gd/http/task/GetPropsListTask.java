/*
 * Loads a list of Props from a caller-supplied URL and reports the total and the list to a
 * GetPropsListListener. Results travel from doInBackground to onPostExecute through the list and
 * count fields rather than through the task result, which is always null.
 */
package com.solralix.gd.http.task;

import com.solralix.gd.entity.Props;
import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.ServerStub;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPropsListTask extends AsyncTask<Void, Void, Void>{
	private GetPropsListListener listener;
	private String url;
	private List<Props> list;
	private int count;

	/**获取商品列表
	 * @param listener
	 * @param url
	 */
	public GetPropsListTask(GetPropsListListener listener,String url) {
		super();
		this.listener = listener;
		this.url = url;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try{
		JSONObject json = ServerStub.JSONRequest(url, true,false);
		if (json!=null) {
			json = json.optJSONObject("attachment");
			if (json!=null) {
				// optInt yields 0 when "total" is absent.
				count = json.optInt("total");
				JSONArray array = json.optJSONArray("list");
				// An empty or missing array leaves list null, so an empty page is also reported
				// through onError.
				if(array!=null&&array.length()>0){
					list = Props.getProps(array);
				}
			}
		}
		}catch(Exception e){
			
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (list==null) {
			listener.onError();
		}else {
			listener.onPostProps(count,list);
		}
	}
	
	public interface GetPropsListListener{
		public void onPostProps(int count,List<Props> list);
		public void onError();
	}
}
