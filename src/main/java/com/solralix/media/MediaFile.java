/*
 * Holds one media item's metadata (network id, type code, names, size, dimensions, counts, local
 * paths and per-item rights flags) and builds such items from a JSON response. getFromJSON walks
 * the "filelist" array. fileFromJson picks VideoFile or MediaFile by the "type" code and then lets
 * fillThis copy the known keys through the setters. setPermission turns a rights code into the
 * editable, shareable, commentable, downloadable, deleteable and printable flags, and it reads the
 * current type, so setType should come first. compareTo orders items newest timestamp first.
 */
package com.solralix.media;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaFile implements Serializable,Comparable<MediaFile> {
	/**
	 * Kept fixed so serialized instances stay readable as long as the field layout stays
	 * compatible.
	 */
	protected static final long serialVersionUID = -694449461217061108L;
	protected String name = null;
	protected String fullPath;
	protected long size;
	protected int localID;
	protected int localFolderID;
	protected String localPath = "";
	protected String netID;
	protected String netFolderID;
	protected boolean selected;
	protected int type;
	/**
	 * Read and written only through setFingerprint and getFingerprint, not under its own name.
	 */
	protected String fileMD5;
	protected int downloadState;
	/**
	 * Sole sort key used by compareTo.
	 */
	protected long timeStamp = 0;
	protected String mimeType;
	protected String intro = "";
	protected String address;
	protected int picorder;
	protected String fileName;
	protected String suffix;
	protected String shareid;

	//0:我的图片，主人自己可以编辑，删除等操作  
	//11:在图书馆访问所下载的图片或视频，不可编辑和分享  
	//1:图片来自二代展示馆中的共享，不可编辑不可删除  
	//2:图片来自二代展示馆中的共享，不可编辑、分享、下载和删除  
	//3:图片来自二代展示馆中的共享，访问过一次后就不能再删除了，不可分享和编辑  
	public static final int RIGHT_MYSPACE = 0;
	/**
	 * These codes, together with 11, 12 and 13 below, are the values setPermission branches on.
	 */
	public static final int RIGHT_SHARE_FULL = 1;
	public static final int RIGHT_SHARE_READONLY = 2;
	public static final int RIGHT_SHARE_READONCE = 3;
	
	protected int commentcount;
	protected int sharecount;
	
	protected int progress;
	
	//Size
	protected int width;
	protected int height;
	
	protected String mobliePic;
	protected String bigPic;
	
	protected String source;

	// 文件夹，独立 media document 表id
	public static final int FILETYPE_FOLDER = 100;

	// 视频文件，独立 media document 表id
	public static final int FILETYPE_VIDEO = 200;
	/**
	 * FILETYPE_VIDEO through FILETYPE_VIDEO_END, both inclusive, is the range isVideo tests, so
	 * FILETYPE_VIDEO_FLV (202) counts as video.
	 */
	public static final int FILETYPE_VIDEO_END = 299;
	public static final int FILETYPE_VIDEO_FLV = 202;

	// 普通图片文件，独立 media document 表id
	public static final int FILETYPE_IMAGE = 300;
	
	
	public static final int STORAGE_LOCAL = 0;
	public static final int STORAGE_DOWNLOAD = 1;
	public static final int STORAGE_WEB = 2;
	
	/**
	 * By default every action except printing is allowed. setPermission only ever clears these
	 * flags and only ever sets printable, so a later call cannot restore a cleared flag.
	 */
	protected boolean printable=false;
	protected boolean editable = true;
	protected boolean commentable = true;
	protected boolean shareable = true;
	protected boolean downloadable = true;
	protected boolean deleteable = true;
	//图书馆下载列表。
	public static final int RIGHT_DOWNLOADED = 11;
	public static final int RIGHT_MSG = 12;
	public static final int RIGHT_MY_SHARE = 10;
	//和我分享选择打印一期
	public static final int RIGHT_SELECT_PRINT = 13;

	/**
	 * Stored as given. Values with no branch in setPermission, such as RIGHT_MYSPACE or
	 * RIGHT_MY_SHARE, leave the flags untouched.
	 */
	protected int permission = 0;
	
	public String getShareid() {
		return shareid;
	}
	public void setShareid(String shareid) {
		this.shareid = shareid;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getCommentcount() {
		return commentcount;
	}
	public void setCommentcount(int commentcount) {
		this.commentcount = commentcount;
	}
	public int getSharecount() {
		return sharecount;
	}
	public void setSharecount(int sharecount) {
		this.sharecount = sharecount;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public int getPicorder() {
		return picorder;
	}
	public void setPicorder(int picorder) {
		this.picorder = picorder;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	/**
	 * Example: type 202 gives true, 300 gives false, and 299 is still true because the upper bound
	 * is inclusive.
	 */
	public boolean isVideo() {
		return type >= FILETYPE_VIDEO && type <= FILETYPE_VIDEO_END;
	}

	public boolean isGif(){
		return getSuffix().equalsIgnoreCase("gif");
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setLocalID(int localID) {
		this.localID = localID;
	}

	public int getLocalID() {
		return this.localID;
	}

	public void setNetID(String netID) {
		this.netID = netID;
	}

	public String getNetID() {
		return this.netID;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public String getFullPath() {
		return this.fullPath;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getSize() {
		return this.size;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelected() {
		return this.selected;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return this.type;
	}

	public void setFingerprint(String fingerprint) {
		this.fileMD5 = fingerprint;
	}

	public String getFingerprint() {
		return this.fileMD5;
	}

	/**
	 * org.json's opt getters return "" for a missing string key and 0 for a missing number, so
	 * absent fields become empty or zero rather than null. Permission, folder ids and local paths
	 * are not read here, so the rights flags keep their defaults until setPermission is called.
	 */
	protected void fillThis(JSONObject json) {
		setNetID(json.optString("id"));
		setType(json.optInt("type"));
		setSuffix(json.optString("suffix"));
		setName(json.optString("name"));
		setTimeStamp(json.optLong("timestamp"));
		setSize(json.optLong("size"));
		setIntro(json.optString("intro"));
		setPicorder(json.optInt("picorder"));
		setFileName(json.optString("filename"));
		setCommentcount(json.optInt("commentnum"));
		setSharecount(json.optInt("sharenum"));
		setWidth(json.optInt("width"));
		setHeight(json.optInt("height"));
		setMobliePic(json.optString("mobilepic"));
		setBigPic(json.optString("bigpic"));
		setSource(json.optString("source"));
	}

	/**
	 * Only a type of exactly 200 yields a VideoFile. Other codes in the video range, such as 202,
	 * produce a plain MediaFile even though isVideo returns true. A missing "type" reads as 0 and
	 * also gives MediaFile.
	 */
	public static MediaFile fileFromJson(JSONObject oneObject) {
		MediaFile one = null;
		int type = oneObject.optInt("type");
		if (type == FILETYPE_VIDEO) {
			one = new VideoFile();
		} else {
			one = new MediaFile();
		}
		// Dispatches to the fillThis of whichever class was instantiated above.
		one.fillThis(oneObject);
		return one;
	}

	/**
	 * Never returns null: a null object or an absent "filelist" array yields an empty list.
	 * Otherwise items keep the array's order.
	 */
	public static ArrayList<MediaFile> getFromJSON(JSONObject json) {
		ArrayList<MediaFile> files = new ArrayList<MediaFile>();
		if (json != null) {
			JSONArray fileArray = json.optJSONArray("filelist");

			if (fileArray != null) {
				int length = fileArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject oneObject = fileArray.optJSONObject(i);
					MediaFile file = fileFromJson(oneObject);
					files.add(file);
				}
			}
		}

		return files;
	}

	public void setNetFolderID(String folderID) {
		this.netFolderID = folderID;
	}

	public String getNetFolderID() {
		return this.netFolderID;
	}
	@Override
	public int compareTo(MediaFile another) {
		if (this.timeStamp > another.timeStamp) {
			return -1;
		} else if (this.timeStamp < another.timeStamp) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Each branch switches off the actions that code forbids. RIGHT_SHARE_READONCE,
	 * RIGHT_DOWNLOADED and RIGHT_SELECT_PRINT clear all five flags. RIGHT_SHARE_READONLY clears
	 * all but commentable. RIGHT_SHARE_FULL clears only editing and deleting. RIGHT_MSG clears
	 * downloading and deleting.
	 */
	public void setPermission(int permission) {
		this.permission = permission;
		if(permission == RIGHT_SHARE_READONLY )
		{
			setEditable(false);
			setShareable(false);
			setDownloadable(false);
			setDeleteable(false);
		}else if(permission == RIGHT_SHARE_FULL)
		{
			setEditable(false);
			setDeleteable(false);
		}else if(permission == RIGHT_SHARE_READONCE)
		{
			setEditable(false);
			setShareable(false);
			setCommentable(false);
			setDownloadable(false);
			setDeleteable(false);
		}else if(permission == RIGHT_MSG)
		{
			setDownloadable(false);
			setDeleteable(false);
		}else if(permission == RIGHT_DOWNLOADED)
		{
			setEditable(false);
			setShareable(false);
			setCommentable(false);
			setDownloadable(false);
			setDeleteable(false);
		}else if(permission == RIGHT_SELECT_PRINT){
			setEditable(false);
			setShareable(false);
			setCommentable(false);
			setDownloadable(false);
			setDeleteable(false);
			//选择打印的文章只能是图片不能是视频
			if(type == FILETYPE_IMAGE){
				setPrintable(true);
			}
		}
		
	}
	public int getPermission() {
		return permission;
	}
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	public boolean isEditable() {
		return editable;
	}
	public void setCommentable(boolean commentable) {
		this.commentable = commentable;
	}
	public boolean isCommentable() {
		return commentable;
	}
	public void setShareable(boolean shareable) {
		this.shareable = shareable;
	}
	public boolean isShareable() {
		return shareable;
	}
	public void setDownloadable(boolean downloadable) {
		this.downloadable = downloadable;
	}
	public boolean isDownloadable() {
		return downloadable;
	}

	
	
	
	@Override
	public String toString() {
		return "MediaFile [name=" + name + ", fullPath=" + fullPath + ", size="
				+ size + ", localID=" + localID + ", localFolderID="
				+ localFolderID + ", localPath=" + localPath + ", netID="
				+ netID + ", netFolderID=" + netFolderID + ", selected="
				+ selected + ", type=" + type + ", fileMD5=" + fileMD5
				+ ", downloadState=" + downloadState + ", timeStamp="
				+ timeStamp + ", mimeType=" + mimeType + ", intro=" + intro
				+ ", address=" + address + ", picorder=" + picorder
				+ ", fileName=" + fileName + ", suffix=" + suffix
				+ ", permission=" + permission + ", editable=" + editable
				+ ", commentable=" + commentable + ", shareable=" + shareable
				+ ", downloadable=" + downloadable + ", deleteable="
				+ deleteable + ", commentcount=" + commentcount
				+ ", sharecount=" + sharecount + ", progress=" + progress
				+ ", width=" + width + ", height=" + height + ", mobliePic="
				+ mobliePic + ", bigPic=" + bigPic + ", source=" + source
				+ ", shareid=" + shareid + "]";
	}
	public String getSuffix() {
		return suffix;
	}
	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}
	public int getDownloadState() {
		return downloadState;
	}
	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public int getLocalFolderID() {
		return localFolderID;
	}
	public void setLocalFolderID(int localFolderID) {
		this.localFolderID = localFolderID;
	}
	public String getLocalPath() {
		return localPath;
	}
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	public String getMobliePic() {
		return mobliePic;
	}
	public void setMobliePic(String mobliePic) {
		this.mobliePic = mobliePic;
	}
	public String getBigPic() {
		return bigPic;
	}
	public void setBigPic(String bigPic) {
		this.bigPic = bigPic;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public boolean isDeleteable() {
		return deleteable;
	}
	public void setDeleteable(boolean deleteable) {
		this.deleteable = deleteable;
	}
	protected String netPath;
	public String getNetPath() {
		return netPath;
	}
	public void setNetPath(String netPath) {
		this.netPath = netPath;
	}
	public boolean isPrintable() {
		return printable;
	}
	public void setPrintable(boolean printable) {
		this.printable = printable;
	}
	
}
