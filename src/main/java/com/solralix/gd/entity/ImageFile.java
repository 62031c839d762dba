/*
 * An XFile for images whose JSON parsing is exactly that of XFile.fillThis.
 */
package com.solralix.gd.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class ImageFile extends XFile implements Serializable{
	private static final long serialVersionUID = 9110320255728382162L;

	@Override
	public void fillThis(JSONObject json) {
		super.fillThis(json);
	}

}
