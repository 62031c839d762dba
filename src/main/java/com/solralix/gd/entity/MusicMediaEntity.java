/*
 * Describes one media resource by domain, mid and suffix, with a map from format key to RPicture
 * filled from the JSON "mtypeFormat" object. fillThis loads the data. getPicUrl then resolves a
 * format key to an address, preferring the URL stored in the map and otherwise building one from
 * the three string fields.
 */
package com.solralix.gd.entity;

import com.solralix.gd.utils.dLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class MusicMediaEntity implements Serializable {
	
	private static final long serialVersionUID = 325986L;
	
	
	private String domain = "";
	private String suffix = "";
	private String mid = "";
	
	
	public MusicMediaEntity(){
		mediaInfoHashMap = new HashMap<String, RPicture>();
	}
	public String getDomain() {
		if (domain == null) {
			domain = "";
		}
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public String getSuffix() {
		if (suffix == null) {
			suffix = "";
		}
		return suffix;
	}
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	public String getMid() {
		if (mid == null) {
			mid = "";
		}
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}

	protected HashMap<String, RPicture> mediaInfoHashMap;

	public HashMap<String, RPicture> getMediaInfoHashMap() {
		if (mediaInfoHashMap == null) {
			mediaInfoHashMap = new HashMap<String, RPicture>();
		}
		return mediaInfoHashMap;
	}
	public void setMediaInfoHashMap(HashMap<String, RPicture> mediaInfoHashMap) {
		this.mediaInfoHashMap = mediaInfoHashMap;
	}
	/**
	 * On null input only a log line is written and all fields keep their values. Entries are added
	 * to the existing map without clearing it, and a repeated key replaces the earlier RPicture.
	 */
	public void fillThis(JSONObject json){
		
		if (json == null) {
			dLog.d("json_parse_log", "media entity json is null");
		}else {
			setDomain(json.optString("domain"));
			setSuffix(json.optString("suffix"));
			setMid(json.optString("mid"));
			
			JSONObject typesObject = json.optJSONObject("mtypeFormat");
			if (typesObject != null) {
				Iterator<String> keys = typesObject.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					JSONObject oneObject = typesObject.optJSONObject( key);
					if (oneObject != null) {
						
						RPicture one = new RPicture();
						one.fillThis(oneObject);
						mediaInfoHashMap.put(key,one);
						
					}
				}
			}
		}
	
	}

	public String getPicUrl(String PicType){
		if (getMediaInfoHashMap()!=null&&getMediaInfoHashMap().get(PicType)!=null&&getMediaInfoHashMap().get(PicType).getUrl()!=null) {
			return getMediaInfoHashMap().get(PicType).getUrl();
		}else {
			// The fallback reads the fields directly, not through the null-to-empty getters. With
			// domain "d/", mid "m1", type "300-150" and suffix "jpg" it gives
			// "d/c/m1_300-150_300-150_2_70.jpg".
			return domain+"c/"+mid+"_"+PicType+"_"+PicType+"_2_70."+suffix;
		}
		
	}
}
