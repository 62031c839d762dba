/*
 * Parses a contest detail response. After the base envelope check, it builds a GameModel from
 * attachment.contest and one UserModel for each entry of attachment.masters.
 */
package com.solralix.snake.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameDetailData extends BaseJsonData implements Serializable{
	
	private static final long serialVersionUID = 370883528641547764L;

	public GameDetailData(String responseStr) {
		super(responseStr);
	}
	
	private GameModel gameModel;
	
	private ArrayList<UserModel> masters = new ArrayList<>();
	
	private int ruleId;

	
	
	public GameModel getGameModel() {
		return gameModel;
	}


	public ArrayList<UserModel> getMasters() {
		return masters;
	}


	/**
	 * Must run before the getters. gameModel stays null if the envelope fails or contest is
	 * absent, and a second call appends the masters again because the list is never cleared.
	 */
	public void parse() {
		JSONObject jsonObject = parseBaseJsonData();
		if (jsonObject != null) {
			JSONObject contestObject = jsonObject.optJSONObject("contest");
			if (contestObject != null) {
				gameModel = new GameModel();
				gameModel.fillThis(contestObject);
			}
			
			JSONArray mastersArray = jsonObject.optJSONArray("masters");
			if (BaseJsonData.isValidateJsonArray(mastersArray)) {
				for (int i = 0; i < mastersArray.length(); i++) {
					UserModel userModel = new UserModel();
					userModel.fillThis(mastersArray.optJSONObject(i));
					masters.add(userModel);
				}
			}
		}
	}
}
