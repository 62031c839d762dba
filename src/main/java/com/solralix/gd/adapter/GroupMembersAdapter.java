/*
 * Shows a group's members with two header rows built from groupmemberowner: position 0 shows the
 * owner heading and position 2 the member heading. visitors[0] fills position 1 and each later
 * visitors[i] fills position i + 2, so the first user sits under the owner heading and the rest
 * under the member heading. Each member row shows gender, nickname, a subtitle chosen by
 * whichState, VIP styling, level, rcode icon and a rounded avatar.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.data.UserListHolder;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.utils.SolralixBitmapDisplayer;
import com.solralix.gd.utils.WidgetUtils;
import com.solralix.gd.utils.dLog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class GroupMembersAdapter extends BaseAdapter {
	private List visitors = new ArrayList();
	private Context mContext;
	private String guid;
	/**
	 * false shows getNumberValue as a date-time under the name; true shows getLevel1() and
	 * getLevel2() joined by a comma.
	 */
	private boolean whichState;
	private boolean visitorList;
	
	public GroupMembersAdapter(List visitors, Context mContext, String guid,
			boolean whichState) {
		this.visitors = visitors;
		this.mContext = mContext;
		this.guid = guid;
		this.whichState = whichState;
	}

	public void setWhichState(boolean whichState) {
		this.whichState = whichState;
	}

	public boolean isVisitorList() {
		return visitorList;
	}

	public void setVisitorList(boolean visitorList) {
		this.visitorList = visitorList;
	}

	public List<Object> getVisitors() {
		return visitors;
	}

	public void setVisitors(List<Object> visitors) {
		this.visitors = visitors;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	@Override
	public int getCount() {
		// With n users the count is n + 2 for n > 1, 2 for n = 1 (owner heading plus owner) and 0
		// when empty; e.g. 3 users give 5 rows: heading, user 0, heading, user 1, user 2.
		return visitors.size() > 1 ? visitors.size() + 2
				: (visitors.size() == 1 ? 2 : visitors.size());
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Heading rows are inflated fresh on every call and carry no tag.
		if (position == 0) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.groupmemberowner, null);
			TextView groupOwner = (TextView) convertView
					.findViewById(R.id.groupmemberowner_groupowner);
			TextView groupMe = (TextView) convertView
					.findViewById(R.id.groupmemberowner_groupmember);
			groupOwner.setVisibility(View.VISIBLE);
			groupMe.setVisibility(View.GONE);
			return convertView;
		}
		if (position == 2) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.groupmemberowner, null);
			TextView groupOwner = (TextView) convertView
					.findViewById(R.id.groupmemberowner_groupowner);
			TextView groupMe = (TextView) convertView
					.findViewById(R.id.groupmemberowner_groupmember);
			groupOwner.setVisibility(View.GONE);
			groupMe.setVisibility(View.VISIBLE);
			return convertView;
		}
		UserListHolder userListHolder;
		// A recycled heading view has no tag, so a member layout is inflated instead of casting a
		// null holder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.vistor_item, null);
			userListHolder = new UserListHolder();
			userListHolder.headface = (ImageView) convertView
					.findViewById(R.id.head_image);
			userListHolder.nick = (TextView) convertView
					.findViewById(R.id.nickname);
			userListHolder.underName = (TextView) convertView
					.findViewById(R.id.underName);
			userListHolder.vipIcon = (ImageView) convertView
					.findViewById(R.id.user_vip);
			userListHolder.level = (TextView) convertView
					.findViewById(R.id.user_level);
			userListHolder.userGender = (ImageView) convertView
					.findViewById(R.id.user_gender);
			userListHolder.userPosition = (ImageView) convertView
					.findViewById(R.id.user_position);
			convertView.setTag(userListHolder);
		} else {
			userListHolder = (UserListHolder) convertView.getTag();
		}
		// Position 1 maps to index 0; positions from 3 on subtract 2, e.g. position 4 reads index
		// 2.
		UserInfo user = (UserInfo) visitors.get(position
				- (position == 1 ? 1 : 2));
		if (user.getGender() == 0) {
		}
		if (user.getGender() == 1) {
			userListHolder.userGender.setImageResource(R.drawable.male_icon);
		}
		if (user.getGender() == 2) {
			userListHolder.userGender.setImageResource(R.drawable.female_icon);
		}
		userListHolder.nick.setText(user.getNickname());
		if (!whichState) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// SimpleDateFormat.format accepts a Number and treats it as epoch milliseconds.
			String time = dateFormat.format(user.getNumberValue());
			userListHolder.underName.setText(time);
		} else {
			dLog.e("time", user.getLevel1() + "," + user.getLevel2() + ","
					+ user.getNumberValue());
			userListHolder.underName.setText(user.getLevel1() + ","
					+ user.getLevel2());
		}
		// VIP value 1 shows the icon and a red nickname; any other value hides the icon and resets
		// the colour to 0xFF313131, which recycled rows need.
		if (user.getVip() == 1) {
			userListHolder.vipIcon.setVisibility(View.VISIBLE);
			userListHolder.nick.setTextColor(Color.RED);
		} else {
			userListHolder.vipIcon.setVisibility(View.GONE);
			userListHolder.nick.setTextColor(0xFF313131);
		}

		userListHolder.level.setText("LV" + user.getUser_level());

		WidgetUtils.setUserRcode(userListHolder.userPosition, user.getRcode());
		
		Picasso.with(SolraLixDragonApp.app)
		.load(user.getHeadimage()).placeholder(R.drawable.default_circle_user_img)
		.transform(new Transformation() {
			
			@Override
			public String key() {
				return "";
			}
			
			@Override
			public Bitmap transform(Bitmap arg0) {
				
				// The rounded result replaces the source, so the source bitmap is recycled once
				// getRoundedCornerBitmap returns.
				Bitmap bmp = SolralixBitmapDisplayer.getRoundedCornerBitmap(arg0);
				if (arg0 != null) {
					arg0.recycle();
				}
				return bmp;
			}
		})
		.into(userListHolder.headface);
		return convertView;
	}
}
