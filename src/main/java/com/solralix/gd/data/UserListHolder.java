/*
 * Public references to the views of one user list row: nickname, avatar, role and gender icons,
 * level, checkbox, VIP icon and counts.
 */
package com.solralix.gd.data;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class UserListHolder {
	public  TextView nick;
	public  ImageView headface;
	public ImageView adminIcon,taskManIcon,userGender,userPosition;
	public  TextView underName;
	public  TextView level;
	public CheckBox checked;
	public ImageView vipIcon;
	public TextView signDays,flowerCount,score;
}
