/*
 * Holds one media item's metadata, either filled from server JSON or set locally, and gives its
 * path to the upload thread through the Uploadable interface. The static parsers walk a JSON
 * response and build one XFile or ImageFile per element. fillThis copies the top-level fields and
 * then passes any "mediaDetail" object to fillAtom, which adds one RPicture per format key into
 * mediaInfoHashMap. The picture lookups, getWidth and getHeight read from that map; getPictureSize
 * falls back to decoding the local file's bounds. Items sort newest first by timeStamp.
 */
package com.solralix.gd.entity;

import android.graphics.BitmapFactory;

import com.solralix.service.UploadFileThread;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class XFile implements Serializable,Comparable<XFile>,UploadFileThread.Uploadable{

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public long getSpDate() {
		return spDate;
	}

	public void setSpDate(long spDate) {
		this.spDate = spDate;
	}

	/**
	 * Lazily replaces a null name with "" and stores it, so later direct reads of the field also
	 * see "" rather than null.
	 */
	public String getName() {
		if(name==null){
			name="";
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getUploadState() {
		return uploadState;
	}

	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}

	protected static final long serialVersionUID = -694449461217061108L;
	public static final int FILETYPE_NORMAL=0;
	public static final int FILETYPE_FOLDER=100;
	public static final int FILETYPE_VIDEO=200;
	public static final int FILETYPE_VIDEO_FLV=202;
	public static final int FILETYPE_VIDEO_END=299;
	public static final int FILETYPE_IMAGE=300;
	public static final int FILETYPE_MUSIC=400;
	public static final int FILETYPE_IMAGE_VOICE=1300;
	public static final int FILETYPE_STICKER=11000;

	protected String title=null;
	protected String fullPath;
	protected long size;
	protected int localID;
	protected boolean selected;
	protected int type;
	protected String fileMD5;
	protected long timeStamp=0;
	
	protected String suffix;
	protected int progress;
	protected int orientation;

	protected String filename;
	protected boolean locked=false;
	protected int localThreadID;
	protected String latitude;
	protected String longitude;
    
	private int uploadState;
	private String name;
	
	private String mid;
	private boolean loaded = false;
	
	/**
	 * Keyed by format strings such as "300-0", "300-550" or "300-150". fillAtom adds entries
	 * without clearing the map, so a second fill keeps old keys and replaces only the matching
	 * ones.
	 */
	protected HashMap<String, RPicture> mediaInfoHashMap = new HashMap<String, RPicture>();
	private int id;
	
	
	private int likeCount=0;
	
	private int commentCount=0;
	
	private int mType;
	
	private int count;
	
	private int viewCount;
	
	private long spDate;
	
	private int read;
	
	
	private int times;
	
	private long sdDate;
	
	private String location;
	
	private int sid;
	
	private boolean like;
	
	private String domain;
	
	
	
	public String getDomain() {
		if(domain==null){
			domain="";
		}
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public boolean isLike() {
		return like;
	}

	public void setLike(boolean like) {
		this.like = like;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}
	

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	
	public long getSdDate() {
		return sdDate;
	}

	public void setSdDate(long sdDate) {
		this.sdDate = sdDate;
	}

	public String getLocation() {
		if(location==null){
			location="";
		}
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}  

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	} 

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	/**
	 * Unlike getName, returns "" for a null mid without storing it; getTitle works the same way.
	 */
	public String getMid() {
		return mid==null?"":mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * The range is inclusive on both ends, so FILETYPE_VIDEO_FLV (202) counts as video, and so
	 * would any code up to 299.
	 */
	public boolean isVideo(){
		return type>=FILETYPE_VIDEO&&type<=FILETYPE_VIDEO_END;
	}

	/**
	 * Goes through getSuffix, so a null suffix yields false rather than throwing. The match
	 * ignores case, so "GIF" also counts.
	 */
	public boolean isGif(){
		return getSuffix().equalsIgnoreCase("gif");
	}
	
	public void setTitle(String name) {
		title=name;
	}


	public String getTitle() {
		return title==null?"":title;
	}

	public void setLocalID(int localID) {
		this.localID = localID;
	}

	public int getLocalID() {
		return localID;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public String getFullPath() {
		// Same lazy null-to-empty replacement as getName.
		if(fullPath==null){
			fullPath="";
		}
		return fullPath;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getSize() {
		return size;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
	public void setFingerprint(String fileMD5){
		this.fileMD5 = fileMD5;
	}
	
	public String getFingerprint(){
		return fileMD5;
	}
	
	public String getSuffix() {
		if(suffix==null){
			suffix="";
		}
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
	
	public XFile() {
	}
	
	/**
	 * Requires a "300-550" entry: if it is absent, get returns null and getUrl throws
	 * NullPointerException. getPicUrl is the null-checking lookup.
	 */
	public String getMobliePic(){
		return getMediaInfoHashMap().get("300-550").getUrl();
	}
	/**
	 * Same precondition as getMobliePic, for the "300-150" entry.
	 */
	public String getBigPic(){
		return getMediaInfoHashMap().get("300-150").getUrl();
	}

	
	public String getNetFolderID() {
		return "-1";
	}

	public String getFileName() {
		return filename;
	}
	
	public void setFileName(String filename){
		this.filename = filename;
	}
	
	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public int getLocalThreadID() {
		return localThreadID;
	}

	public void setLocalThreadID(int localThreadID) {
		this.localThreadID = localThreadID;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	/**
	 * Returns "" when the map is null, the key is missing or the stored RPicture has a null URL.
	 * For example, getPicUrl("300-0") on an item parsed without "mediaDetail" gives "".
	 */
	public String getPicUrl(String PicType){
		return getMediaInfoHashMap()!=null&&getMediaInfoHashMap().get(PicType)!=null&&getMediaInfoHashMap().get(PicType).getUrl()!=null?getMediaInfoHashMap().get(PicType).getUrl():"";
	}
	
	/**
	 * Returns null for a null map or a missing key; getPictureSize relies on that null to choose
	 * the local-file fallback.
	 */
	public RPicture getRPicture(String PicType){
		return ((getMediaInfoHashMap()!=null)&&getMediaInfoHashMap().get(PicType)!=null)?getMediaInfoHashMap().get(PicType):null;
	}
	
	public int getWidth(){
		return getPictureSize(true);
	}
	public int getHeight(){
		return getPictureSize(false);
	}
	/** of the original "300-0" picture, else read from the local file */
	private int getPictureSize(boolean width){
		RPicture p = getRPicture("300-0");
		if (p != null)
			return width ? p.getWidth() : p.getHeight();
		// inJustDecodeBounds makes decodeFile read only the image header and fill
		// outWidth/outHeight without allocating pixels. If decoding fails, these outputs are -1.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fullPath, o);
		return width ? o.outWidth : o.outHeight;
	}
	
	
	
	public HashMap<String, RPicture> getMediaInfoHashMap() {
		return mediaInfoHashMap;
	}

	public void setMediaInfoHashMap(HashMap<String, RPicture> mediaInfoHashMap) {
		this.mediaInfoHashMap = mediaInfoHashMap;
	}

	
	
	
	/**
	 * Overwrites each listed field, using org.json defaults for missing keys: "" for strings and 0
	 * for numbers, so title, name, location and domain become "" rather than null. "mediaDetail"
	 * is applied afterwards, so its commentCount replaces the top-level one.
	 */
	public void fillThis(JSONObject json) {
		title = json.optString("title");
		id = json.optInt("id");
		count = json.optInt("count");
		sid =json.optInt("sid");
		commentCount = json.optInt("commentCount");
		mType = json.optInt("mtype");
		viewCount = json.optInt("viewCount");
		spDate = json.optLong("spDate");
		read = json.optInt("read");
		name = json.optString("name");
		times = json.optInt("times");
		location = json.optString("location");
		sdDate = json.optLong("sdDate");
		domain = json.optString("domain");
		JSONObject object = json.optJSONObject("mediaDetail");
		if (object != null) {
			fillAtom(object);
		}
	}

	
	
	/**
	 * Non-object values under "mtypeFormat" are skipped. Each object value becomes an RPicture
	 * stored under its key.
	 */
	public void fillAtom(JSONObject jsonObject) {
		setLikeCount(jsonObject.optInt("likeCount"));
		setCommentCount(jsonObject.optInt("commentCount"));
		setLikeCount(jsonObject.optInt("collectCount"));
		setMid(jsonObject.optString("mid"));
		setSuffix(jsonObject.optString("suffix"));
		JSONObject typesObject = jsonObject.optJSONObject("mtypeFormat");
		if (typesObject != null) {
			Iterator<String> keys = typesObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				JSONObject oneObject = typesObject.optJSONObject(key);
				if (oneObject != null) {
					RPicture one = new RPicture();
					one.fillThis(oneObject);
					mediaInfoHashMap.put(key, one);
				}
			}
		}
	}
	
	
	
	
	/**
	 * FILETYPE_IMAGE (300) produces an ImageFile and any other value produces a plain XFile;
	 * either way fillThis populates it. oneObject must not be null.
	 */
	public static XFile fileFromJson(JSONObject oneObject){
		XFile one = null;
		int type  = oneObject.optInt("mtypeFormat");
		if(type==FILETYPE_IMAGE){
			one = new ImageFile();
		}else{
			one = new XFile();
		}
		one.fillThis(oneObject);
		return one;
	}
	
	
	/**
	 * Builds an ImageFile per element but fills it only through fillAtom, so top-level fields such
	 * as title or id stay at their defaults. Each element must be a JSON object, since a null from
	 * optJSONObject makes fillAtom throw.
	 */
	public static ArrayList<XFile> fileFromJson(JSONArray oneArray){
		ArrayList<XFile> oneList = new ArrayList<XFile>();
		for (int i = 0; i < oneArray.length(); i++) {
			XFile one = new ImageFile();
			one.fillAtom(oneArray.optJSONObject(i));
			oneList.add(one);
		}
		return oneList;
	}
	
    /**
     * Returns an empty list for a null json or a missing "filelist". Otherwise it returns one
     * entry per element, in array order, built by fileFromJson.
     */
    public static ArrayList<XFile> getFromJSON(JSONObject json){
    	ArrayList<XFile> some = new ArrayList<XFile>();
    	if(json!=null){
    		JSONArray someArray = json.optJSONArray("filelist");
    		if(someArray!=null){
    			int length = someArray.length();
    			for(int i=0;i<length;i++){
        			JSONObject oneObject = someArray.optJSONObject(i);
        			XFile one = fileFromJson(oneObject);
        			some.add(one);
        		}
    		}    		
    	}
    	return some;
    }
    
    /**
     * Reads the array at "attachment" then "slms" and records the "total" found under "attachment"
     * on the returned list. A null json or a missing "attachment" gives an empty list with no
     * total set. Each element becomes a plain XFile whatever its type.
     */
    public static ArrayList<XFile> parseJSON(JSONObject json){
    	ArrayList<XFile> some = new ArrayList<XFile>();
    	if(json!=null){
    		json = json.optJSONObject("attachment");
    	}
    	if(json!=null){
    		some.setTotal(json.optInt("total"));
    		JSONArray jsonArray = json.optJSONArray("slms");
    		if(jsonArray!=null){
    			int len = jsonArray.length();
    			for(int i=0;i<len;i++){
    				JSONObject oneObject = jsonArray.optJSONObject(i);
    				XFile one = new XFile();
    				one.fillThis(oneObject);
    				some.add(one);
    			}
    		}
    	}
    	return some;
    }
    

	@Override
	public int compareTo(XFile another) {
		// Reverse order of timeStamp: with this=5 and another=3 it returns -1, so sorting puts the
		// larger (newer) stamp first. Equal stamps return 0.
		return timeStamp<another.timeStamp?1:(timeStamp>another.timeStamp?-1:0);
	}
	
	
	@Override
	public String toString() {
		return "XFile [title=" + title + ", fullPath=" + fullPath + ", size="
				+ size + ", localID=" + localID + ", selected=" + selected
				+ ", type=" + type + ", fileMD5=" + fileMD5 + ", timeStamp="
				+ timeStamp + ", suffix=" + suffix + ", progress=" + progress
				+ ", orientation=" + orientation + ", filename=" + filename
				+ ", locked=" + locked + ", localThreadID=" + localThreadID
				+ ", latitude=" + latitude + ", longitude=" + longitude
				+ ", uploadState=" + uploadState + ", name=" + name + ", mid="
				+ mid + ", loaded=" + loaded + ", mediaInfoHashMap="
				+ mediaInfoHashMap + ", id=" + id + ", sid=" + sid
				+ ", commentCount=" + commentCount + ", mType=" + mType
				+ ", count=" + count + ", viewCount=" + viewCount
				+ ", spDate=" + spDate + ", read=" + read + ", times=" + times
				+ ", sdDate=" + sdDate + ", location=" + location + "]";
	}

	/**
	 * Hands the upload thread the raw fullPath field, which is still null if it was never set and
	 * getFullPath was never called.
	 */
	@Override
	public String getFilePath() {
		return fullPath;
	}

	@Override
	public void onUploaded(int code, XFile info) {
		
	}
}
