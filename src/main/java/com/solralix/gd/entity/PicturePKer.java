/*
 * A PicturePKer is an XFile with a pker id and a win count. Its fillThis reads those two keys and
 * then fills the inherited file fields from the nested "media" object through fillAtom, without
 * calling the parent fillThis.
 */
package com.solralix.gd.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class PicturePKer extends XFile implements Serializable{

	private static final long serialVersionUID = -6944349461219508L;
	private String pkId;
	private long  winNum;
	public String getPkId() {
		if (pkId == null) {
			pkId = "";
		}
		return pkId;
	}
	public void setPkId(String pkId) {
		this.pkId = pkId;
	}
	public long getWinNum() {
		return winNum;
	}
	public void setWinNum(long winNum) {
		this.winNum = winNum;
	}
	@Override
	public void fillThis(JSONObject json){
		pkId = json.optString("pkerId");
		winNum = json.optLong("winNum");
		JSONObject object = json.optJSONObject("media");
		if (object != null) {
			fillAtom(object);
		}
	}
	
}
