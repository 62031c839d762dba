/*
 * Shows a checkable list of users, where each OptionalUser wraps a UserInfo, and reuses row views
 * through a UserListHolder stored as the view tag. Binding a row fills in the name with emoji
 * markup, the gender icon, location, level, score, role icons and avatar, and sets the checkbox
 * from the entry's check flag. Tapping a row flips that flag and also toggles the user in a
 * separate checkedList matched by user id; tapping the avatar opens that user's homepage.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.StubActivity;
import com.solralix.gd.data.OptionalUser;
import com.solralix.gd.data.UserListHolder;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.fragments.HomepageFragment;
import com.solralix.gd.utils.LayoutUtil;

import java.util.List;

public class CheckUserAdapter extends CheckAdapter{
	
	private Context mContext;
    private ImageFetcher mImageFetcher;
	/**
	 * Filled only by row taps, not from the entries' initial check flags, so it can differ from
	 * getCheckedList().
	 */
	private ArrayList<OptionalUser> checkedList=new ArrayList<OptionalUser>();

	public CheckUserAdapter(List checkableUser, Context context, ImageFetcher imageFetcher) {
		super(checkableUser);
		mContext=context;
		mImageFetcher=imageFetcher;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UserListHolder holder;
		// A new row is inflated and its views looked up once; reused rows take the holder from the
		// tag, so every field below is reset on each bind.
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.check_user_listitem, null);
			holder=new UserListHolder();
			holder.headface=(ImageView)convertView.findViewById(R.id.head_image);
			holder.nick=(TextView)convertView.findViewById(R.id.nickname);
			holder.underName=(TextView)convertView.findViewById(R.id.underName);
			holder.level=(TextView)convertView.findViewById(R.id.level);
			holder.score=(TextView)convertView.findViewById(R.id.user_score);
			holder.taskManIcon=(ImageView)convertView.findViewById(R.id.task_man_icon);
			holder.flowerCount=(TextView)convertView.findViewById(R.id.flower_count);
			holder.adminIcon=(ImageView)convertView.findViewById(R.id.admin_icon);
			holder.checked=(CheckBox)convertView.findViewById(R.id.check_user);
			convertView.setTag(holder);
			
		}else{
			holder=(UserListHolder)convertView.getTag();
		}
		
		final OptionalUser checkUser= (OptionalUser)getCheckableList().get(position);
		SpannableStringBuilder html=ParseMsgUtil.convetToHtml(checkUser.getUser().getNickname(),mContext);
		holder.nick.setText(html, TextView.BufferType.SPANNABLE);
		// Gender 0 clears the icon, and 1 or 2 sets the boy or girl icon sized to its own minimum
		// bounds; any other value leaves the icon the reused row already had.
		if (checkUser.getUser().getGender() == 0) {
			holder.nick.setCompoundDrawables(null, null, null, null);
		}
		if (checkUser.getUser().getGender() == 1) {
			Drawable d = mContext.getResources().getDrawable(R.drawable.boy_list);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			holder.nick.setCompoundDrawables(null, null, d, null);
		}
		if (checkUser.getUser().getGender() == 2) {
			Drawable d = mContext.getResources().getDrawable(R.drawable.girl_list);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			holder.nick.setCompoundDrawables(null, null, d, null);
		}
		// Both parts empty give "," and show the location error text; level1 A with an empty
		// level2 shows "A,".
		String loc=checkUser.getUser().getLevel1()+","+checkUser.getUser().getLevel2();
		if (loc==null || loc.trim().equals(",") ) {
			holder.underName.setText(SolraLixDragonApp.app.getString(R.string.location_error));
		}else {
			holder.underName.setText(loc);
		}
		
		LayoutUtil.setLevelText(mContext, holder.level, checkUser.getUser().getUser_level());
		holder.score.setText(SolraLixDragonApp.app.getString(R.string.integration)+":"+checkUser.getUser().getScore());
		// Both role icons are set to visible or gone on every bind, so a reused row never keeps
		// another user's icon.
		if(checkUser.getUser().getRcode()==UserInfo.TASK_MAN){
			holder.taskManIcon.setVisibility(View.VISIBLE);
				
		}else{
			holder.taskManIcon.setVisibility(View.GONE);
		}
		if(checkUser.getUser().getRcode()==UserInfo.ADMIN){
			holder.adminIcon.setVisibility(View.VISIBLE);
				
		}else{
			holder.adminIcon.setVisibility(View.GONE);
		}
		
		holder.checked.setVisibility(View.VISIBLE);
		mImageFetcher.loadImage(checkUser.getUser().getHeadimage(), holder.headface);
		// The checkbox mirrors the entry's own check flag, not checkedList.
		if(checkUser.isCheck()){
			holder.checked.setChecked(checkUser.isCheck());
		}else{
			holder.checked.setChecked(checkUser.isCheck());
		}	
		// The listener is replaced on each bind, so the captured position and holder match the
		// current row. For example, tapping an unchecked user not yet in checkedList appends them,
		// flips the box to checked and stores true in their flag; a second tap removes the first
		// list entry with the same id and stores false.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public synchronized void onClick(View v) {
				OptionalUser oUser= (OptionalUser)getCheckableList().get(position);
				boolean isFound=false;
				for(int i=0;i<checkedList.size();i++){
					OptionalUser iUser=checkedList.get(i);
					if(iUser.getUser().getId().equals(oUser.getUser().getId())){
						checkedList.remove(i);
						isFound=true;
						break;
					}
				}
				if(!isFound){
					checkedList.add(oUser);
				}
				holder.checked.setChecked(!holder.checked.isChecked());
				OptionalUser iUser=(OptionalUser)getCheckableList().get(position);
				iUser.setCheck(holder.checked.isChecked());
			}
		});
		
		holder.headface.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens StubActivity with the HomepageFragment class and a bundle holding the
				// user's id under guid; FLAG_ACTIVITY_CLEAR_TOP closes activities above an
				// existing StubActivity in the task instead of stacking a new one.
				Intent intent=new Intent(mContext, StubActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("guid", checkUser.getUser().getId());
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", HomepageFragment.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}

	/**
	 * Returns the field itself, not a copy, so later taps change what callers hold.
	 */
	public ArrayList<OptionalUser> getMyCheckedList() {
		return checkedList;
	}
}
