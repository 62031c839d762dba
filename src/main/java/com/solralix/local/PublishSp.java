/*
 * Persists one channel integer in the "publish_sp" preferences file. The private getPublishsp
 * opens the file lazily, and both public methods call it first so that publishSp is set.
 */
package com.solralix.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.solralix.gd.SolraLixDragonApp;

public class PublishSp {
	public static final String PUBLISH_SP_NAME = "publish_sp";

	public static final String FTAG_CHANNELS_KEY = "ftag_channel";
	public static final int FTAG_CHANNELS_DEFAULT_VALUE = -1;

	private static SharedPreferences publishSp;

	private static SharedPreferences getPublishsp() {
		if (publishSp == null) {
			publishSp = SolraLixDragonApp.app.getSharedPreferences(PUBLISH_SP_NAME, Context.MODE_PRIVATE);
		}
		return publishSp;
	}
	public static void setChannel(int channel) {
		getPublishsp();
		// Writes only when the value differs from the stored one. For example, setChannel(-1) on
		// an empty file writes nothing, because getChannel already reports -1.
		if(channel!=getChannel()){
			Editor editor = publishSp.edit();
			editor.putInt(FTAG_CHANNELS_KEY, channel);
			editor.commit();
		}
	}

	public static int getChannel() {
		getPublishsp();
		return publishSp.getInt(FTAG_CHANNELS_KEY, FTAG_CHANNELS_DEFAULT_VALUE);
	}

}
