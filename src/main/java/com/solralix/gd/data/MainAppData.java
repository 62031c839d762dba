package com.solralix.gd.data;

import com.solralix.gd.entity.AppInfo;
import com.solralix.gd.entity.ArrayList;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainAppData implements Serializable{

	private static final long serialVersionUID = -5648805339003639303L;
	
	private ArrayList<AppInfo> europeList = new ArrayList<AppInfo>();
	private ArrayList<AppInfo> mainLandList = new ArrayList<AppInfo>();
	private ArrayList<AppInfo> hkTwList = new ArrayList<AppInfo>();
	private ArrayList<AppInfo> japanList = new ArrayList<AppInfo>();
	private ArrayList<AppInfo> allList = new ArrayList<AppInfo>();
	
	public ArrayList<AppInfo> getAllList() {
		return allList;
	}

	public void setAllList(ArrayList<AppInfo> allList) {
		this.allList = allList;
	}

	public ArrayList<AppInfo> getEuropeList() {
		return europeList;
	}

	public void setEuropeList(ArrayList<AppInfo> europeList) {
		this.europeList = europeList;
	}

	public ArrayList<AppInfo> getMainLandList() {
		return mainLandList;
	}

	public void setMainLandList(ArrayList<AppInfo> mainLandList) {
		this.mainLandList = mainLandList;
	}

	public ArrayList<AppInfo> getHkTwList() {
		return hkTwList;
	}

	public void setHkTwList(ArrayList<AppInfo> hkTwList) {
		this.hkTwList = hkTwList;
	}

	public ArrayList<AppInfo> getJapanList() {
		return japanList;
	}

	public void setJapanList(ArrayList<AppInfo> japanList) {
		this.japanList = japanList;
	}

	public void parse(JSONObject object){
		if (object == null) {
			return;
		}
		JSONArray jsonarray = object.optJSONArray("attachment");
		if (jsonarray!=null && jsonarray.length() > 0) {
			AppInfo tempInfo = null;
			for (int i = 0; i < jsonarray.length(); i++) {
				tempInfo = new AppInfo();
				tempInfo.fillThis(jsonarray.optJSONObject(i));
				String type = tempInfo.getAppTag();
				if ("欧美".equals(type.trim())) {
					europeList.add(tempInfo);
				}else if ("港台".equals(type.trim())) {
					hkTwList.add(tempInfo);
				}else if ("日韩".equals(type.trim())) {
					japanList.add(tempInfo);
				}else if ("内地".equals(type.trim())) {
					mainLandList.add(tempInfo);
				}
			}
		}
	}
	
	public void parseNoType(JSONObject object){
		if (object == null) {
			return;
		}
		JSONArray jsonarray = object.optJSONArray("attachment");
		if (jsonarray!=null && jsonarray.length()>0) {
			AppInfo tempInfo = null;
			for (int i = 0; i < jsonarray.length(); i++) {
				tempInfo = new AppInfo();
				tempInfo.fillThis(jsonarray.optJSONObject(i));
				allList.add(tempInfo);
			}
		}
	}
}
