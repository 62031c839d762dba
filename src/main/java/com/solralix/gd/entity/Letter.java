/*
 * Represents one chat message parsed from JSON, with its payload stored by content type. fillList
 * builds one Letter per array element through fillOne. fillOne reads the common fields, then fills
 * content, mediaEntity, photoFile or item depending on ctype. Object fields start as empty
 * instances and their getters recreate them if set to null, so callers can read them without null
 * checks.
 */
package com.solralix.gd.entity;

import com.solralix.gd.emoji.MotionItem;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Letter implements Serializable {

	private static final long serialVersionUID = 123798712389L;
	
	
	/**
	 * Content type codes read from the ctype key. fillOne parses content only for text, audio,
	 * image and sticker, so a video letter keeps its default mediaEntity.
	 */
	public static final int CTYPE_TEXT = 0;
	
	public static final int CTYPE_IMAGE = 300;
	
	public static final int CTYPE_AUDIO = 400;

	public static final int CTYPE_VIDEO = 200;
	
	public static final int CTYPE_STICKER = 11000;

	private int id;

	private String content = "";
	
	private String time;

	private int status;

	private int ctype;

	private int me;

	private int watchTime;
	
	/**
	 * Not read from JSON; it starts false and changes only through setIsplayed.
	 */
	private boolean isplayed = false;
	
	/**
	 * Starts true and is not touched by fillOne.
	 */
	private boolean uploaded = true;
	
	private MediaEntity mediaEntity = new MediaEntity();
	
	private XFile photoFile = new XFile();
	
	private MotionItem item = new MotionItem();

	public boolean isIsplayed() {
		return isplayed;
	}

	
	public void setIsplayed(boolean isplayed) {
		this.isplayed = isplayed;
	}

	public MediaEntity getMediaEntity() {
		
		if (mediaEntity==null) {
			mediaEntity = new MediaEntity();
		}
		return mediaEntity;
	}

	public void setMediaEntity(MediaEntity mediaEntity) {
		this.mediaEntity = mediaEntity;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		if (content == null) {
			content = "";
		}
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		if (time== null) {
			time = "";
		}
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCtype() {
		return ctype;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	public int getMe() {
		return me;
	}

	public void setMe(int me) {
		this.me = me;
	}

	public int getWatchTime() {
		return watchTime;
	}

	public void setWatchTime(int watchTime) {
		this.watchTime = watchTime;
	}


	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}


	public boolean isUploaded() {
		return uploaded;
	}


	public void setPhotoFile(XFile photoFile) {
		this.photoFile = photoFile;
	}


	public XFile getPhotoFile() {
		if(photoFile == null){
			photoFile = new XFile();
		}
		return photoFile;
	}


	public void setItem(MotionItem item) {
		this.item = item;
	}


	public MotionItem getItem() {
		if(null==item){
			item =new MotionItem();
		}
		return item;
	}


	/**
	 * Keeps array order and builds a fresh Letter per element; an empty array returns an empty
	 * list.
	 */
	public static ArrayList<Letter> fillList(JSONArray jsonArray){
		ArrayList<Letter> letters = new ArrayList<Letter>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			Letter letter = new Letter();
			letter.fillOne(jsonObject);
			letters.add(letter);
		}
		return letters;
	}
	
	/**
	 * Keys missing from the JSON take org.json defaults. For example, a missing ctype reads as 0,
	 * which is CTYPE_TEXT, so content is then read as a string.
	 */
	public void fillOne(JSONObject jsonObject){
		this.setId(jsonObject.optInt("id"));
		this.setTime(jsonObject.optString("createTime"));
		this.setStatus(jsonObject.optInt("status"));
		this.setCtype(jsonObject.optInt("ctype"));
		if (this.getCtype() == Letter.CTYPE_TEXT) {
			this.setContent(jsonObject.optString("content"));
		}else if (this.getCtype() == Letter.CTYPE_AUDIO) {
			// Audio fills the existing mediaEntity in place rather than replacing it. The image
			// and sticker branches instead install new objects.
			if (jsonObject.optJSONObject("content") != null) {
				this.mediaEntity.fillOne(jsonObject.optJSONObject("content"));
			}
		}else if(this.getCtype() == Letter.CTYPE_IMAGE){
			if (jsonObject.optJSONObject("content") != null) {
				XFile file = new XFile();
				file.fillAtom(jsonObject.optJSONObject("content"));
				file.setmType(Letter.CTYPE_IMAGE);
				setPhotoFile(file);
			}
		}else if (getCtype() == Letter.CTYPE_STICKER) {
			if (jsonObject.optJSONObject("content") != null) {
				MotionItem item = new MotionItem();
				item.fillOne(jsonObject.optJSONObject("content"));
				this.setItem(item);
			}
		}
		this.setMe(jsonObject.optInt("me"));
		this.setWatchTime(jsonObject.optInt("watchTime"));
	}
	
	
	@Override
	public String toString() {
		return "Letter [id=" + id + ", content=" + content + ", time=" + time
				+ ", status=" + status + ", ctype=" + ctype + ", me=" + me
				+ ", watchTime=" + watchTime + ", isplayed=" + isplayed
				+ ", uploaded=" + uploaded + ", mediaEntity=" + mediaEntity
				+ ", photoFile=" + photoFile + "]";
	}
	
	
}
