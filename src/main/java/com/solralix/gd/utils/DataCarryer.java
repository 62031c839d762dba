/*
 * Static slots shared across the app for passing lists and a video count between screens; the
 * lists are null until assigned.
 */
package com.solralix.gd.utils;

import android.os.Message;

import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.StarVoteRankModel;
import com.solralix.gd.entity.XFile;

public class DataCarryer {
	public static ArrayList<XFile>picFiles;
	public static ArrayList<Message>objects;
	public static int videoSize=0;
	public static ArrayList<StarVoteRankModel> voteRankModels;
}
