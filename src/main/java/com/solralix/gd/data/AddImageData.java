/*
 * Holds a parsed image index: a length, a version and a list of entries that pair a sequence
 * number with an image id, all filled from JSON by fillThis.
 */
package com.solralix.gd.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddImageData implements Serializable{

	private static final long serialVersionUID = -629746540886925915L;

	private int length,version;
	
	private ArrayList<AddImageDetail> addImageDetail = new ArrayList<AddImageData.AddImageDetail>();
	
	public ArrayList<AddImageDetail> getAddImageDetail() {
		return addImageDetail;
	}

	public void setAddImageDetail(ArrayList<AddImageDetail> addImageDetail) {
		this.addImageDetail = addImageDetail;
	}

	/**
	 * Missing keys read as 0. Entries from 'index' are appended to the existing list, so a second
	 * call adds to the first call's entries rather than replacing them.
	 */
	public void fillThis(JSONObject json){
		length = json.optInt("length");
		
		version = json.optInt("version");
		
		JSONArray array = json.optJSONArray("index");
		if (array!=null && array.length()>0) {
			for (int i = 0; i < array.length(); i++) {
				AddImageDetail aDetail = new AddImageDetail();
				aDetail.fillDetail(array.optJSONObject(i));
				addImageDetail.add(aDetail);
			}
		}
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
	
	public int getVersion() {
		return version;
	}

	public void setVersion(int version){
		this.version = version;
	}

	/**
	 * 明细：序号，图片id
	 */
	public class AddImageDetail implements Serializable{
		private int index,mid;

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		public int getMid() {
			return mid;
		}

		public void setMid(int mid) {
			this.mid = mid;
		}
		
		/**
		 * Reads 'index' and 'mid', with 0 for a missing key.
		 */
		public void fillDetail(JSONObject json){
			index = json.optInt("index");
			mid = json.optInt("mid");
		}
	}
}
