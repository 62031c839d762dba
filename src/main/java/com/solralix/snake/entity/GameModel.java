/*
 * Holds one contest's fields, filled from a JSON object by fillThis, with a list of SingModel
 * entries built from its sings array. The list and text getters return empty values instead of
 * null.
 */
package com.solralix.snake.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameModel implements Serializable{
	
	
	private static final long serialVersionUID = 6827543828035533720L;

	/**
	 * Values of the follow field.
	 */
	public static final int FOLLOWED = 1;
	public static final int UNFOLLOW = 0;
	
	public static final int GAME_UNSCHOOL = 200;
	public static final int GAME_CITY = 110;
	public static final int GAME_SCHOOL = 100;
	public static final int GAME_ALL = 10;
	public static final int GAME_CUSTOM = 3000;
	
	/**
	 * Starts empty, but fillThis replaces it with optString's result, which is an empty string
	 * when name is missing.
	 */
	private String gName = "";
	
	private long gameId;
	
	private int type;
	
	private long createTime;
	
	private int follow;
	
	private long hmid;
	
	private String intro;
	
	private int rank;
	
	/**
	 * Filled from the JSON key ruleId.
	 */
	private int ruidId;
	
	private String sponsor;
	
	/**
	 * Not read by fillThis; only setUsersHmid changes it.
	 */
	private ArrayList<Long> usersHmid = new ArrayList<>();
	
	private int join;
	
	private int recommend;
	
	/**
	 * Not read by fillThis; only its setter changes it.
	 */
	private int showGametype;
	
	private ArrayList<SingModel> singModels = new ArrayList<>();
	
	public int getRecommend() {
		return recommend;
	}

	public void setRecommend(int recommend) {
		this.recommend = recommend;
	}

	/**
	 * Recreates the list if a setter stored null, so callers never get null back.
	 */
	public ArrayList<Long> getUsersHmid() {
		if (usersHmid == null) {
			usersHmid = new ArrayList<>();
		}
		return usersHmid;
	}

	public void setUsersHmid(ArrayList<Long> usersHmid) {
		this.usersHmid = usersHmid;
	}

	public ArrayList<SingModel> getSingModel() {
		if (singModels == null) {
			singModels = new ArrayList<>();
		}
		return singModels;
	}

	public void setSingModel(ArrayList<SingModel> singModel) {
		this.singModels = singModel;
	}

	public int getShowGametype() {
		return showGametype;
	}

	public void setShowGametype(int showGametype) {
		this.showGametype = showGametype;
	}

	
	/**
	 * Missing keys become 0 or empty strings through optInt, optLong and optString. A null object
	 * leaves every field unchanged. Sings are appended to the existing list, so a second call on
	 * the same model adds them again.
	 */
	public void fillThis(JSONObject jsonObject) {
		if (jsonObject != null) {
			setgName(jsonObject.optString("name"));
			setGameId(jsonObject.optLong("id"));
			setType(jsonObject.optInt("type"));
			setCreateTime(jsonObject.optLong("createTime"));
			setFollow(jsonObject.optInt("follow"));
			setHmid(jsonObject.optLong("hmid"));
			setSponsor(jsonObject.optString("sponsor"));
			setIntro(jsonObject.optString("intro"));
			setRank(jsonObject.optInt("rank"));
			// The JSON key ruleId is stored in the ruidId field.
			setRuidId(jsonObject.optInt("ruleId"));
			setJoin(jsonObject.optInt("join"));
			setRecommend(jsonObject.optInt("recommend"));
			
			JSONArray singArray = jsonObject.optJSONArray("sings");
			if (singArray != null && singArray.length() > 0) {
				for (int i = 0; i < singArray.length(); i++) {
					SingModel sing = new SingModel();
					sing.fillThis(singArray.optJSONObject(i));
					singModels.add(sing);
				}
			}
			
		}
	}
	
	public String getgName() {
		return gName;
	}
	public void setgName(String gName) {
		this.gName = gName;
	}
	public long getGameId() {
		return gameId;
	}
	public void setGameId(long gameId) {
		this.gameId = gameId;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public int getFollow() {
		return follow;
	}
	public void setFollow(int follow) {
		this.follow = follow;
	}
	
	
	public long getHmid() {
		return hmid;
	}

	public void setHmid(long hmid) {
		this.hmid = hmid;
	}

	/**
	 * Returns an empty string instead of null and stores it in the field.
	 */
	public String getIntro() {
		if (intro == null) {
			intro = "";
		}
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getSponsor() {
		if (sponsor == null) {
			sponsor = "";
		}
		return sponsor;
	}

	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}

	public int getRuidId() {
		return ruidId;
	}

	public void setRuidId(int ruidId) {
		this.ruidId = ruidId;
	}

	public int getJoin() {
		return join;
	}

	public void setJoin(int join) {
		this.join = join;
	}
	
}
