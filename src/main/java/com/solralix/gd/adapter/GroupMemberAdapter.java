/*
 * Shows group members as head images with a selection tick, for either adding or removing members
 * according to the from code given at construction. Each row's tick follows the member's selected
 * flag; when state is USERSTATE_ADMIN, tapping another member's head toggles both the tick and
 * that flag and broadcasts the choice with an action chosen by from. Members come from setInfos,
 * so the list is empty until one is supplied.
 */
package com.solralix.gd.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.R;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.utils.Utils;

public class GroupMemberAdapter extends BaseAdapter {
	/**
	 * Values for state; only USERSTATE_ADMIN lets a tap change the selection.
	 */
	public static int USERSTATE_ADMIN = 0;// 管理员
	public static int USERSTATE_NORMAL= 1;// 普通用户

	/**
	 * Values for from; any value other than FROM_ADD is treated like FROM_DEL for the tick image
	 * and broadcast action.
	 */
	public static int FROM_ADD = 2;// 添加成员
	public static int FROM_DEL = 3;// 删除成员
	
	/**
	 * Broadcast actions carrying a boolean "isSelected" extra after each toggle.
	 */
	public static String ADD_MEMBER_SELECTED = "add_member_selected";
	public static String DEL_MEMBER_SELECTED = "del_member_selected";
	
	int state;
	int from;
	boolean isSelectAll;
	Context context;
	LayoutInflater inflater;
	private ArrayList<UserInfo> infos = new ArrayList<UserInfo>();

	public ArrayList<UserInfo> getInfos() {
		return infos;
	}

	/**
	 * Replaces the list without copying it, so toggles through setSelected change the caller's
	 * UserInfo objects.
	 */
	public void setInfos(ArrayList<UserInfo> infos) {
		this.infos = infos;
	}

	public GroupMemberAdapter(Context context, int state, int from) {
		this.context = context;
		this.state = state;
		this.from = from;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {

		return infos.size();
	}

	@Override
	public Object getItem(int position) {

		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	class Holder {
		ImageView memberHead;
		ImageView memberSelect;
		ImageView memberHeadBack;
		TextView memberName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final UserInfo info = infos.get(position);
		final Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.group_member_item, null);
			holder.memberHead = (ImageView) convertView
					.findViewById(R.id.member_head);
			holder.memberSelect = (ImageView) convertView
					.findViewById(R.id.member_select);
			holder.memberHeadBack = (ImageView) convertView
					.findViewById(R.id.member_head_back);
			holder.memberName = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		//来源为添加成员或者删除成员，会有不同的勾选框样式
		if(from == FROM_ADD){
			holder.memberSelect.setImageResource(R.drawable.add_select);
		}else {
			holder.memberSelect.setImageResource(R.drawable.del_select);
		}
		
		// The tick is restored from the member's flag on every bind, since a recycled row may
		// still show the previous member's tick.
		if(info.isSelected()){
			holder.memberSelect.setVisibility(View.VISIBLE);
		}else {
			holder.memberSelect.setVisibility(View.GONE);
		}
		
		// 设置点击事件
		holder.memberHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 来源为添加成员或者删除成员，分别发送不同广播
				Intent intent = new Intent();
				if(from == FROM_ADD){
					intent.setAction(ADD_MEMBER_SELECTED);
				}else {
					intent.setAction(DEL_MEMBER_SELECTED);
				}
				// 普通成员不予处理
				if (state == USERSTATE_ADMIN) {
					// 点击事件来自本人选中无效
					if (info.getId().equalsIgnoreCase(SolraLixDragonApp.myuserid)) {
						holder.memberSelect.setVisibility(View.GONE);
					} else {

						// The tick's current visibility decides the toggle, and the flag is set to
						// match, so view and data stay in step.
						if (holder.memberSelect.getVisibility() == View.GONE) {
							holder.memberSelect.setVisibility(View.VISIBLE);
							info.setSelected(true);
							intent.putExtra("isSelected", true);
						} else {
							holder.memberSelect.setVisibility(View.GONE);
							info.setSelected(false);
							intent.putExtra("isSelected", false);
						}						
						
						//将选择结果发送到添加成员Activity或者删除成员Activity
						context.sendBroadcast(intent);
					}
				}

			}
		});

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.memberHead
				.getLayoutParams();
		// Four heads share a row: if dip2px(12) gives 36 and the parent is 720 px wide, each head
		// is (720 - 144)/4 = 144 pixels square.
		params.height = (parent.getWidth() - Utils.dip2px(
				SolraLixDragonApp.app, 12) * 4) / 4;
		params.width = (parent.getWidth() - Utils.dip2px(
				SolraLixDragonApp.app, 12) * 4) / 4;
		holder.memberHead.setLayoutParams(params);
		// The back image shares the same params object, so it always has the head's size.
		holder.memberHeadBack.setLayoutParams(params);

		
		SolraLixDragonApp.imageLoader.displayImage(
				info.getHeadimage(), holder.memberHead,
				SolraLixDragonApp.options);

		// The name always sits 10 dp below the head image.
		holder.memberName.setPadding(0,
				Utils.dip2px(SolraLixDragonApp.app, 10), 0, 0);
		SpannableStringBuilder html = ParseMsgUtil.convetToHtml(
				info.getNickname(),
				SolraLixDragonApp.app);
		holder.memberName.setText(html, TextView.BufferType.SPANNABLE);

		return convertView;
	}

}
