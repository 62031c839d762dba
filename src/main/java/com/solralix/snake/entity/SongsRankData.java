/*
 * Builds a list of SingModel from a ranking response by reading the array at attachment.sings,
 * with one overload for raw text and one for a parsed object. Each returns a new list, which is
 * empty when the input, the attachment or the array is missing.
 */
package com.solralix.snake.entity;

import com.solralix.gd.utils.dLog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongsRankData implements Serializable{
	
	public static final String TAG="SongsRankData";
	
	private static final long serialVersionUID = -3317830562578201079L;
	
	public static ArrayList<SingModel> getSongsRank(String data){
		ArrayList<SingModel> songs=new ArrayList<SingModel>();
		
		// Parse failures are caught and printed, so malformed text yields an empty list instead of
		// an exception reaching the caller.
		try {
			JSONObject json=new JSONObject(data);
			JSONObject attachment=json.optJSONObject("attachment");
			if (attachment!=null) {
				JSONArray tagSongs=attachment.optJSONArray("sings");
				if(tagSongs!=null&&tagSongs.length()>0){
					for(int i=0; i<tagSongs.length(); i++){
						JSONObject object=tagSongs.optJSONObject(i);
						SingModel song=new SingModel();
						song.fillThis(object);
						songs.add(song);
					}
				}else {
					dLog.d(TAG, "songs rank is null");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return songs;
	}
	
	public static ArrayList<SingModel> getSongsRank(JSONObject json){
		ArrayList<SingModel> songs=new ArrayList<SingModel>();
		
			if (json!=null) {
				JSONObject attachment=json.optJSONObject("attachment");
				if (attachment!=null) {
					JSONArray tagSongs=attachment.optJSONArray("sings");
					if(tagSongs!=null&&tagSongs.length()>0){
						for(int i=0; i<tagSongs.length(); i++){
							// A non-object element becomes null, and SingModel.fillThis(null) only
							// logs, so a blank SingModel still takes its place: for [{"id":5}, 3]
							// the list holds two entries, the second with id 0.
							JSONObject object=tagSongs.optJSONObject(i);
							SingModel song=new SingModel();
							song.fillThis(object);
							songs.add(song);
						}
					}else {
						dLog.d(TAG, "songs rank is null");
					}
				}
				
			}
		
		
		return songs;
	}

}
