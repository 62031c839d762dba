/*
 * Holds a raw JSON response string and reads its common envelope. parseBaseJsonData records the
 * status and returns the attachment object only when status is 200. Subclasses call it first and
 * read their own fields from that object.
 */
package com.solralix.snake.entity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonData implements Serializable{
	private static final long serialVersionUID = 5934639550418624490L;
	public static final int RESPONSE_STATUS_SUCCESS  = 200;
	public static final int RESPONSE_STATUS_SERVER_ERROR = 500;
	public static final int RESPONSE_STATUS_NOTLOGIN = 400; 
	
	private int status;
	private String message;
	
	private String responseStr;

	
	
	public String getMessage() {
		if (message == null) {
			message = "";
		}
		return message;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Nothing is parsed here; status stays 0 until parseBaseJsonData runs.
	 */
	public BaseJsonData(String responseStr) {
		this.responseStr = responseStr;
	}


	
	/**
	 * Returns null for any non-200 status, a missing attachment or text that is not a JSON object.
	 * Status is still updated whenever the outer object parses.
	 */
	public JSONObject parseBaseJsonData() {
		JSONObject result = null;
		JSONObject returnJson = null;
		try {
			returnJson = new JSONObject(this.responseStr);
			this.status = returnJson.optInt("status");
			
			if (status == RESPONSE_STATUS_SUCCESS) {
				result = returnJson.optJSONObject("attachment");
				if (result == null) {
					result = null;
				}
			} else if (this.status == RESPONSE_STATUS_NOTLOGIN) {
				result = null;
			} else {
				result = null;
			}
		} catch (JSONException e) {
			result = null;
			e.printStackTrace();
		} 
		return result;
	}
	
	/**
	 * True only for a non-null array with at least one element.
	 */
	public static boolean isValidateJsonArray(JSONArray jsonArray) {
		if (jsonArray == null || jsonArray.length() <= 0) {
			return false;
		}
		return true;
	}
}
