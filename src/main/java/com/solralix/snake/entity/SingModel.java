/*
 * Holds one sung recording and its counters, filled from a server JSON object by fillThis.
 * fillThis also builds the nested singer, the media record and two linked SingModel objects,
 * calling itself for the linked ones. The getters for name, feeling and singer replace a null
 * field with an empty value and store it, so callers never get null from them. Being Serializable,
 * an instance is written together with the non-transient objects it references: singer,
 * mediaEntity and the two linked sings.
 */
package com.solralix.snake.entity;

import com.solralix.gd.utils.dLog;

import java.io.Serializable;

import org.json.JSONObject;

public class SingModel implements Serializable{
	private static final long serialVersionUID = 7768109824553104847L;
	public static final String TAG="SingModel";
	
	private long id;
	private String name;
	private UserModel singer;
	private long songId;
	private long hmid;
	private String feeling;
	private long createTime;
	private int viewCount;
	private int shareCount;
	private int commentCount;
	private int winCount;
	private int recommendCount;
	
	/**
	 * Only fillThis or the setters set these links, and fillThis leaves them unchanged when the
	 * matching JSON key is absent, so a reused object keeps its old links.
	 */
	private SingModel lastChgSing,chgToSing;
	private MediaEntity mediaEntity;
	private int detRank;
	
	public MediaEntity getMediaEntity() {
		return mediaEntity;
	}
	public void setMediaEntity(MediaEntity mediaEntity) {
		this.mediaEntity = mediaEntity;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		// The empty string is stored back into the field, so later reads and serialization see ""
		// rather than null.
		if (name==null) {
			name="";
		}
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public UserModel getSinger() {
		// Creates and keeps an empty UserModel on first access when none was set, so a chained
		// call like getSinger().getNick() gives an empty nick instead of a NullPointerException.
		if (singer==null) {
			singer=new UserModel();
		}
		return singer;
	}
	public void setSinger(UserModel singer) {
		this.singer = singer;
	}
	
	public long getSongId() {
		return songId;
	}
	public void setSongId(long songId) {
		this.songId = songId;
	}
	public long getHmid() {
		return hmid;
	}
	public void setHmid(long hmid) {
		this.hmid = hmid;
	}
	public String getFeeling() {
		if (feeling==null) {
			feeling="";
		}
		return feeling;
	}
	public void setFeeling(String feeling) {
		this.feeling = feeling;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public int getViewCount() {
		return viewCount;
	}
	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}
	public int getShareCount() {
		return shareCount;
	}
	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public int getWinCount() {
		return winCount;
	}
	public void setWinCount(int winCount) {
		this.winCount = winCount;
	}
	public int getRecommendCount() {
		return recommendCount;
	}
	public void setRecommendCount(int recommendCount) {
		this.recommendCount = recommendCount;
	}
	
	public SingModel getLastChgSing() {
		return lastChgSing;
	}
	public void setLastChgSing(SingModel lastChgSing) {
		this.lastChgSing = lastChgSing;
	}
	public SingModel getChgToSing() {
		return chgToSing;
	}
	public void setChgToSing(SingModel chgToSing) {
		this.chgToSing = chgToSing;
	}
	public int getDetRank() {
		return detRank;
	}
	public void setDetRank(int detRank) {
		this.detRank = detRank;
	}
	public void fillThis(JSONObject json){
		// A null json only logs and leaves every field as it was, so an object filled earlier
		// keeps its old data.
		if (json==null) {
			dLog.d(TAG, "sing model json is null");
		}else{
			// Each scalar field is overwritten here, and a missing key resets it to 0 for numbers
			// or an empty string for text, following the org.json opt defaults.
			this.name=json.optString("name");
			this.id=json.optLong("id");
			this.createTime=json.optLong("createTime");
			this.winCount=json.optInt("winCount");
			this.commentCount=json.optInt("commentCount");
			this.hmid=json.optLong("hmid");
			this.shareCount=json.optInt("shareCount");
			this.songId=json.optLong("songId");
			this.viewCount=json.optInt("viewCount");
			// The singer is replaced on every fill; if "singer" is missing, UserModel.fillThis
			// receives null and the new user keeps its defaults, such as uid 0.
			this.singer=new UserModel();
			this.singer.fillThis(json.optJSONObject("singer"));
			this.feeling=json.optString("feeling");
			// The count is read from the JSON key "recommentCount", so changing the spelling here
			// changes which server field is read.
			this.recommendCount=json.optInt("recommentCount");
			this.detRank=json.optInt("detRank");
			
			// mediaEntity is always a fresh object and is filled only when a "record" object is
			// present, so after any non-null fill getMediaEntity does not return null.
			mediaEntity=new MediaEntity();
			JSONObject mediaObject=json.optJSONObject("record");
			if (mediaObject!=null) {
				mediaEntity.fillOne(mediaObject);
			}
			
			JSONObject lastChgObject=json.optJSONObject("lastChgSing");
			if (lastChgObject!=null) {
				// The recursion follows the JSON nesting: a linked sing that holds its own
				// lastChgSing builds one more SingModel for each nested level.
				lastChgSing=new SingModel();
				lastChgSing.fillThis(lastChgObject);
			}
			
			JSONObject chgToObject=json.optJSONObject("chgToSing");
			if (chgToObject!=null) {
				chgToSing=new SingModel();
				chgToSing.fillThis(chgToObject);
			}
		}
	}
}
