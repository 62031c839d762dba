/*
 * Models one notification parsed from JSON: common fields such as id, type, content, time and read
 * status, plus type-specific data taken from the "extend" object. fromJson builds one Notice per
 * array element. fillThis compares the type code with the int constants to decide which parts of
 * "extend" go into the user, comment, file, star point, song fields or the nested TuanNotify. Most
 * object getters return a new empty object when the field is null, so callers can chain calls
 * without null checks.
 */
package com.solralix.gd.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notice implements Serializable{
	
	
	public static final int SONGOTHERRECOMMEND = 152;
	public static final int UNREAD = 0;
	public static final int READ = 10;
	public static final int COMMENT = 11;
	public static final int FOLLOW = 77;
	public static final int STARPOINT = 58;
	public static final int GIFT = 146;
	
	public static final int SONGRANK = 10149;
	public static final int SONGMADEL = 20149;
	public static final int SONGASKED = 30149;
	public static final int SONGASKEDPUBLISHED = 40149;
	
	public static final int SONGNEWRECOMMEND = 50149;
	public static final int SONGRECOMMENDLOW = 60149;
	
	private static final long serialVersionUID = 3186612867L;

	private Long id;		 
	private int type;		 
	private String content = "";
	private long time;		 
	private Comment comment;	
	private UserInfo user;		 
	private XFile xfile;		 
	/**
	 * Starts as an empty StarPoint; fillThis replaces it only for COMMENT notices that carry an
	 * "sp" object, or for STARPOINT notices.
	 */
	private StarPoint startPoint = new StarPoint(); 
	private  int readStatus;		 
	public static final int MESSAGE = 122;
	private String songid="";
	private String singid="";
	private String songName="";
	public String getSingid() {
		return singid;
	}
	public void setSingid(String singid) {
		this.singid = singid;
	}
	public String getSongid() {
		return songid;
	}
	public void setSongid(String songid) {
		this.songid = songid;
	}
	
	public String getSongName() {
		return songName;
	}
	public void setSongName(String songName) {
		this.songName = songName;
	}
	/**
	 * Filled in place, not replaced, when the type is TUANMEMBER or TUANMESSAGE.
	 */
	private TuanNotify tuanNotify = new TuanNotify();
	   
	public TuanNotify getTuanNotify() {
		// The empty object returned for a null field is not stored, so changes made to it are
		// lost; the same holds for the comment, user, xfile and startPoint getters.
		return tuanNotify == null ? new TuanNotify() : tuanNotify;
	}
	public void setTuanNotify(TuanNotify tuanNotify) {
		this.tuanNotify = tuanNotify;
	}
	public int getReadStatus() {
		return readStatus;
	}
	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}
	public Comment getComment() {
		return comment == null ? new Comment() : comment;
	}
	public void setComment(Comment comment) {
		this.comment = comment;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public static final int TANGZHU_ZHIWU = 134;
	public static final int TANGZHU_TASK = 135;
	public static final int TUANMESSAGE = 138;
	public static final int TUANMEMBER = 139;
	
	/**
	 * Extra data for TUANMEMBER and TUANMESSAGE notices: an Ftuan, a UserInfo and a type code.
	 * Unlike the outer getters, getFtuan and getUser store the empty object they create, so later
	 * changes to it are kept.
	 */
	public static class TuanNotify implements Serializable{
		
		
		private static final long serialVersionUID = 3458673570L;

		public static final int TUANMEMBER_APPLY = 1;
		public static final int TUANMEMBER_INVITED = 2;
		public static final int TUANMEMBER_QUIT = 3;
		public static final int TUANMEMBER_DISMISS = 5;
		public static final int TUANMEMBER_DISMISSED = 6;
		public static final int TUANMEMBER_ACCEPTAPPLY = 7;
		public static final int TUANMEMBER_UPGRADE = 11;
		private Ftuan ftuan;         
		private int type;            
		private UserInfo userInfo;   
		public Ftuan getFtuan() {
			if (ftuan == null) {
				ftuan = new Ftuan();
			}
			return ftuan;
		}
		public void setFtuan(Ftuan ftuan) {
			this.ftuan = ftuan;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public UserInfo getUser() {
			if (userInfo == null) {
				userInfo = new UserInfo();
			}
			return userInfo;
		}
		public void setUser(UserInfo userInfo) {
			this.userInfo = userInfo;
		}
		public void fillThis(JSONObject json){
			// Both objects are always replaced by new instances, even when "ftuan" or "user" is
			// absent, so a second call drops anything set before.
			ftuan = new Ftuan();
			ftuan.fillThis(json.optJSONObject("ftuan"));
			
			userInfo = new UserInfo();
			userInfo.fillThis(json.optJSONObject("user"));
			
			type = json.optInt("type");
		}
		@Override
		public String toString() {
			return "TuanNotify [type=" + type + ", userInfo=" + userInfo
					+ ", ftuan=" + ftuan + "]";
		}
		
		
	}
	
	public UserInfo getUser() {
		return user == null ? new UserInfo() : user;
	}
	public void setUser(UserInfo user) {
		this.user = user;
	}
	public XFile getXfile() {
		return xfile == null ? new XFile() : xfile;
	}
	public void setXfile(XFile xfile) {
		this.xfile = xfile;
	}
	public StarPoint getStartPoint() {
		return startPoint == null ? new StarPoint() : startPoint;
	}
	public void setStartPoint(StarPoint startPoint) {
		this.startPoint = startPoint;
	}
	@Override
	public String toString() {
		return "Notice [id=" + id + ", type=" + type + ", content=" + content
				+ ", time=" + time + ", comment=" + comment + ", user=" + user
				+ ", xfile=" + xfile + ", startPoint=" + startPoint
				+ ", readStatus=" + readStatus + ", tuanNotify=" + tuanNotify
				+ "]";
	}

	/**
	 * The result has exactly one Notice per array element, in array order.
	 */
	public static ArrayList<Notice> fromJson(JSONArray jsonArray){
		
		ArrayList<Notice> comments = new ArrayList<Notice>();
		int len = jsonArray.length();
		for (int i = 0; i < len; i++) {
			JSONObject oneObject = jsonArray.optJSONObject(i);
			Notice one = new Notice();
			one.fillThis(oneObject);
			comments.add(one);
		}
		return comments;
	}
	
	public void fillThis(JSONObject jsonObject){
		// optLong yields 0 for a missing id, so after fillThis the boxed id is never null.
		id = jsonObject.optLong("id");
		type = jsonObject.optInt("type");
		content = jsonObject.optString("content");
		time = jsonObject.optLong("time");
		// The read status comes from the "view" key.
		readStatus = jsonObject.optInt("view");
		
		JSONObject extend = jsonObject.optJSONObject("extend");
		if (extend!=null) {
			// The six song notice codes read the song ids, the song name and, when present, the
			// sender from "extend"; user stays unchanged if "user" is absent.
			if(type == SONGASKED || type == SONGASKEDPUBLISHED|| type == SONGRANK||type==SONGMADEL||type==SONGNEWRECOMMEND||type==SONGRECOMMENDLOW){
				songid = extend.optString("songId");
				singid = extend.optString("singId");
				songName=extend.optString("songName");
				JSONObject userObject = extend.optJSONObject("user");
				 if (userObject != null) {
						user = new UserInfo();
						user.fillThis(userObject);
					}
			}
			if (type== FOLLOW) {
				JSONObject userObject = extend.optJSONObject("user");
				if (userObject != null) {
					user = new UserInfo();
					user.fillThis(userObject);
				}
			}
			if (type == GIFT) {
				JSONObject userObject = extend.optJSONObject("user");
				
				if (userObject != null) {
					user = new UserInfo();
					user.fillThis(userObject);
				}
			}
			
			if (type == TANGZHU_ZHIWU) {
				JSONObject userObject = extend.optJSONObject("user");
				if (userObject != null) {
					user = new UserInfo();
					user.fillThis(userObject);
				}
			}
			
			if (type == COMMENT) {
				JSONObject commentObject = extend.optJSONObject("comment");
				
				if (commentObject != null) {
					comment = Comment.oneFromJSON(commentObject);
				}
				
				JSONObject photoObject = extend.optJSONObject("photo");
				
				if (photoObject != null) {
					xfile = new XFile();
					xfile.fillAtom(photoObject);
				}
				
				JSONObject spObject = extend.optJSONObject("sp");
				
				if (spObject != null) {
					startPoint = new StarPoint();
					startPoint.fillThis(spObject);
				}
				// A comment on a song carries its song fields under "sing", while the sender is
				// still read from the "user" key of "extend".
				JSONObject singObj=extend.optJSONObject("sing");
				if(singObj!=null){
					singid = singObj.optString("singId");
					songid = singObj.optString("songId");
					songName=singObj.optString("songName");
					user=new UserInfo();
					user.fillThis(extend.optJSONObject("user"));
				}
			}
			
			if (type == STARPOINT) {
				// Only the id is set, from "spid"; any earlier star point is discarded.
				startPoint = new StarPoint();
				startPoint.setId(extend.optString("spid"));
			}
		
			if (type == TUANMEMBER) {
				tuanNotify.fillThis(extend);
				// After this call the notice and tuanNotify share the same UserInfo instance.
				setUser(tuanNotify.getUser());
				
			}
			
			if (type == TUANMESSAGE) {
				tuanNotify.fillThis(extend);
				setUser(tuanNotify.getUser());
			}
			// Unlike the song codes above, this code always builds a new UserInfo, replacing any
			// earlier one.
			if(type == SONGOTHERRECOMMEND ){
				singid = extend.optString("singId");
				songid = extend.optString("songId");
				songName=extend.optString("songName");
				user=new UserInfo();
				user.fillThis(extend.optJSONObject("user"));
			}
		}
		
		
	}
}
