/*
 * Synchronises sticker packs from the server with the local StickerProvider and the static
 * Sticker.stickers list. call() first reads the adids already stored. It then fetches the pack
 * list, VIP packs first and regular packs after, and fetches the detail items of each pack. It
 * downloads and inserts only items whose adid is not stored, and deletes stored adids that the
 * server no longer lists. Sticker.stickers is replaced only at the end. All network and provider
 * work is blocking and runs on whatever thread invokes call().
 */
package com.solralix.service;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.emoji.MotionItem;
import com.solralix.gd.entity.Sticker;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.provider.StickerProvider;
import com.solralix.gd.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadMotionThread implements Callable<Void> {

	@Override
	public Void call() throws Exception {
		
		// adids is the stored state before this sync. checkdeletes collects the stored adids the
		// server still lists, so they are kept.
		ArrayList<String> adids = getAdidList();
		ArrayList<String> checkdeletes = new ArrayList<String>();
		
		ArrayList<Sticker> some = new ArrayList<Sticker>();
		
		HashMap<String, String> paras;
		String url;
		
		paras = new HashMap<String, String>();
		
		url = "http://apiv3.starshow.example/starshow/iaimoji/gets.json";
		
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid", Constants.PID);
		paras.put("cmtfs", "300-0,300-350");
		
		JSONObject json = ServerStub.getJSON(false, url, paras, true, true);
		
		JSONObject jsonObject = null;
		JSONArray jsonArray = null;
		if (json != null) {
			// getJSONObject throws JSONException when "attachment" is missing, and that exception
			// leaves call() unhandled.
			json = json.getJSONObject("attachment");

			if(json != null) {
				JSONArray vipJsonArray = json.optJSONArray("vipAimojis");
				
				if(vipJsonArray != null && vipJsonArray.length() > 0) {
					
					for(int i=0; i<vipJsonArray.length(); i++) {
						JSONObject oneObject = vipJsonArray.optJSONObject(i);
						if (oneObject != null) {
							Sticker one = new Sticker();
							one.fillOne(oneObject);
							// VIP packs are added before regular ones, so they come first in
							// Sticker.stickers. Regular packs keep whatever vip value fillOne
							// sets.
							one.setVip(1);
							some.add(one);
						}
					}
					
				}
				
				jsonArray = json.optJSONArray("aimojiminis");

				if (jsonArray != null) {
					int length = jsonArray.length();
					Sticker one = null;
					for (int i = 0; i < length; i++) {
						jsonObject = jsonArray.optJSONObject(i);
						if (jsonObject != null) {
							one = new Sticker();
							one.fillOne(jsonObject);
							some.add(one);
						}
					}
				}
			}
			
		}
		
		
		
		
		// Reached only when the list request returned null; the sync ends with the database and
		// Sticker.stickers unchanged.
		if (json == null) {
			return null;
		}
		
		for(Sticker sticker : some) {
			ArrayList<MotionItem> items = new ArrayList<MotionItem>();
			
			jsonObject = getPackDetail(sticker.getAid());
			
			// Items already inserted for earlier packs stay in the database, but Sticker.stickers
			// is not updated.
			if (jsonObject == null) {
				return null;
			}
			
			if(jsonObject != null) {
				jsonObject = jsonObject.optJSONObject("attachment");
				if(jsonObject !=null)
				{
					jsonArray = jsonObject.optJSONArray("aimojidetails");
				
					if(jsonArray != null) {
						int length = jsonArray.length();
						for(int i=0; i<length; i++) {
							
							jsonObject = jsonArray.optJSONObject(i);
							
							MotionItem item = new MotionItem();
							
							item.fillOne(jsonObject);
							
							// Each item inherits the vip and free flags of its pack.
							item.setVip(sticker.getVip());
							item.setFree(sticker.getFree());
							items.add(item);
							
							// Example: stored {a, b}, server lists b and c. c is downloaded and
							// inserted, b goes into checkdeletes, and a is deleted by the loop
							// below.
							if(!adids.contains(item.getAdid())) {
								downloadAndSaveImage2Db(item);
							} else {
								checkdeletes.add(item.getAdid());
							}
						} 
					}
				}
			}
			
			sticker.setItems(items);
		}
		
		// Every stored adid not seen in this sync is deleted. When the list request or a pack's
		// detail request fails, the sync returns earlier and the stored images are kept.
		if(adids != null && adids.size() > 0) {
			for(int i=0; i<adids.size(); i++) {

				if(!checkdeletes.contains(adids.get(i))) {
					deleteImageFromDbByAdid(adids.get(i));
				}
			}
		}
		
		// Replaced only after the database matches the server, so readers see either the old packs
		// or the complete new set.
		Sticker.stickers.clear();
		Sticker.stickers.addAll(some);
		
		return null;
	}
	
	/**
	 * Fetches one pack's items in three picture sizes, blocking until the response or null.
	 */
	private JSONObject getPackDetail(String aid){
		HashMap<String, String> paras;
		String url;
		
		paras = new HashMap<String, String>();

		url = "http://apiv3.starshow.example/starshow/iaimoji/getlist.json";

		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		paras.put("appid", Constants.PID);
		paras.put("aid", String.valueOf(aid));
		paras.put("mtfs", "300-0,300-350,300-150");

		
		return ServerStub.getJSON(false, url, paras, true, true);
	}
	
	private void deleteImageFromDbByAdid(String adid) {
		// The adid is parsed as a long for the URI, so a non-numeric adid throws
		// NumberFormatException. The row is matched by both the URI id and the adid selection.
		Uri uri = ContentUris.withAppendedId(StickerProvider.CONTENT_URI, Long.parseLong(adid));
		SolraLixDragonApp.app.getContentResolver().delete(uri, "adid"
				+ "=?", new String[] { adid });
	}

	private void downloadAndSaveImage2Db(MotionItem item) {
		
		// 下载图片
		InputStream inputstream = ServerStub.getFromServer(item.getPicture().getPicUrl("300-350"));
		
		// The whole 300-350 picture is read into memory and stored as the "image" blob. Only the
		// URLs are saved for the 300-0 size.
		byte[] bytes = Utils.read(inputstream);
		
		// save
		ContentValues values = new ContentValues();

		values.put("aid", item.getAid());
		values.put("adid", item.getAdid());
		values.put("mid", item.getPicture().getMid());
		values.put("suffix", item.getPicture().getSuffix());
		values.put("original", item.getPicture().getPicUrl("300-0"));
		values.put("thumbnails", item.getPicture().getPicUrl("300-350"));
		values.put("image", bytes);
		
		SolraLixDragonApp.app.getContentResolver().insert(StickerProvider.CONTENT_URI, values);
		
	}
	
	private ArrayList<String> getAdidList() {
		
		// Asks the provider only for the adid column; the result is empty when the cursor is null
		// or has no rows.
		Uri uri = ContentUris.withAppendedId(StickerProvider.CONTENT_URI, 101);
		Cursor cursor = SolraLixDragonApp.app.getContentResolver().query(uri, new String[] {"adid"}, null, null, null);
		ArrayList<String> adids = new ArrayList<String>();
		
		if (cursor != null) {
			if(cursor.getCount() > 0) {
				while(cursor.moveToNext()) {
					adids.add(cursor.getString(cursor.getColumnIndexOrThrow("adid")));
				}
			}
			// The cursor is closed whether or not it had rows.
			cursor.close();
		}
		
		return adids;
		
	}
}
