/*
 * A tag with a name, id and type, either filled from JSON by fillThis or built locally by
 * getDefaultItems. The three static codes serve as both id and type of the default tags, with 0
 * standing for All.
 */
package com.solralix.gd.entity;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FtangTagItem implements Serializable {
	public static final int FTANG_TAG_GOOD = 8802;
	public static final int FTANG_TAG_FOLLOW = 8803;
	public static final int FTANG_TAG_ALL = 0;
	private static final long serialVersionUID = 1322564517603844966L;
	private String name;
	private int id;
	private int type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * A missing name gives "", and a missing id or type gives 0, which is the same id as
	 * FTANG_TAG_ALL.
	 */
	public void fillThis(JSONObject jsonObject) {
		this.name = jsonObject.optString("name");
		this.id = jsonObject.optInt("id");
		this.type = jsonObject.optInt("type");
	}

	/**
	 * Returns a new list each call, in the fixed order All, Good, Follow. Needs
	 * SolraLixDragonApp.app to be initialized.
	 */
	public static List<FtangTagItem> getDefaultItems() {
		List<FtangTagItem> itemsList = new ArrayList<FtangTagItem>();
		FtangTagItem itemAll = new FtangTagItem();
		itemAll.setName(SolraLixDragonApp.app.getString(R.string.ftang_tag_all));
		// Each default tag gets the same code for id and type, e.g. the Good tag gets 8802 for
		// both.
		itemAll.setId(FTANG_TAG_ALL);
		itemAll.setType(FTANG_TAG_ALL);
		itemsList.add(itemAll);
		FtangTagItem itemGood = new FtangTagItem();
		itemGood.setName(SolraLixDragonApp.app.getString(R.string.ftang_tag_good));
		itemGood.setId(FTANG_TAG_GOOD);
		itemGood.setType(FTANG_TAG_GOOD);
		itemsList.add(itemGood);
		FtangTagItem itemFollow = new FtangTagItem();
		itemFollow.setName(SolraLixDragonApp.app.getString(R.string.ftang_tag_follow));
		itemFollow.setId(FTANG_TAG_FOLLOW);
		itemFollow.setType(FTANG_TAG_FOLLOW);
		itemsList.add(itemFollow);
		return itemsList;
	}
}
