/*
 * Models one score-earning task parsed from JSON: its points, a got value and a type code, with a
 * label chosen from the type. getScoreItems builds the list from a 'types' array and keeps only
 * the types it recognizes for display.
 */
package com.solralix.gd.data;

import com.solralix.gd.entity.ArrayList;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddScore implements Serializable{

	private static final long serialVersionUID = 6978827451406882653L;

	private int score,type,got;

	private String scoreIntro;
	
	public static final int PUBLISH_NEWS=30;
	
	public static final int PUBLISH_VOICE_NEWS=40;
	
	public static final int LOGIN_SCORE=160;
	
	public static final int UPDATE_HEADFACE_SCORE=170;
	
	public static final int UPDATE_INFO_SCORE=180;
	
	public static final int UPDATE_BG_SCORE=190;
	
	public static final int CREATE_ALBUMS=200;
	
	public static final int INSTALL_MILA = 210;
	
	public static final int START_MILA = 230;
	
	/**
	 * A missing or empty 'types' yields an empty list. PUBLISH_NEWS, PUBLISH_VOICE_NEWS and
	 * START_MILA, like any unknown code, are parsed and then dropped.
	 */
	public static ArrayList<AddScore> getScoreItems(JSONObject json){
		ArrayList<AddScore> items = new ArrayList<AddScore>();
		JSONArray jarray = json.optJSONArray("types");
		if (jarray==null||jarray.length()<=0) {
			return items;
		}
		for (int i = 0; i < jarray.length(); i++) {
			AddScore item = new AddScore();
			item.fillThis(jarray.optJSONObject(i));
			if (item.getType()==LOGIN_SCORE || item.getType()==UPDATE_HEADFACE_SCORE||item.getType()==UPDATE_INFO_SCORE||item.getType()==UPDATE_BG_SCORE||item.getType()==CREATE_ALBUMS || INSTALL_MILA == item.getType()) {
				items.add(item);
			}
		}
		return items;
	}
	
	public String getScoreIntro() {
		// Turns a null label into an empty string, so callers never get null.
		if (this.scoreIntro==null) {
			this.scoreIntro="";
		}
		return scoreIntro;
	}

	public void setScoreIntro(String scoreIntro) {
		this.scoreIntro = scoreIntro;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getGot() {
		return got;
	}

	public void setGot(int got) {
		this.got = got;
	}
	
	/**
	 * A missing field reads as 0, and type 0 matches no case, so the item gets the catch-all
	 * label. Setting the type later does not update the label.
	 */
	public void fillThis(JSONObject json){
		this.score=json.optInt("score");
		this.got = json.optInt("got");
		this.type=json.optInt("type");
		
		switch (getType()) {
		case LOGIN_SCORE:
			setScoreIntro("登录");
			break;
			
		case UPDATE_HEADFACE_SCORE:
			setScoreIntro("更新个人头像");
			break;
			
		case UPDATE_INFO_SCORE:
			setScoreIntro("更新个人资料");
			break;	
			
		case UPDATE_BG_SCORE:
			setScoreIntro("更新个人背景图");
			break;	
			
		case CREATE_ALBUMS:
			setScoreIntro("上传照片");
			break;	
		case INSTALL_MILA:
			setScoreIntro("下载安装米拉");
			break;
		default:
			setScoreIntro("其它");
			break;
		}
	}
}
