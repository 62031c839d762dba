/*
 * Builds a group message from JSON as a UserLetters holding the sender and exactly one Letter,
 * whose payload kind follows "ctype". parseJson converts an array of such objects in order.
 */
package com.solralix.gd.entity;

import android.util.Log;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.emoji.MotionItem;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fmessage extends UserLetters implements Serializable{

	private static final long serialVersionUID = 5603455802840L;

	/**
	 * The letter is marked as the user's own when the sender id equals the app's current user id.
	 * Text content is read as a string. Audio, image and sticker content must be a JSON object, or
	 * the letter carries no payload. Any other ctype leaves content unset.
	 */
	public void fillThis(JSONObject jsonObject) {
        if (jsonObject == null) {
            Log.e("json_parse_log", "Fmessage json is null!");
            return;
        }
        UserInfo info = new UserInfo();
        info.fillThis(jsonObject.optJSONObject("user"));
        setInfo(info);

        Letter le = new Letter();
        le.setCtype(jsonObject.optInt("ctype"));
        le.setTime(jsonObject.optString("createTime"));
        if (info.getId().equals(SolraLixDragonApp.myuserid)) {
            le.setMe(1);
        }

        le.setId(jsonObject.optInt("id"));
        if (le.getCtype() == Letter.CTYPE_TEXT) {
            le.setContent(jsonObject.optString("content"));
        }else if (le.getCtype() == Letter.CTYPE_AUDIO && jsonObject.optJSONObject("content") != null) {
			// Audio fills the letter's existing media entity in place instead of setting a new
			// one.
			le.getMediaEntity().fillOne(jsonObject.optJSONObject("content"));
		}else if (le.getCtype() == Letter.CTYPE_IMAGE && jsonObject.optJSONObject("content") != null) {
			XFile xFile = new XFile();
			xFile.fillAtom(jsonObject.optJSONObject("content"));
			xFile.setmType(XFile.FILETYPE_IMAGE);
			le.setPhotoFile(xFile);
		}else if (le.getCtype() == Letter.CTYPE_STICKER && jsonObject.optJSONObject("content") != null ) {
			MotionItem motionItem = new MotionItem();
			motionItem.fillOne(jsonObject.optJSONObject("content"));
			le.setItem(motionItem);
		}
        
        ArrayList<Letter> letters = new ArrayList<Letter>();
        letters.add(le);
        setLetters(letters);

    }

    /**
     * Null elements still reach fillThis, which logs and returns, so each array slot yields one
     * entry and the output length matches the array.
     */
    public static ArrayList<Fmessage> parseJson(JSONArray jsonArray) {

        ArrayList<Fmessage> fMessages = new ArrayList<Fmessage>();

        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject object = jsonArray.optJSONObject(i);

            Fmessage fMessage = new Fmessage();
            fMessage.fillThis(object);

            fMessages.add(fMessage);
        }

        return fMessages;

    }
}
