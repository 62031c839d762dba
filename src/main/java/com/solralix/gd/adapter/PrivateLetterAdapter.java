/*
 * Binds a list of conversation summaries to rows that show the other user's avatar, nickname, a
 * preview and relative time of the conversation's first stored letter, and an unread marker.
 * Unread state is not kept here: it is read from the static PrivateLetterFragment.letterMap, keyed
 * by user id. Tapping a row removes that key, sends a "new_string" broadcast and opens
 * ChatActivity with the user info. A long press first stores the chosen user and position in
 * static fields of PrivateLetterFragment, then opens a context menu, so the menu handling can read
 * them.
 */
package com.solralix.gd.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.ChatActivity;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Letter;
import com.solralix.gd.entity.UserLetters;
import com.solralix.gd.fragments.PrivateLetterFragment;
import com.solralix.gd.utils.TimeUtil;

public class PrivateLetterAdapter extends BaseAdapter{
	
	/**
	 * Starts empty so getCount returns 0 before setLetters is called; setLetters swaps in the
	 * caller's list object, so both sides then share the same list.
	 */
	private ArrayList<UserLetters> letters = new ArrayList<UserLetters>();
	LayoutInflater inflater;
	Fragment fragment;
	
	public PrivateLetterAdapter(Fragment fragment) {
		// The fragment must already be attached to an activity, because getActivity() is
		// dereferenced here.
		inflater = (LayoutInflater)fragment.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.fragment = fragment;
	}
	/**
	 * Only replaces the reference; it does not call notifyDataSetChanged, so the caller must
	 * refresh the list view.
	 */
	public void setLetters(ArrayList<UserLetters> letters){
		this.letters = letters;
	}
	
	public ArrayList<UserLetters> getLetters(){
		return this.letters;
	}
	
	@Override
	public int getCount() {
		return letters.size();
	}

	@Override
	public Object getItem(int position) {
		return letters.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		UserLetters letter = letters.get(position);
		Holder holder;
		// The Holder caches child lookups on the row's tag, so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.private_letter_item, null);
			holder = new Holder();
			holder.headImage = (ImageView)convertView.findViewById(R.id.head_image);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.content = (TextView)convertView.findViewById(R.id.content);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.letterNew = (ImageView)convertView.findViewById(R.id.letter_new);
			convertView.setTag(holder);
		} else {
			holder = (Holder)convertView.getTag();
		}
		// Resets the avatar to the placeholder before the asynchronous load, so a recycled row
		// does not show the previous user's face while loading.
		holder.headImage.setImageResource(R.drawable.head_face_bg);
		// Listeners are re-created on each bind to capture the current position; they call
		// letters.get(position) at click time, so the list must not change without a refresh.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				PrivateLetterFragment.selectUserInfo = letters.get(position).getInfo();
				PrivateLetterFragment.selectItem = position;
				// Registering, opening and then unregistering shows the menu for this one view
				// without leaving it registered for later long presses.
				fragment.registerForContextMenu(v);
				fragment.getActivity().openContextMenu(v);
				fragment.unregisterForContextMenu(v);
				return true;
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(fragment.getActivity(), ChatActivity.class);
				intent.putExtra("userinfo", letters.get(position).getInfo());
				// The key is removed before the broadcast so any receiver that rebuilds the list
				// already sees this conversation as read.
				PrivateLetterFragment.letterMap.remove(letters.get(position).getInfo().getId());
				fragment.getActivity().sendBroadcast(new Intent("new_string"));
				fragment.getActivity().startActivity(intent);
			}
		});
		
		SolraLixDragonApp.imageLoader.displayImage(letter.getInfo().getHeadimage(), holder.headImage, SolraLixDragonApp.options);
		SpannableStringBuilder html = ParseMsgUtil.convetToHtml(letter.getInfo().getNickname(), fragment.getActivity());
		holder.name.setText(html, TextView.BufferType.SPANNABLE);
		// preview of the latest letter depends on its content type
		if(letter.getLetters().get(0).getCtype()==Letter.CTYPE_TEXT){
			html = ParseMsgUtil.convetToHtml(letter.getLetters().get(0).getContent(), fragment.getActivity());
			holder.content.setText(html, TextView.BufferType.SPANNABLE);
		}else if(letter.getLetters().get(0).getCtype()==Letter.CTYPE_IMAGE){
			holder.content.setText("["+SolraLixDragonApp.app.getString(R.string.pic)+"]");
		}else if(letter.getLetters().get(0).getCtype()==Letter.CTYPE_AUDIO){
			holder.content.setText("["+SolraLixDragonApp.app.getString(R.string.voice)+"]");
		}else if(letter.getLetters().get(0).getCtype()==Letter.CTYPE_STICKER){
			holder.content.setText("["+SolraLixDragonApp.app.getString(R.string.emoji)+"]");
		}
		// The time is kept as a numeric string; a non-numeric value makes Long.parseLong throw
		// NumberFormatException.
		holder.time.setText(TimeUtil.getBeforeTimeStr(Long.parseLong(letter.getLetters().get(0).getTime())));
		// Both branches set visibility and colour because rows are recycled; an unread row gets
		// the marker and red text, a read row hides the marker and goes back to grey.
		if(PrivateLetterFragment.letterMap.containsKey(letter.getInfo().getId())){
			holder.letterNew.setVisibility(View.VISIBLE);
			holder.content.setTextColor(Color.RED);
		}else{
			holder.letterNew.setVisibility(View.GONE);
			holder.content.setTextColor(Color.parseColor("#848381"));
		}
		return convertView;
	}

	/**
	 * Per-row cache of child views, stored as the row view's tag.
	 */
	class Holder {
		ImageView headImage;
		TextView name, time, content;
		ImageView letterNew;
	}
	
}
