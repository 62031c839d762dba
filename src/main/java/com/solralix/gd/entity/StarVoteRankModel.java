/*
 * Holds one entry of a star vote ranking built from JSON: getModels turns an array into models in
 * array order, each filled by fillOneModel. The String and picture getters never return null,
 * creating "" or an empty XFile on first read and storing it.
 */
package com.solralix.gd.entity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class StarVoteRankModel implements Serializable{

	private static final long serialVersionUID = -8855565512522843846L;
	
	private String id;
	private String name;
	private String voteUrl;//图文链接
	private XFile picDetail;//照片详情
	private String updateTime;//更新时间
	private String deadline;//投票截止时间
	private int voteCount; //投票数量
	private int rank;//排名
	private int status;//状态0表示不可投票，1表示可以投票
	
	
	public String getId() {
		if (id==null) {
			id ="";
		}
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		if (name==null) {
			name ="";
		}
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getVoteUrl() {
		if (voteUrl==null) {
			voteUrl ="";
		}
		return voteUrl;
	}
	public void setVoteUrl(String voteUrl) {
		this.voteUrl = voteUrl;
	}
	public XFile getPicDetail() {
		if (picDetail==null) {
			picDetail = new XFile();
		}
		return picDetail;
	}
	public void setPicDetail(XFile picDetail) {
		this.picDetail = picDetail;
	}
	public String getUpdateTime() {
		if (updateTime==null) {
			updateTime ="";
		}
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public String getDeadline() {
		if (deadline==null) {
			deadline ="";
		}
		return deadline;
	}
	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}
	public int getVoteCount() {
		return voteCount;
	}
	public void setVoteCount(int voteCount) {
		this.voteCount = voteCount;
	}
	public int getRank() {
		return rank;
	}
	public void setRank(int rank) {
		this.rank = rank;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	
	/**
	 * Id, update time and deadline are numbers in the reply, read with optLong and stored as text:
	 * a missing "deadline" becomes "0", not "". Example: "updateTime":1700 becomes "1700".
	 */
	public void fillOneModel(JSONObject jsonObject){
		setId(String.valueOf(jsonObject.optLong("id")));
		setName(jsonObject.optString("name"));
		setUpdateTime(String.valueOf(jsonObject.optLong("updateTime")));
		setDeadline(String.valueOf(jsonObject.optLong("deadline")));
		// picDetail is only set when the reply has that object; otherwise the field keeps its
		// value, and getPicDetail later hands out an empty XFile.
		if (jsonObject.optJSONObject("picDetail")!=null) {
			XFile file = new XFile();
			file.fillAtom(jsonObject.optJSONObject("picDetail"));
			setPicDetail(file);
		}
		setStatus(jsonObject.optInt("status"));
		setRank(jsonObject.optInt("rank"));
		setVoteCount(jsonObject.optInt("voteCount"));
		setVoteUrl(jsonObject.optString("voteUrl"));		
	}
	
	/**
	 * Elements are read with optJSONObject, so the list gets one model for every index, in order,
	 * and its size equals jsonArray.length().
	 */
	public static ArrayList<StarVoteRankModel> getModels(JSONArray jsonArray){
		ArrayList<StarVoteRankModel> models = new ArrayList<StarVoteRankModel>();
		for (int i = 0; i < jsonArray.length(); i++) {
			StarVoteRankModel model = new StarVoteRankModel();
			model.fillOneModel(jsonArray.optJSONObject(i));
			models.add(model);
		}
		return models;
	}
	
	@Override
	public String toString() {
		// Prints the raw fields, so a never-set string shows as null rather than the getter
		// default.
		return "StarVoteRankModel [id=" + id + ", name=" + name + ", voteUrl="
				+ voteUrl + ", picDetail=" + picDetail + ", updateTime="
				+ updateTime + ", deadline=" + deadline + ", voteCount="
				+ voteCount + ", rank=" + rank + ", status=" + status + "]";
	}

	
}
