/*
 * Pairs one user with a list of letters and tracks the send state of an upload. The static parsers
 * build lists in which each entry holds exactly one letter. As an upload source it gives
 * getFilePath for the first letter's photo, and onUploaded marks that letter uploaded and sets the
 * state to success.
 */
package com.solralix.gd.entity;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.service.UploadFileThread;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserLetters implements Serializable,UploadFileThread.Uploadable {


	private static final long serialVersionUID = 34769278347L;
	private UserInfo info;
	private ArrayList<Letter> letters;

	
	
	public static final int STATE_SUCCESS = 0;
	public static final int STATE_FAIL = 1;
	public static final int STATE_SEND = 2;
	
	/**
	 * Starts at STATE_SUCCESS; only setSendState and onUploaded change it.
	 */
	private int sendState = STATE_SUCCESS;
	
	public UserInfo getInfo() {
		// Hands back a new empty UserInfo when none is set, without storing it, so edits to that
		// object are lost.
		return info!=null?info:new UserInfo();
	}
	public void setInfo(UserInfo info) {
		this.info = info;
	}
	
	
	public ArrayList<Letter> getLetters() {
		if(letters==null){
			letters = new ArrayList<Letter>();
		}
		return letters;
	}
	public void setLetters(ArrayList<Letter> letters) {
		this.letters = letters;
	}
	//json转对象
	public void fillThis(JSONObject json){
		// json must not be null; the "user" object becomes the sender and all letters go into this
		// one entry.
		UserInfo info = new UserInfo();
		info.fillThis(json.optJSONObject("user"));
		setInfo(info);
		setLetters(Letter.fillList(json.optJSONArray("letters")));
	}
	//列表对象集合转对象集合
	public static ArrayList<UserLetters> fillList(JSONObject json){
		// Every entry gets the same UserInfo instance, so changing it through one entry changes it
		// for all.
		UserInfo info = new UserInfo();
		info.fillThis(json.optJSONObject("user"));
		ArrayList<UserLetters> list = new ArrayList<UserLetters>();
		ArrayList<Letter> letters = Letter.fillList(json.optJSONArray("letters"));
		for(Letter l : letters){
			UserLetters f = new UserLetters();
			f.setInfo(info);
			ArrayList<Letter> lists = new ArrayList<Letter>();
			lists.add(l);
			f.setLetters(lists);
			list.add(f);
		}
		return list;
	}
	
	/**
	 * 为Json对象设置用户信息， 集合网络之用户信息
	 * @param json json对象
	 * @param info 网络之获得之用户信息
	 */
	public static ArrayList<UserLetters> parseJson(JSONObject json,UserInfo info){
		JSONArray array = json.optJSONArray("letters");
		ArrayList<UserLetters> fansFriends = new ArrayList<UserLetters>();
		fansFriends.setTotal(json.optInt("total"));
		for(int i=0;array!=null && i< array.length(); i++){
			ArrayList<Letter> luo = new ArrayList<Letter>();
			JSONObject js = array.optJSONObject(i);
 			UserLetters fansObject = new UserLetters();
 			Letter l = new Letter();
 			l.fillOne(js);
 			// A letter whose getMe() is 1 is shown under the app's current user, any other under
 			// the passed info.
 			if(l.getMe() == 1){
 				fansObject.setInfo(SolraLixDragonApp.user);
 			}else {
 				fansObject.setInfo(info);
 			}
			luo.add(l);
			fansObject.setLetters(luo);
			fansFriends.add(fansObject);
		}
		return fansFriends;
	}
	
	@Override
	public String toString() {
		return "UserLetters [info=" + info + ", letters=" + letters + "]";
	}
	public void setSendState(int sendState) {
		this.sendState = sendState;
	}
	public int getSendState() {
		return sendState;
	}
	@Override
	public String getFilePath() {
		// getLetters never returns null, so the size check is what decides; only the first
		// letter's photo is used, and with no letters the result is null.
		if(getLetters()!=null&&getLetters().size()>0){
			Letter l  =getLetters().get(0);
			return l.getPhotoFile().getPicUrl("300-550");
		}
		return null;
	}
	@Override
	public void onUploaded(int status, XFile xFile) {
		if(getLetters()!=null&&getLetters().size()>0){
			Letter letter = getLetters().get(0);
			letter.setUploaded(true);
		}
		// Set to STATE_SUCCESS whatever status value is passed.
		setSendState(UserLetters.STATE_SUCCESS);
	}
	
}
