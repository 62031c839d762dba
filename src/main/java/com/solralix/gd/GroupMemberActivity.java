/*
 * Hosts two fragments in one container, one for adding and one for removing members of the group
 * passed as the "ftuan" extra, and switches between them with two tab views. onCreate reuses
 * fragments the FragmentManager restored under the tags "add" and "del"; otherwise it creates and
 * adds both. It then shows the add fragment and hides the delete one. The witch field records the
 * visible tab (0 add, 1 del), so tapping the current tab again does nothing. Only the group's
 * owner gets admin state passed to the add fragment; other users also have the add and delete
 * icons hidden.
 */
package com.solralix.gd;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solralix.gd.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.gd.adapter.GroupMemberAdapter;
import com.solralix.gd.entity.Ftuan;
import com.solralix.gd.fragments.GroupAddFragment;
import com.solralix.gd.fragments.GroupDelFragment;

/**
 * 管理成员
 *
 */
public class GroupMemberActivity extends AnalyticBaseFragmentActivity {
	FrameLayout addTab;
	RelativeLayout delTab;
	ImageView addView;
	ImageView delView;
	TextView activityName;
	String ftid;
	GroupAddFragment addFragment;
	GroupDelFragment delFragment;
	/**
	 * Broadcast action sent when switching back to the add tab after a member was removed.
	 */
	public static final String HASDELMEMBER = "hasdelmember";
	int witch = 0;
	/**
	 * This flag is static, so its value outlives this activity instance and is shared with any
	 * code that sets it; this class only reads it.
	 */
	public static boolean hasDelMember = false; // 判断是否删除过成员
	int userState = GroupMemberAdapter.USERSTATE_NORMAL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.group_member);
		addTab = (FrameLayout) findViewById(R.id.add_tab);
		delTab = (RelativeLayout) findViewById(R.id.del_tab);
		addView = (ImageView) findViewById(R.id.add);
		delView = (ImageView) findViewById(R.id.del);
		activityName = (TextView) findViewById(R.id.activity_name);
		Ftuan ftuan = (Ftuan) this.getIntent().getSerializableExtra("ftuan");
		ftid = String.valueOf(ftuan.getId());
		// The owner check compares ids ignoring case. A group without UserInfo counts as not owned
		// by this user.
		if (ftuan.getUserInfo() != null && ftuan.getUserInfo().getId()
				.equalsIgnoreCase(SolraLixDragonApp.myuserid)) {
			userState = GroupMemberAdapter.USERSTATE_ADMIN;
		} else {
			addView.setVisibility(View.GONE);
			delView.setVisibility(View.GONE);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("ftuan", ftuan);
		addFragment = (GroupAddFragment) getSupportFragmentManager().findFragmentByTag("add");
		delFragment = (GroupDelFragment) getSupportFragmentManager().findFragmentByTag("del");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Only the add fragment decides whether to create both fragments. When it was restored,
		// delFragment comes from its own tag lookup above.
		if (addFragment == null) {
			addFragment = GroupAddFragment.newInstance(bundle, userState, ftid);
			delFragment = GroupDelFragment.newInstance(new Bundle(), ftid);
			ft.add(R.id.container, addFragment, "add");
			ft.add(R.id.container, delFragment, "del");
		}
		ft.hide(delFragment);
		ft.show(addFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		// commitAllowingStateLoss lets the transaction commit even after state was saved, at the
		// cost of losing it if state is restored.
		ft.commitAllowingStateLoss();

		addTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (witch == 0)
					return;
				// Tells receivers of HASDELMEMBER that members were removed before the add tab
				// shows again. The flag is not reset here, so it broadcasts on every later switch
				// back.
				if (hasDelMember) {
					Intent intent = new Intent(HASDELMEMBER);
					sendBroadcast(intent);
				}
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.hide(delFragment);
				ft.show(addFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_NONE);
				ft.commitAllowingStateLoss();
				addView.setImageResource(R.drawable.add_on);
				delView.setImageResource(R.drawable.del_down);
				witch = 0;
				activityName.setText(R.string.add_member);
			}
		});
		delTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (witch == 1)
					return;
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.hide(addFragment);
				ft.show(delFragment);
				ft.setTransition(FragmentTransaction.TRANSIT_NONE);
				ft.commitAllowingStateLoss();
				addView.setImageResource(R.drawable.add_down);
				delView.setImageResource(R.drawable.del_on);
				witch = 1;
				activityName.setText(R.string.del_member);
			}
		});

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GroupMemberActivity.this.finish();
			}
		});

	}

}
