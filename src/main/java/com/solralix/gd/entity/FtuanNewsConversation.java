package com.solralix.gd.entity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A group id with its batch of news messages.
 */
public class FtuanNewsConversation implements Serializable {


	private static final long serialVersionUID = 134534530000123L;

	private String ftid;

	private ArrayList<Fmessage> messages;

	private int newsCount;
	
	private int unreadCount;

	public String getFtid() {
		if (ftid == null) {
			ftid = "";
		}
		return ftid;
	}

	public void setFtid(String ftid) {
		this.ftid = ftid;
	}

	public ArrayList<Fmessage> getMessages() {
		if (messages == null ) {
			messages = new ArrayList<Fmessage>();
		}
		return messages;
	}

	public void setMessages(ArrayList<Fmessage> messages) {
		this.messages = messages;
	}

	public int getNewsCount() {
		return newsCount;
	}

	public void setNewsCount(int newsCount) {
		this.newsCount = newsCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	/**
	 * Null input leaves all fields unchanged.
	 */
	public void fillThis(JSONObject jsonObject) {


		if (jsonObject == null) {
			return;
		}


		this.setFtid(jsonObject.optString("ftid"));
		
		// A missing "fmessages" array makes parseJson throw.
		messages = Fmessage.parseJson(jsonObject.optJSONArray("fmessages"));
		
		setNewsCount(jsonObject.optInt("newsCount"));
		
		setUnreadCount(jsonObject.optInt("unreadCount"));

	}

	/**
	 * "list" must be present, otherwise jsonArray is null and the loop throws.
	 */
	public static ArrayList<FtuanNewsConversation> parseJson(JSONObject joo) {

		JSONArray jsonArray = joo.optJSONArray("list");

		ArrayList<FtuanNewsConversation> ftuanConversations = new ArrayList<FtuanNewsConversation>();


		for (int i = 0; i < jsonArray.length(); i++) {

			JSONObject object = jsonArray.optJSONObject(i);

			FtuanNewsConversation ftuanConversation = new FtuanNewsConversation();
			ftuanConversation.fillThis(object);

			ftuanConversations.add(ftuanConversation);
		}

		return ftuanConversations;
	}

	@Override
	public String toString() {
		return "FtuanNewsConversation [ftid=" + ftid + ", messages=" + messages
				+ ", newsCount=" + newsCount + ", unreadCount=" + unreadCount
				+ "]";
	}
}
