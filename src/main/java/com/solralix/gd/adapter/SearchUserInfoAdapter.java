/*
 * Renders a list of UserInfo search results as rows of the vistor_item layout, building each row's
 * views once and rebinding them on reuse. getView inflates a row only when no recycled view is
 * offered and caches its child views in a UserListHolder stored as the row's tag. Rows then read
 * that tag back instead of searching the layout again. All formatting of nickname, gender, VIP
 * state, level and admin badge is delegated to WidgetUtils. Avatars load asynchronously through
 * Picasso.
 */
package com.solralix.gd.adapter;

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
import com.solralix.gd.utils.WidgetUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Users found by nickname, one vistor_item row each.
 */
public class SearchUserInfoAdapter extends BaseAdapter {
	/**
	 * The list is held by reference, not copied; getCount and getView read it directly.
	 */
	private List<UserInfo> users;

	public SearchUserInfoAdapter(List<UserInfo> users) {
		this.users = users;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserListHolder holder;
		// A null convertView means no row is available to recycle; only then is the layout
		// inflated and the holder built, so findViewById runs once per row view.
		if (convertView == null) {
			convertView = LayoutInflater.from(SolraLixDragonApp.app).inflate(R.layout.vistor_item, null);
			holder = new UserListHolder();
			holder.headface = (ImageView) convertView.findViewById(R.id.head_image);
			holder.nick = (TextView) convertView.findViewById(R.id.nickname);
			holder.underName = (TextView) convertView.findViewById(R.id.underName);
			holder.vipIcon = (ImageView) convertView.findViewById(R.id.vip_icon);
			holder.level = (TextView) convertView.findViewById(R.id.level);
			holder.score = (TextView) convertView.findViewById(R.id.user_score);
			holder.adminIcon = (ImageView) convertView.findViewById(R.id.admin_icon);
			convertView.setTag(holder);
		} else {
			holder = (UserListHolder) convertView.getTag();
		}
		UserInfo user = users.get(position);
		holder.nick.setText(user.getNickname());
		WidgetUtils.setEmojiText(holder.nick, user.getNickname());
		WidgetUtils.setUserGenderIcon(holder.nick, user.getGender());
		WidgetUtils.setVipRedFont(holder.nick, user.getVip());
		// Visibility is set in both branches because a recycled row may still show the icon from a
		// VIP user it displayed before.
		holder.vipIcon.setVisibility(user.getVip() == 1 ? View.VISIBLE : View.GONE);
		if (user.getVip() == 1) {
			WidgetUtils.setVipLevel(holder.vipIcon, user.getVipLevel());
		}
		// Province and city are joined with a comma, e.g. "A" and "B" give "A,B"; two empty parts
		// give just ",", which is replaced by the location_error string.
		String loc = user.getLevel1() + "," + user.getLevel2();
		holder.underName.setText(loc.trim().equals(",") ? SolraLixDragonApp.app.getString(R.string.location_error) : loc);
		WidgetUtils.setUserLevel(holder.level, user.getUser_level());
		holder.score.setText(user.getScore() + "分");
		WidgetUtils.setHUserRcode(holder.adminIcon, user.getRcode());
		// The default_user drawable shows while the image loads, and also replaces any avatar left
		// over from a recycled row.
		Picasso.with(SolraLixDragonApp.app).load(user.getHeadimage()).placeholder(R.drawable.default_user).into(holder.headface);
		return convertView;
	}
}
