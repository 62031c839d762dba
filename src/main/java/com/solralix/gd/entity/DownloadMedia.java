/*
 * Parses download records from JSON into media entries, each holding identifiers, play stats and a
 * map from format keys to RPicture details. getDownList walks the "list" array under "attachment"
 * and hands each element to fillThis. fillThis uses xpType to decide where the media fields sit,
 * then calls fillAtom to read mid, suffix and the per-format map. The map is created with each
 * instance and fillAtom only adds to it, so entries build up in one object across calls.
 */
package com.solralix.gd.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadMedia implements Serializable{
    private static final long serialVersionUID = 7522455134918212794L;
    private String name;
    private int playCount;
    private long times;
    private String mid;
    private int id;
    private String suffix;
    private long createTime; //兴趣下载的时间戳
    private int xpType; //xp类型
    /**
     * Keyed by the property names of "mtypeFormat"; it is filled only by fillAtom or replaced
     * wholesale through the setter.
     */
    protected HashMap<String, RPicture> mediaInfoHashMap = new HashMap<String, RPicture>();
	public String getName() {
		// A missing name reads as the empty string and is stored, so later calls return that same
		// value.
		if (name == null) {
			name = "";
		}
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getPlayCount() {
		return playCount;
	}
	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}
	
	public long getTimes() {
		return times;
	}
	public void setTimes(long times) {
		this.times = times;
	}
	
	public String getMid() {
		return mid;
	}
	public void setMid(String mid) {
		this.mid = mid;
	}
	public String getSuffix() {
		return suffix;
	}
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	public HashMap<String, RPicture> getMediaInfoHashMap() {
		return mediaInfoHashMap;
	}
	public void setMediaInfoHashMap(HashMap<String, RPicture> mediaInfoHashMap) {
		this.mediaInfoHashMap = mediaInfoHashMap;
	}
	
	/**
	 * id, createTime and xpType are read first because xpType decides the layout of "media". With
	 * xpType 403 the media object itself carries mid, suffix and formats. For any other value,
	 * name, playCount and times come from "media", and the format data comes from its nested
	 * "mediaDetail". Absent objects leave those fields at their defaults.
	 */
	public void fillThis(JSONObject json) {
		this.id = json.optInt("id");
	    this.createTime = json.optLong("createTime");
	    this.xpType = json.optInt("xpType");


		if (xpType == 403 ){
			JSONObject jsonObject = json.optJSONObject("media");
			if (jsonObject != null) {
				fillAtom(jsonObject);
			}
		}else {
            JSONObject jsonObject = json.optJSONObject("media");
            if (jsonObject != null) {
                this.name = jsonObject.optString("name");
                this.playCount = jsonObject.optInt("playCount");
                this.times = jsonObject.optLong("times");
                JSONObject mediaDetail = jsonObject.optJSONObject("mediaDetail");
                if (mediaDetail != null) {
                    fillAtom(mediaDetail);
                }
            }
        }
	}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getXpType() {
        return xpType;
    }

    public void setXpType(int xpType) {
        this.xpType = xpType;
    }

    /**
     * Reads mid and suffix, then turns each property of "mtypeFormat" whose value is itself an
     * object into an RPicture stored under that property name. Non-object values are skipped, and
     * a key already in the map is overwritten.
     */
    public void fillAtom(JSONObject jsonObject) {
	    setMid(jsonObject.optString("mid"));
	    setSuffix(jsonObject.optString("suffix"));
	    JSONObject typesObject = null;
	    typesObject = jsonObject.optJSONObject("mtypeFormat");
	   
	    if (typesObject != null) {
		    Iterator<String> keys = typesObject.keys();
		    String key= null;
		    JSONObject oneObject = null;
		    while (keys.hasNext()) {
		    	key = keys.next();
		    	oneObject = typesObject.optJSONObject(key);
		    	if (oneObject != null) {
		    		RPicture one = new RPicture();
		    		one.fillThis(oneObject);
			    	mediaInfoHashMap.put(key, one);
				}
			}
		}
	   
    }
    
    /**
     * A null argument or a missing "attachment" or "list" yields an empty list rather than null.
     * For example, {"attachment":{"list":[a,b]}} gives two entries in array order.
     */
    public static List<DownloadMedia> getDownList(JSONObject json) {
    	
    	JSONObject object = json;
    	if (json  != null )
    		object = json.optJSONObject("attachment");
    	List<DownloadMedia> list = new ArrayList<DownloadMedia>();
    	JSONArray jsonarray = object == null ? null : object.optJSONArray("list");
    	if (jsonarray != null && jsonarray.length() > 0 ) {
    		for (int i = 0; i < jsonarray.length(); i++) {
    			DownloadMedia downloadMedia = new DownloadMedia();
    			downloadMedia.fillThis(jsonarray.optJSONObject(i));
    			list.add(downloadMedia);
			}
		}
    	return list;
    }
}
