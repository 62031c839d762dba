/*
 * Models a poll: its id, type, name, description, status, end time, total count, the current
 * user's chosen option id, an optional picture and its list of options. fillThis copies one poll's
 * JSON into the object, building an XFile for the picture and a VoteDetail for each option.
 * parseVote uses fillThis to turn a response into two lists of polls.
 */
package com.solralix.gd.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Vote implements Serializable {

	private static final long serialVersionUID = 1790547099737211529L;
	
	/**
	 * Status codes kept in status; fillThis takes the number as sent and does not check it against
	 * these.
	 */
	public final static int STATUS_NEW = 0;
	public final static int STATUS_PUBLISHED = 10;
	public final static int STATUS_END = 15;
	public final static int STATUS_DELETE = 20;
	
	private XFile file;
	
	private long vid;
	private int type;
	private String name;
	private String descrp;
	
	private int status;
	private long endTime;
	private long totalCount;
	private long mVoteId;
	
	/**
	 * Starts empty; fillThis appends to it, so filling the same object twice lists each option
	 * twice.
	 */
	private List<VoteDetail> voteItems = new ArrayList<VoteDetail>();

	public XFile getFile() {
		return file;
	}

	public void setFile(XFile file) {
		this.file = file;
	}

	public long getVid() {
		return vid;
	}

	public void setVid(long vid) {
		this.vid = vid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescrp() {
		return descrp;
	}

	public void setDescrp(String descrp) {
		this.descrp = descrp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}

	public List<VoteDetail> getVoteItems() {
		return voteItems;
	}

	public void setVoteItems(List<VoteDetail> voteItems) {
		this.voteItems = voteItems;
	}
	
	public long getmVoteId() {
		return mVoteId;
	}

	public void setmVoteId(long mVoteId) {
		this.mVoteId = mVoteId;
	}
	
	/**
	 * Uses opt* lookups, so a missing key gives an empty string or 0 instead of an exception; vid
	 * comes from "id" and mVoteId from "myVoteId".
	 */
	public void fillThis(JSONObject json) {
		descrp = json.optString("descrp");
		endTime = json.optLong("endTime");
		mVoteId = json.optLong("myVoteId");
		name = json.optString("name");
		status = json.optInt("status");
		totalCount = json.optLong("totalCount");
		type = json.optInt("type");
		vid = json.optLong("id");
		
		JSONObject picJson = json.optJSONObject("pic");
		// With no pic object, file keeps whatever it held before, which is null on a fresh Vote.
		if (picJson != null) {
			file = new XFile();
			file.fillAtom(picJson);
		}
		JSONArray options = json.optJSONArray("options");
		if (options != null && options.length() != 0) {
			for(int i = 0; i < options.length(); i++) {
				VoteDetail vd = new VoteDetail();
				vd.fillThis(options.optJSONObject(i));
				voteItems.add(vd);
			}
		}
	}
	
	
	//cur exp
	public static List<List<Vote>> parseVote(JSONObject json) {
		// The result always has exactly two entries: index 0 from the "cur" array and index 1 from
		// "exp". Either may be empty, so callers can read both positions without a size check.
		List<List<Vote>> groupVotes = new ArrayList<List<Vote>>();
		JSONArray curr = json.optJSONArray("cur");
		List<Vote> vcurrList = new ArrayList<Vote>();
		if (curr != null && curr.length() != 0) {
			for(int i = 0; i < curr.length(); i++) {
				Vote vote = new Vote();
				vote.fillThis(curr.optJSONObject(i));
				vcurrList.add(vote);
			}
		}
		groupVotes.add(vcurrList);
		
		JSONArray exp = json.optJSONArray("exp");
		List<Vote> vepList = new ArrayList<Vote>();
		if (exp != null && exp.length() != 0) {
			for(int i = 0; i < exp.length(); i++) {
				Vote vote = new Vote();
				vote.fillThis(exp.optJSONObject(i));
				vepList.add(vote);
			}
		}
		groupVotes.add(vepList);
		
		return groupVotes;
	}
	
}
