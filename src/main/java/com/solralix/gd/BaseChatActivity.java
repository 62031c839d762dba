/*
 * Builds the local side of a voice chat. The activity reads the "main_app" flag when it is
 * created. genNewChat runs after a recording: it starts the upload of the recorded file, then
 * builds a not-yet-uploaded audio Letter that points at the local file and appends it to
 * chatAdapter. getUserLetterByFilePath scans the letters list for pending image or audio entries
 * whose local path matches a given file.
 */
package com.solralix.gd;

import android.content.Intent;
import android.os.Bundle;

import com.solralix.gd.adapter.ChatAdapter;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Letter;
import com.solralix.gd.entity.MediaEntity;
import com.solralix.gd.entity.RPicture;
import com.solralix.gd.entity.UserLetters;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.utils.Utils;

public class BaseChatActivity extends VoiceBaseActivity{

	
	ArrayList<UserLetters> letters = new ArrayList<UserLetters>();
	protected UserLetters newLetter;
	ChatAdapter chatAdapter;
	/** opened from the main app ("main_app" extra) */
	protected boolean mainApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainApp = getIntent().getBooleanExtra("main_app", false);
	}

	@Override
	public void onReceiveStateCast(Intent intent) {
	}

	@Override
	public void onReceiveSendCast(Intent intent) {

	}
	
	
	@Override
	public void genNewComment(boolean isShowNew) {
	}
	
	
	@Override
	public void genNewChat() {
		// The upload is started before the local entry is built, so the entry never waits on the
		// upload's result.
		upLoadRecordFile();
		Letter letter = new Letter();
		letter.setTime(System.currentTimeMillis()+"");
		letter.setUploaded(false);
		letter.setCtype(Letter.CTYPE_AUDIO);
		MediaEntity m = new MediaEntity();
		ArrayList<XFile> mdetails = new ArrayList<XFile>();
		XFile f = new XFile();
		RPicture p = new RPicture();
		// The URL is the local recorded file, so the chat shows the sound before any server copy
		// exists.
		p.setUrl(Utils.getBaseFilePath()+"/"+filename);
		// The "400-300" key must match the key that getUserLetterByFilePath reads back for audio
		// entries, or the pending entry can never be found by its path.
		f.getMediaInfoHashMap().put("400-300", p);
		mdetails.add(f);
		m.setMediaDetails(mdetails);
		// The length is whole seconds since commentTime, cut down by integer division. For
		// example, a recording started 3500 ms ago gives 3.
		int s = (int)((System.currentTimeMillis()-commentTime)/1000);
		m.setTimes(s);
		letter.setMediaEntity(m);
		letter.setMe(1);
		ArrayList<Letter> ls = new ArrayList<Letter>();
		ls.add(letter);
		newLetter = new UserLetters();
		newLetter.setInfo(SolraLixDragonApp.user);
		newLetter.setLetters(ls);
		// chatAdapter has to be assigned before genNewChat runs; this method never sets it.
		chatAdapter.getLetters().add(newLetter);
        chatAdapter.notifyDataSetChanged();
        
	}
	
	
	/**
	 * Only the first Letter of each entry is checked, and uploaded entries are skipped. Paths
	 * match without regard to case, and the result is empty when nothing matches.
	 */
	protected ArrayList<UserLetters> getUserLetterByFilePath(String filPath){
		ArrayList<UserLetters> ls = new ArrayList<UserLetters>();
		for (UserLetters userTalks : letters) {
			Letter letter = userTalks.getLetters().get(0);
			if(!letter.isUploaded()){
				if(letter.getCtype()==Letter.CTYPE_IMAGE){
					if(letter.getPhotoFile().getPicUrl("300-550").equalsIgnoreCase(filPath)){
						ls.add(userTalks);
					}
				}else if(letter.getCtype()==Letter.CTYPE_AUDIO){
					if(letter.getMediaEntity().getMediaDetails().get(0).getPicUrl("400-300").equalsIgnoreCase(filPath)){
						ls.add(userTalks);
					}
				}
			}
		}
		return ls;
	}
	

}
