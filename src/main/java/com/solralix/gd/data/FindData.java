/*
 * Holds a discovery page parsed from JSON: a background picture id, a count of updates and a
 * filtered list of PushAd channels.
 */
package com.solralix.gd.data;

import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.PushAd;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindData implements Serializable{

	private static final long serialVersionUID = 357721066634891690L;
	
	private List<PushAd> ads = new ArrayList<PushAd>();
	
	private long backpic=0;
	
	private int updateNum;

	/** how many discovery items are new since the last visit */
	public int getUpdateNum() {
		return updateNum;
	}

	public List<PushAd> getAds() {
		return ads;
	}

	public void setAds(List<PushAd> ads) {
		this.ads = ads;
	}

	public long getBackpic() {
		return backpic;
	}

	public void setBackpic(long backpic) {
		this.backpic = backpic;
	}
	
	/**
	 * backpic and updateNum are set before the early return, so they hold even without a
	 * 'channels' array. Channels of the six excluded PushAd types are skipped, and the rest are
	 * appended to the existing list.
	 */
	public void fillThis(JSONObject json){
		backpic=json.optLong("backpic");
		updateNum=json.optInt("updateNum");
		JSONArray array=json.optJSONArray("channels");
		if (array==null||array.length()<=0) {
			return;
		}
		
		for (int i = 0,len=array.length(); i < len; i++) {
			PushAd ad=new PushAd();
			ad.fillThis(array.optJSONObject(i));
			if (ad.getType()!=PushAd.TYPE_FIND_INTRERET 
					&& ad.getType()!=PushAd.TYPE_TYPE_RETURN 
					&& ad.getType()!=PushAd.TYPE_INVITEFRIEND 
					&& ad.getType()!=PushAd.TYPE_EMOJI
					&& ad.getType()!=PushAd.TYPE_POST 
					&& ad.getType()!=PushAd.TYPE_WEIBO) {
				ads.add(ad);
			}
		}
	}
	
}
