/*
 * Models one comment and turns JSON replies into comments. The three static readers take the
 * attachment object of a reply, record its total on the result and pass each element of a comments
 * array to oneFromJSON. That method copies the scalar fields, the author, the reply target when
 * the reply flag is set, and an audio or sticker payload chosen by ctype. fromJSON_new also reads
 * a hots array into a separate list, and fromMeJSON adds a title or photo from an extend object
 * keyed by cid. The boolean fields are changed only through their setters; no reader touches them.
 */
package com.solralix.gd.entity;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.emoji.MotionItem;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Comment implements Serializable {
	public static final long serialVersionUID = -5463560345580284049L;
	/**
	 * Values of type; fromMeJSON attaches a title for TYPE_NEWS and a photo for TYPE_MEDIA.
	 */
	public static final int TYPE_MEDIA = 0;
	public static final int TYPE_NEWS = 2;

	public static final int TYPE_SNAPSING = 149;

	/**
	 * Values of ctype; when reading aContent, oneFromJSON acts only on CTYPE_AUDIO and
	 * CTYPE_STICKER.
	 */
	public static final int CTYPE_TEXT = 0;
	public static final int CTYPE_VIDEO = 200;
	public static final int CTYPE_IMAGE = 300;
	public static final int CTYPE_AUDIO = 400;
	public static final int CTYPE_FLOWER = 9999;
	public static final int CTYPE_DIANPING = 10000;
	public static final int CTYPE_JIAJING = 10001;
	public static final int CTYPE_ZHIDING = 10002;
	public static final int CTYPE_STICKER = 11000;
	public static final int CTYPE_BARRAGE = 12000;

	public String cid;
	public String mid;
	public UserInfo user = new UserInfo();
	public UserInfo toUser;
	public int type;
	public String content;
	/**
	 * Defaults to the creation time in milliseconds as a string; oneFromJSON overwrites it with
	 * the time key, which is an empty string when that key is missing.
	 */
	public String time = String.valueOf(System.currentTimeMillis());
	public String extend;
	private String toContent;
	private String url;
	private MediaEntity aContent;
	private MediaEntity toAContent;
	private int ctype;
	private boolean isSDcard = false;
	private boolean selected = false;
	private boolean isupload = true;
	private boolean isplayed = false;
	private String commentTitle;
	private XFile photoFile;

	public int upCount;//赞数量
	public int score;
	private MotionItem item;// 贴图（当ctype == CTYPE_STICKER时有用）

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getCommentTitle() {
		return commentTitle;
	}

	public void setCommentTitle(String commentTitle) {
		this.commentTitle = commentTitle;
	}

	public boolean isIsupload() {
		return isupload;
	}

	public boolean isIsplayed() {
		return isplayed;
	}

	public void setIsplayed(boolean isplayed) {
		this.isplayed = isplayed;
	}

	public void setIsupload(boolean isupload) {
		this.isupload = isupload;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSDcard() {
		return isSDcard;
	}

	public void setSDcard(boolean isSDcard) {
		this.isSDcard = isSDcard;
	}

	public MediaEntity getaContent() {
		return aContent;
	}

	public void setaContent(MediaEntity aContent) {
		this.aContent = aContent;
	}

	public MediaEntity getToAContent() {
		return toAContent;
	}

	public void setToAContent(MediaEntity toAContent) {
		this.toAContent = toAContent;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getToContent() {
		return toContent;
	}

	public void setToContent(String toContent) {
		this.toContent = toContent;
	}

	/**
	 * A null cid is replaced by an empty string and stored, so this never returns null.
	 */
	public String getCid() {
		if (cid == null) {
			cid = "";
		}
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getExtend() {
		return extend;
	}

	public void setExtend(String extend) {
		this.extend = extend;
	}

	public UserInfo getUser() {
		return user;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public UserInfo getToUser() {
		return toUser;
	}

	public void setToUser(UserInfo toUser) {
		this.toUser = toUser;
	}

	public void setPhotoFile(XFile photoFile) {
		this.photoFile = photoFile;
	}

	public XFile getPhotoFile() {
		return photoFile;
	}

	public void setCtype(int ctype) {
		this.ctype = ctype;
	}

	public int getCtype() {
		return ctype;
	}

	/**
	 * Creates an empty MotionItem on first read when none is set, so the result is never null.
	 */
	public MotionItem getItem() {
		if (item == null) {
			item = new MotionItem();
		}
		return item;
	}

	public void setItem(MotionItem item) {
		this.item = item;
	}

	/**
	 * Returns an empty list when json or its attachment is missing. Otherwise setTotal records
	 * attachment.total, independent of how many comments are actually read.
	 */
	public static ArrayList<Comment> fromJSON(JSONObject json) {
		ArrayList<Comment> comments = new ArrayList<Comment>();
		JSONObject attachment = null;
		if (json != null) {
			attachment = json.optJSONObject("attachment");
		}
		if (attachment != null) {
			comments.setTotal(attachment.optInt("total"));
			JSONArray commentArray = attachment.optJSONArray("comments");
			// A missing comments array leaves commentArray null and is read as empty.
			for (int i = 0, length = commentArray == null ? 0 : commentArray.length(); i < length; i++) {
				JSONObject commentObject = commentArray.optJSONObject(i);
				Comment comment = oneFromJSON(commentObject);
				comments.add(comment);
			}

		}
		return comments;
	}

	/**
	 * Always returns two lists: index 0 holds the hot comments from hots and index 1 the ordinary
	 * comments from comments. Only the second list gets the total, and both stay empty when json
	 * or attachment is missing.
	 */
	public static ArrayList<ArrayList<Comment>> fromJSON_new(JSONObject json) {
		ArrayList<ArrayList<Comment>> totalComments = new ArrayList<ArrayList<Comment>>();
		ArrayList<Comment> comments = new ArrayList<Comment>();
		ArrayList<Comment> hotComments = new ArrayList<Comment>();

		JSONObject attachment = null;
		if (json != null) {
			attachment = json.optJSONObject("attachment");
		}
		if (attachment != null) {
			comments.setTotal(attachment.optInt("total"));
			JSONArray hotCommentArray = attachment.optJSONArray("hots");
			for (int i = 0, hot_length = hotCommentArray == null ? 0 : hotCommentArray.length(); i < hot_length; i++) {
				JSONObject commentObject = hotCommentArray.optJSONObject(i);
				Comment comment = oneFromJSON(commentObject);
				hotComments.add(comment);
			}

			JSONArray commentArray = attachment.optJSONArray("comments");
			for (int i = 0, length = commentArray == null ? 0 : commentArray.length(); i < length; i++) {
				JSONObject commentObject = commentArray.optJSONObject(i);
				Comment comment = oneFromJSON(commentObject);
				comments.add(comment);
			}
		}
		totalComments.add(hotComments);
		totalComments.add(comments);
		return totalComments;
	}

	/**
	 * Reads comments like fromJSON, then looks up each cid in the attachment's extend object. For
	 * example, a type 2 comment with cid "c1" and extend {"c1":{"title":"T"}} gets commentTitle
	 * "T", while a type 0 comment gets an XFile filled from that entry and the app's photo-name
	 * constant as title. Other types are added without a title.
	 */
	public static ArrayList<Comment> fromMeJSON(JSONObject json) {

		ArrayList<Comment> comments = new ArrayList<Comment>();
		JSONObject attachment = null;
		if (json != null) {
			attachment = json.optJSONObject("attachment");
		}
		if (attachment != null) {
			comments.setTotal(attachment.optInt("total"));
			JSONObject titleList = attachment.optJSONObject("extend");
			JSONArray commentArray = attachment.optJSONArray("comments");
			for (int i = 0, length = commentArray == null ? 0 : commentArray.length(); i < length; i++) {
				JSONObject commentObject = commentArray.optJSONObject(i);
				Comment comment = oneFromJSON(commentObject);
				// A missing extend object, or a cid absent from it, gives null here and leaves the
				// title and photo unset.
				JSONObject oneObject = titleList == null ? null : titleList
						.optJSONObject(comment.getCid());
				if (oneObject == null) {
					// no title data for this comment
				} else if (comment.getType() == TYPE_NEWS) {
					comment.setCommentTitle(oneObject.optString("title"));
				} else if (comment.getType() == TYPE_MEDIA) {
					XFile file = new XFile();
					file.fillAtom(oneObject);
					comment.setPhotoFile(file);
					comment.setCommentTitle(SolraLixDragonApp.TAG_PHOTO_NAME);
				}
				comments.add(comment);
			}

		}
		return comments;
	}

	/**
	 * Missing keys fall back to empty strings and zeros. A UserInfo is always created and handed
	 * the user object, even when that key is absent. toContent, toUser and toAContent are read
	 * only when the reply key is non-zero, and toUser stays null if its object is missing.
	 */
	public static Comment oneFromJSON(JSONObject commentObject) {
		Comment comment = new Comment();
		comment.setCid(commentObject.optString("cid"));
		comment.setMid(commentObject.optString("mid"));
		comment.setType(commentObject.optInt("type"));
		comment.setContent(commentObject.optString("content"));
		comment.setTime(commentObject.optString("time"));
		comment.setExtend(commentObject.optString("extend"));
		comment.setCtype(commentObject.optInt("ctype"));
		comment.upCount = commentObject.optInt("upCount");
		comment.score = commentObject.optInt("score");
		UserInfo user = new UserInfo();
		JSONObject userJSON = commentObject.optJSONObject("user");
		user.fillThis(userJSON);
		comment.setUser(user);
		int flag = commentObject.optInt("reply");
		if (flag != 0) {
			comment.setToContent(commentObject.optString("toContent"));
			JSONObject toUserJSON = commentObject.optJSONObject("toUser");
			if (toUserJSON != null) {
				UserInfo toUser = new UserInfo();
				toUser.fillThis(toUserJSON);
				comment.setToUser(toUser);
			}
		}
		// aContent becomes a MediaEntity only for CTYPE_AUDIO and a MotionItem only for
		// CTYPE_STICKER; any other ctype ignores it, and getItem then returns an empty MotionItem.
		JSONObject aContentObj = commentObject.optJSONObject("aContent");
		if (aContentObj != null) {
			if (comment.ctype == Comment.CTYPE_AUDIO) {
				MediaEntity acontent = new MediaEntity();
				acontent.fillOne(aContentObj);
				comment.setaContent(acontent);
			} else if (comment.ctype == Comment.CTYPE_STICKER) {
				MotionItem item = new MotionItem();
				item.fillOne(aContentObj);
				comment.setItem(item);
			}
		}
		if (flag != 0) {
			JSONObject toAContent = commentObject.optJSONObject("toAContent");
			if (toAContent != null) {
				MediaEntity toacontent = new MediaEntity();
				toacontent.fillOne(toAContent);
				comment.setToAContent(toacontent);
			}
		}

		return comment;
	}

	/**
	 * Includes every field except score and item.
	 */
	@Override
	public String toString() {
		return "Comment [cid=" + cid + ", mid=" + mid + ", user=" + user
				+ ", toUser=" + toUser + ", type=" + type + ", content="
				+ content + ", time=" + time + ", extend=" + extend
				+ ", toContent=" + toContent + ", url=" + url + ", aContent="
				+ aContent + ", toAContent=" + toAContent + ", ctype=" + ctype
				+ ", isSDcard=" + isSDcard + ", selected=" + selected
				+ ", isupload=" + isupload + ", isplayed=" + isplayed
				+ ", commentTitle=" + commentTitle + ", photoFile=" + photoFile
				+ ", upCount=" + upCount + "]";
	}

}
