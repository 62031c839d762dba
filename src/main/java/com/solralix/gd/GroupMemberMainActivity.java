/*
 * Base activity that loads a group's member list in the background and shows up to five member
 * avatars plus a total count. Those views (group_member, total_members_count and
 * group_member_layout) must exist in the subclass layout. getGroupMembers starts the task, and its
 * callback passes the returned list and count to showMembers. Tapping the member area opens member
 * management for the group owner and a plain user list for everyone else.
 */
package com.solralix.gd;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solralix.gd.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.entity.Ftuan;
import com.solralix.gd.entity.UserInfo;
import com.solralix.gd.http.task.FanTuanMemberTask;
import com.solralix.widget.RoundAngleImageView;

import java.util.List;

/**
 * 饭团成员头像
 * 
 *
 */
public class GroupMemberMainActivity extends AnalyticBaseFragmentActivity {
	private FanTuanMemberTask.GetFTMembersTask getFtMemTask;

	/**
	 * 获取饭团成员
	 */
	public final void getGroupMembers(final Ftuan ftuan) {
		getFtMemTask = new FanTuanMemberTask.GetFTMembersTask(this,
				String.valueOf(ftuan.getId()), "0", new FanTuanMemberTask.onGetMemberListener() {

					@Override
					public void onGetMembers(ArrayList<UserInfo> memberList,
							int userCount) {
						showMembers(ftuan, memberList, userCount);
					}
				});
		getFtMemTask.execute(null, null);
	}

	private final void showMembers(final Ftuan ftuan, final List<UserInfo> users,
			int totalMembers) {
		LinearLayout membersLayout = (LinearLayout) this
				.findViewById(R.id.group_member);
		// Clearing first keeps repeated loads from piling up avatars.
		membersLayout.removeAllViews();
		// Shows at most five avatars: a list of three shows three, and a list of twelve shows
		// five.
		for (int i = 0; i < 5 && i < users.size() ; i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.group_member_item_main, null);
			ImageView groupManIcon = (ImageView) view
					.findViewById(R.id.group_main_icon);
			// The marker icon is visible only on the avatar whose id equals the group owner's id.
			if(users.get(i).getId().equals(ftuan.getUserInfo().getId())){
				groupManIcon.setVisibility(View.VISIBLE);
			}else{
				groupManIcon.setVisibility(View.INVISIBLE);
			}
			RoundAngleImageView imageView = (RoundAngleImageView) view
					.findViewById(R.id.member_item);
			LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(0, 0);
			// Sizes scale with screen width. At 720 px the cell is 720/8-5 = 85 px square and the
			// image 720/8-12 = 78 px, leaving 7 px of space.
			flp.width = SolraLixDragonApp.screenwidth / 8 - 5;
			flp.height = SolraLixDragonApp.screenwidth / 8 - 5;
			flp.leftMargin = 3;
			imageView.getLayoutParams().width = SolraLixDragonApp.screenwidth / 8 - 12;
			imageView.getLayoutParams().height = SolraLixDragonApp.screenwidth / 8 - 12;
			membersLayout.addView(view, flp);
			SolraLixDragonApp.imageLoader.displayImage(users.get(i)
					.getHeadimage(), imageView,SolraLixDragonApp.options);
		}
		TextView totalCount = (TextView) this
				.findViewById(R.id.total_members_count);
		// The count shown is the userCount from the task, not the list size, so it can exceed the
		// avatars displayed.
		totalCount
				.setText(SolraLixDragonApp.app.getString(R.string.total) + ":" + totalMembers + getString(R.string.human));
		this.findViewById(R.id.group_member_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// This owner check uses case-sensitive equals, unlike the ignore-case
						// check in GroupMemberActivity.
						if(ftuan.getUserInfo().getId().equals(SolraLixDragonApp.myuserid)){
							Intent intent = new Intent(getApplicationContext(), GroupMemberActivity.class);
							intent.putExtra("ftuan", ftuan);
							startActivity(intent);
						}else{
							Intent intent = new Intent(
									getApplicationContext(),
									UserListAcitvity.class);
							intent.putExtra("from", "group_member");
							intent.putExtra("ftid", String.valueOf(ftuan.getId()));
							intent.putExtra("guid", SolraLixDragonApp.myuserid);
							startActivity(intent);
						}
					}
				});
	}
	
}
