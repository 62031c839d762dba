/*
 * Asks the server to delete the album image at a given index and album version, and returns the
 * updated album. The returned "attachment" is parsed into AlbumsData and passed to the
 * GetAlbumsInfoResult listener; failure shows a toast. deleteImage runs on the background thread
 * and stores resultStatus, which onPostExecute reads afterwards.
 */
package com.solralix.gd.http.task;

import android.app.Activity;
import android.widget.Toast;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.data.AlbumsData;
import com.solralix.gd.http.DialogAsyncTask;
import com.solralix.gd.http.ServerStub;

import java.util.HashMap;

import org.json.JSONObject;

public class DeleteImageTask extends DialogAsyncTask<Void, Void, AlbumsData> {

	private int index;
	private int version;
	GetAlbumsInfoTask.GetAlbumsInfoResult albumsInfoResult;
	/**
	 * Written in the background and read in onPostExecute; it stays 0 when no JSON arrives, which
	 * onPostExecute treats as failure.
	 */
	private int resultStatus; 

	public DeleteImageTask(Activity mContext, int index,int version,GetAlbumsInfoTask.GetAlbumsInfoResult albumsInfoResult){
		super(mContext);
		this.index = index;
		this.version = version;
		this.albumsInfoResult = albumsInfoResult;
	}

	@Override
	protected AlbumsData doInBackground(Void... params) {
		return deleteImage();
	}
	
	public  AlbumsData deleteImage()
	{
		HashMap<String, String> paras=new HashMap<String, String>();
		String url = "http://apiv3.ixingji.com/ixingji/ialbum/del.json";

		paras.put("uid",SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("version", String.valueOf(version));
		paras.put("index", String.valueOf(index));

		JSONObject json=ServerStub.getJSON(false, url, paras, true, true);
		if (json!=null) {
			resultStatus=json.optInt("status");
			// Only a 200 status with an "attachment" object produces a result; every other path
			// returns null.
			if (resultStatus==200) {
				json=json.optJSONObject("attachment");
				if (json!=null) {
					AlbumsData albumsInfo=new AlbumsData();
					albumsInfo.fillThis(json);
					return albumsInfo;
				}
			}
		} 
		return null;
	}
	@Override
	protected void onPostExecute(AlbumsData result) {
		super.onPostExecute(result);
		// A 200 status with no attachment gives a null result, which shows no toast and does not
		// call the listener.
		if (resultStatus!=200) {
			Toast.makeText(SolraLixDragonApp.app, SolraLixDragonApp.app.getString(R.string.failed), Toast.LENGTH_SHORT).show();
		}else if (albumsInfoResult!=null&&result!=null) {
			albumsInfoResult.onAlbumsInfoResult(result);
		}
	}
}
