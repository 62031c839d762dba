/*
 * Models one post or schedule item with text, counters, its author, tags and attached photos,
 * videos, music, voice clips and referenced media. parseJSON takes a reply envelope, reads status,
 * then steps into "attachment" for the total and the "slms" array, and builds one StarPoint per
 * element through fillThis; parseSPJSON hands off to it. fillThis copies scalars, builds UserInfo
 * objects for the author, last supporters and last sender, and fills the media lists. Most list
 * getters create an empty list when the field is null, so readers get no null from them.
 */
package com.solralix.gd.entity;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StarPoint implements Serializable{
	private static final long serialVersionUID = -5584062475069497656L;
	
	/**
	 * Values for the type field read from "type"; a missing key gives 0, the TYPE_NEWS value.
	 */
	public static final int TYPE_NEWS	=	0;
	public static final int TYPE_DININGHALL = 2;
	
	private String id;

	private String sid;

	private String spDate;
	
	private String title;

	private String content;
	
	/**
	 * photos starts null, unlike the other lists, and is swapped for a new list on every fillThis
	 * call, while the other lists are appended to.
	 */
	private ArrayList<XFile> photos;
	
	private ArrayList<MediaEntity> musics = new ArrayList<MediaEntity>();
	
	private ArrayList<MediaEntity> videos = new ArrayList<MediaEntity>();

	private int read;
	
	private int mtype;
	
	private ArrayList<MediaEntity> myVoices = new ArrayList<MediaEntity>();
	
	private int commentCount;
	
	private int viewCount;
	
	private int downCount;
	
	private int upCount;
	
	private String location;
	
	private long sdDate;
	
	private int count;
	
	private UserInfo user;
	
	private String[] tags;
	
	private ArrayList<RefMedia> refVideos = new ArrayList<RefMedia>();
	private ArrayList<RefMedia> refMusics = new ArrayList<RefMedia>();
	
	private String origin;
	
	private int type;
	
	private int top; // 0不加精 大于0的按照大小排序
	
	
	private int best;
	
	private int ftagid, showType, starTripType, supporterCount, lastSupportCount, receiveGiftCount;
	private String starTripTag;
	private ArrayList<UserInfo> lastSupportUsers = new ArrayList<UserInfo>();
	private UserInfo lastSender;
	/**
	 * Transient, so it is not written when the object is serialized and comes back null after
	 * deserialization, even if the reply had gifts.
	 */
	private transient Props lastGifts;
	
	public int getFtagid() {
		return ftagid;
	}

	public int getShowType() {
		return showType;
	}

	public int getStarTripType() {
		return starTripType;
	}

	public String getStarTripTag() {
		return starTripTag;
	}

	public int getSupporterCount() {
		return supporterCount;
	}

	public void setSupporterCount(int supporterCount) {
		this.supporterCount = supporterCount;
	}

	public int getLastSupportCount() {
		return lastSupportCount;
	}

	public ArrayList<UserInfo> getLastSupportUsers() {
		return lastSupportUsers;
	}

	public int getReceiveGiftCount() {
		return receiveGiftCount;
	}

	public UserInfo getLastSender() {
		return lastSender;
	}

	public Props getLastGifts() {
		return lastGifts;
	}

	/** the videos, then the photos, as the content pages list them */
	public static ArrayList<XFile> getAllPictures(StarPoint sp) {
		ArrayList<XFile> all = new ArrayList<XFile>();
		// MediaEntity items go into an XFile list, so videos keep the mType set in fillThis to
		// tell them from photos, which carry FILETYPE_IMAGE; the lazy getters make a fresh
		// StarPoint give an empty result.
		all.addAll(sp.getVideos());
		all.addAll(sp.getPhotos());
		return all;
	}

	/** the star's schedule items; same reply shape as parseJSON */
	public static List<StarPoint> parseSPJSON(JSONObject json) {
		return parseJSON(json);
	}
	
	
	public int getBest() {
		return best;
	}

	public void setBest(int best) {
		this.best = best;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getTop() {
		return top;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	
	public ArrayList<RefMedia> getRefVideos() {
		if (refVideos==null) {
			refVideos = new ArrayList<RefMedia>();
		}
		return refVideos;
	}

	public void setRefVideos(ArrayList<RefMedia> refVideos) {
		this.refVideos = refVideos;
	}

	public ArrayList<RefMedia> getRefMusics() {
		if (refMusics == null) {
			refMusics = new ArrayList<RefMedia>();
		}
		return refMusics;
	}

	public void setRefMusics(ArrayList<RefMedia> refMusics) {
		this.refMusics = refMusics;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getOrigin() {
		if (origin==null) {
			origin = "";
		}
		return origin;
	}

	public String[] getTags() {
		return tags;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public UserInfo getUser() {
		// Creates and stores an empty UserInfo when no author was parsed, so callers can read its
		// fields without a null check, but they then cannot tell a missing author from an empty
		// one.
		if (user==null) {
			user = new UserInfo();
		}
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public String getLocation() {
		if (location==null) {
			location = "";
		}
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getMtype() {
		return mtype;
	}

	public void setMtype(int mtype) {
		this.mtype = mtype;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public long getSdDate() {
		return sdDate;
	}

	public void setSdDate(long sdDate) {
		this.sdDate = sdDate;
	}
	

	
	public ArrayList<MediaEntity> getMyVoices() {
		if(myVoices==null){
			myVoices = new ArrayList<MediaEntity>();
		}
		return myVoices;
	}

	public void setMyVoices(ArrayList<MediaEntity> myVoices) {
		this.myVoices = myVoices;
	}

	public int getDownCount() {
		return downCount;
	}

	public void setDownCount(int downCount) {
		this.downCount = downCount;
	}

	public int getUpCount() {
		return upCount;
	}

	public void setUpCount(int upCount) {
		this.upCount = upCount;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}
	
	public String getId() {
		if(id==null){
			id = "";
		}
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getContent() {
		if(content==null){
			content = "";
		}
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public String getSid() {
		if(sid==null){
			sid = "";
		}
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
	
	public String getTitle() {
		if(title==null){
			title = "";
		}
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSpDate() {
		return spDate;
	}

	public void setSpDate(String spDate) {
		this.spDate = spDate;
	}

	public ArrayList<XFile> getPhotos() {
		if (photos==null) {
			photos = new ArrayList<XFile>();
		}
		return photos;
	}

	public void setPhotos(ArrayList<XFile> photos) {
		this.photos = photos;
	}

	public ArrayList<MediaEntity> getMusics() {
		if (musics == null) {
			musics = new ArrayList<MediaEntity>();
		}
		return musics;
	}

	public void setMusics(ArrayList<MediaEntity> musics) {
		this.musics = musics;
	}

	public ArrayList<MediaEntity> getVideos() {
		if (videos == null) {
			videos = new ArrayList<MediaEntity>();
		}
		return videos;
	}

	public void setVideos(ArrayList<MediaEntity> videos) {
		this.videos = videos;
	}

	/**
	 * Fills this item from one element of the "slms" array. Numeric ids are read with optInt and
	 * turned into strings, so a missing "id" or "sid" becomes "0", not ""; spDate likewise becomes
	 * "0" from optLong. Call once per new instance: lastSupportUsers and most media lists are
	 * appended to.
	 */
	public void fillThis(JSONObject jsonObject){
		setTitle(jsonObject.optString("title"));
		setContent(jsonObject.optString("content"));
		setSid(""+jsonObject.optInt("sid"));
		setId(""+jsonObject.optInt("id"));
		setUpCount(jsonObject.optInt("upCount"));
		setDownCount(jsonObject.optInt("downCount"));
		setSpDate(""+jsonObject.optLong("spDate"));
		setViewCount(jsonObject.optInt("viewCount"));
		setLocation(jsonObject.optString("location"));
		setCommentCount(jsonObject.optInt("commentCount"));
		setMtype(jsonObject.optInt("mtype"));
		setRead(jsonObject.optInt("read"));
		setSdDate(jsonObject.optLong("sdDate"));
		setCount(jsonObject.optInt("count"));
		setOrigin(jsonObject.optString("origin"));
		setType(jsonObject.optInt("type"));
		setTop(jsonObject.optInt("top"));
		setBest(jsonObject.optInt("best"));
		ftagid = jsonObject.optInt("ftagid");
		showType = jsonObject.optInt("showType");
		starTripType = jsonObject.optInt("starTripType");
		starTripTag = jsonObject.optString("starTripTag");
		supporterCount = jsonObject.optInt("supporterCount");
		lastSupportCount = jsonObject.optInt("lastSupportCount");
		receiveGiftCount = jsonObject.optInt("receiveGiftCount");
		// Entries from Follows.users for the "lastSupportUsers" key are added after any the list
		// already holds.
		lastSupportUsers.addAll(Follows.users(jsonObject, "lastSupportUsers"));
		// lastSender and lastGifts are only replaced when their objects are present; otherwise the
		// earlier value, null on a new instance, stays.
		if (jsonObject.optJSONObject("lastSender") != null) {
			lastSender = new UserInfo();
			lastSender.fillThis(jsonObject.optJSONObject("lastSender"));
		}
		if (jsonObject.optJSONObject("lastGifts") != null)
			lastGifts = Props.fromJson(jsonObject.optJSONObject("lastGifts"));
		
		// A missing "tags" array gives an empty array, never null, so getTags returns null only
		// before fillThis runs or after setTags(null). Example: ["a","b"] gives a length-2 array.
		JSONArray tagsArray = jsonObject.optJSONArray("tags");
		if (tagsArray!=null) {
			tags = new String[tagsArray.length()];
			for (int i = 0; i < tagsArray.length(); i++) {
				tags[i] = tagsArray.optString(i);
			}
		}else {
			tags = new String[0];
		}
		
		// Replaced rather than appended, so repeated calls keep only the latest photos.
		photos = new ArrayList<XFile>();
		JSONArray ja = jsonObject.optJSONArray("photos");
		int length = ja.length();
		for (int i = 0; i < length; i++) {
			JSONObject obj = ja.optJSONObject(i);
			XFile xFile = new XFile();
			xFile.fillAtom(obj);
			// Each photo is marked FILETYPE_IMAGE after fillAtom, which tells it apart from the
			// video entries that getAllPictures mixes in.
			xFile.setmType(XFile.FILETYPE_IMAGE);
			photos.add(xFile);
		}
		
		JSONArray vjson = jsonObject.optJSONArray("videos");
		if (vjson.length() > 0) {
			for (int i = 0; i < vjson.length(); i++) {
				JSONObject vobject = vjson.optJSONObject(i);
				MediaEntity media = new MediaEntity();
				media.fillOne(vobject);
				// Video and music entries share MediaEntity and differ only by the mType set here.
				media.setmType(XFile.FILETYPE_VIDEO);
				videos.add(media);
			}
		}
		
		JSONArray mjson = jsonObject.optJSONArray("musics");
		if (mjson.length() > 0) {
			for (int i = 0; i < mjson.length(); i++) {
				JSONObject mobject = mjson.optJSONObject(i);
				MediaEntity media = new MediaEntity();
				media.fillOne(mobject);
				media.setmType(XFile.FILETYPE_MUSIC);
				musics.add(media);
			}
		}
		
		JSONArray myVjson = jsonObject.optJSONArray("myVoices");
		if (myVjson.length() > 0) {
			for (int i = 0; i < myVjson.length(); i++) {
				JSONObject mobject = myVjson.optJSONObject(i);
				MediaEntity media = new MediaEntity();
				media.fillOne(mobject);
				// Voice clips get the music file type, the same as musics.
				media.setmType(XFile.FILETYPE_MUSIC);
				myVoices.add(media);
			}
		}
		
		// user is replaced only when the reply has a user object; otherwise getUser later supplies
		// an empty one.
		JSONObject userObj = jsonObject.optJSONObject("user");
		if (userObj!=null) {
			user = new UserInfo();
			user.fillThis(userObj);
		}
		
		JSONArray refVjson = jsonObject.optJSONArray("refVideos");
		// Referenced media arrays are optional here; absent or empty keys leave refVideos and
		// refMusics untouched.
		if (refVjson!=null && refVjson.length()>0) {
			for (int i = 0; i < refVjson.length(); i++) {
				JSONObject mobject = refVjson.optJSONObject(i);
				RefMedia media = new RefMedia();
				media.fillOne(mobject);
				refVideos.add(media);
			}
		}
		
		JSONArray refMjson = jsonObject.optJSONArray("refMusics");
		if (refMjson!=null && refMjson.length()>0) {
			for (int i = 0; i < refMjson.length(); i++) {
				JSONObject mobject = refMjson.optJSONObject(i);
				RefMedia media = new RefMedia();
				media.fillOne(mobject);
				refMusics.add(media);
			}
		}
	}
	
	
	/**
	 * Walks the envelope in two steps: status comes from the top object, total and items from its
	 * "attachment". Example: {"status":1,"attachment":{"total":12,"slms":[a,b]}} gives status 1,
	 * total 12 and two items, even though total says 12. A null input or a missing attachment
	 * returns an empty list; in the latter case only the status is set.
	 */
	public static StarPointList parseJSON(JSONObject json){
		StarPointList some = new StarPointList();
		if (json != null) {
			some.setStatus(json.optInt("status"));
			json = json.optJSONObject("attachment");
		}
		if (json != null) {
			some.setTotal(json.optInt("total"));
			JSONArray ja = json.optJSONArray("slms");
			if (ja != null) {
				int len = ja.length();
				JSONObject jo;
				StarPoint sp;
				for (int i = 0; i < len; i++) {
					jo = ja.optJSONObject(i);
					sp = new StarPoint();
					sp.fillThis(jo);
					some.add(sp);
				}
			}
		}
		return some;
	}

	@Override
	public String toString() {
		// Uses the fields directly, so unset strings print as null, and tags go through
		// Arrays.toString for readable output; the star-trip, support and gift fields are left
		// out.
		return "StarPoint [id=" + id + ", sid=" + sid + ", spDate=" + spDate
				+ ", title=" + title + ", content=" + content + ", photos="
				+ photos + ", musics=" + musics + ", videos=" + videos
				+ ", read=" + read + ", mtype=" + mtype + ", myVoices="
				+ myVoices + ", commentCount=" + commentCount + ", viewCount="
				+ viewCount + ", downCount=" + downCount + ", upCount="
				+ upCount + ", location=" + location + ", sdDate=" + sdDate
				+ ", count=" + count + ", user=" + user + ", tags="
				+ Arrays.toString(tags) + ", refVideos=" + refVideos
				+ ", refMusics=" + refMusics + ", origin=" + origin + "]";
	}
	
}
