/*
 * Shows the filtered contacts in curentList (from ContactFilterBaseAdapter) as rows with screen
 * name, avatar and a check box. It records the ticked contacts by screen name in selectedList,
 * which getSelectedList exposes. Because selection is stored by name rather than by view or
 * position, it stays correct when rows are recycled or the filter changes.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.entity.SinaUserInfo;
import com.solralix.widget.StatusImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class SinaUserFilterAdapter extends ContactFilterBaseAdapter{
	private List<String> selectedList = new ArrayList<String>();
	
	public SinaUserFilterAdapter(Context ctx, ArrayList<SinaUserInfo> contacts) {
		super(ctx, contacts);
	}

	

	/**
	 * Shows default_user while loading and for an empty URL, and caches avatars in memory and on
	 * disk; built once per adapter instance.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showStubImage(R.drawable.default_user)
	.showImageForEmptyUri(R.drawable.default_user)
	.cacheInMemory().cacheOnDisc().build();
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// No view holder is used, so findViewById runs on every bind.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.friend_list_item, null);
		}

		TextView nickName = (TextView) convertView.findViewById(R.id.nick_name);
		
		nickName.setText(curentList.get(position).getScreenName());
		
		final StatusImageView checkbox = (StatusImageView) convertView.findViewById(R.id.check_box);

		// Unchecked boxes become checked and add the name; a checked box is unchecked only if its
		// name is in selectedList, which removes it, so a checked box whose name is missing stays
		// checked.
		checkbox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!checkbox.isChecked()){
					checkbox.setChecked(!checkbox.isChecked());
					checkbox.setImageResource(R.drawable.inspect_checkbox_checked);
					selectedList.add(curentList.get(position).getScreenName());
				}else{
					if(selectedList.contains(curentList.get(position).getScreenName())){
						selectedList.remove(curentList.get(position).getScreenName());
						checkbox.setChecked(checkbox.isChecked()?false:true);
						checkbox.setImageResource(R.drawable.inspect_checkbox_uncheck);
					}
				}
			}
		});
		
		// Applied on every bind because a recycled row still carries the previous contact's check
		// state; this makes the box follow selectedList.
		if(selectedList.contains(curentList.get(position).getScreenName())){
			checkbox.setChecked(true);
			checkbox.setImageResource(R.drawable.inspect_checkbox_checked);
		}else{
			checkbox.setChecked(false);
			checkbox.setImageResource(R.drawable.inspect_checkbox_uncheck);
		}

		ImageView headImage = (ImageView)convertView.findViewById(R.id.img);
		SolraLixDragonApp.imageLoader.displayImage(curentList.get(position).getProfileImageUrl(), headImage, options);
		return convertView;
	}
	
	/**
	 * Returns the live list, not a copy, so changes made by the caller change what the rows show
	 * as checked.
	 */
	public List<String> getSelectedList(){
		return selectedList;
	}

}
