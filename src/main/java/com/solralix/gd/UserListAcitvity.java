/*
 * Hosts one user-list screen chosen by the "from" intent extra. onCreate sets the title for that
 * value, and initViews adds the matching fragment to R.id.container under a tag equal to the
 * value, passing "guid" and other extras along. For "select_friend", an OK button is shown as a
 * buy button; its click posts a delayed message whose handler finds the fragment by that tag and
 * opens StickerDetailGiftActivity with the checked friends and the "commodity" extra. The title
 * checks and fragment checks must cover the same values, since the handler finds its fragment only
 * by tag.
 */
package com.solralix.gd;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.Analytics.AnalyticBaseFragmentActivity;
import com.solralix.gd.data.OptionalUser;
import com.solralix.gd.data.ShowCommodityDetail;
import com.solralix.gd.fragments.ArounderFragment;
import com.solralix.gd.fragments.FlowersFragement;
import com.solralix.gd.fragments.FollowedFragment;
import com.solralix.gd.fragments.GiftSenderFragment;
import com.solralix.gd.fragments.GroupMembersFragment;
import com.solralix.gd.fragments.SearchFansFragment;
import com.solralix.gd.fragments.SearchFriendFragment;
import com.solralix.gd.fragments.SignRankFragment;
import com.solralix.gd.fragments.UserListFragment;
import com.solralix.gd.fragments.VistorFragment;

import java.util.ArrayList;

public class UserListAcitvity extends AnalyticBaseFragmentActivity {
	TextView title;
	String fromString;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.user_list_activity);
		title = (TextView)findViewById(R.id.title);
		// Read once and used by both the title checks here and initViews. The checks are separate
		// ifs that mix equalsIgnoreCase and equals, so "FOLLOW" matches its branch while
		// "SIGN_LIST" does not.
		fromString = getIntent().getStringExtra("from");
		if (fromString.equalsIgnoreCase("location")) {
			title.setText(R.string.neighbour);
		}
		if (fromString.equalsIgnoreCase("follow")) {
			// The title depends on whether "guid" is the current user's id: the user's own lists
			// get my_follow or follow_me, and anyone else's get ta_follow or follow_ta.
			if (getIntent().getStringExtra("guid").equals(SolraLixDragonApp.myuserid)) {
				title.setText(R.string.my_follow);
			}
			else {
				title.setText(R.string.ta_follow);
			}
		}
		if (fromString.equalsIgnoreCase("follow_me")) {
			if (getIntent().getStringExtra("guid").equals(SolraLixDragonApp.myuserid)) {
				title.setText(R.string.follow_me);
			}
			else {
				title.setText(R.string.follow_ta);
			}
		}
		if (fromString.equalsIgnoreCase("freaders")) {
			title.setText(R.string.freaders_list);
		}
		if (fromString.equals("group_member")) {
			title.setText(R.string.group_member);
		}
		if (fromString.equals("fans_list")) {
			title.setText(R.string.search);
		}
		if (fromString.equals("sign_list")) {
			title.setText("初心榜");
		}
		if (fromString.equals("gift_sender_tops")) {
			title.setText("送礼的人");
		}
		if ("select_friend".equalsIgnoreCase(fromString)) {
			title.setText(R.string.select_friends);
			findViewById(R.id.ok).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.ok)).setText(R.string.buy);
			findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Posts message 0 after 200 ms; the handler field below processes it.
					handler.sendEmptyMessageDelayed(0, 200);
				}
			});
		}
		initViews();
	}
	
	/**
	 * Bound to the thread that created the activity. It reads the checked list from the fragment
	 * tagged "select_friend", so it works only in that mode.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SearchFriendFragment fragment = (SearchFriendFragment) getSupportFragmentManager()
					.findFragmentByTag("select_friend");
			ArrayList<OptionalUser> users = fragment.getCheckedList();//这是选中的好友
			ShowCommodityDetail scd = (ShowCommodityDetail) getIntent()
					.getSerializableExtra("commodity");//这是购买的物品
			// An empty checked list shows the gift_tip toast; otherwise the friends and the
			// commodity are forwarded together.
			if (users.size() <= 0&&fragment.getCheckedList().size()<=0) {
				Toast.makeText(SolraLixDragonApp.app,
						SolraLixDragonApp.app.getString(R.string.gift_tip),
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(UserListAcitvity.this,
						StickerDetailGiftActivity.class);
				intent.putExtra("friends", fragment.getCheckedList());
				intent.putExtra("commodity", scd);
				startActivity(intent);
			}
		};
	};
	
	private void initViews() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// If the container already holds a fragment, as after the activity is recreated, none is
		// added again; the back button listener above is still set.
		if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Bundle bundle = new Bundle();
		// Fragments built from this bundle all get "guid". Follow modes add "type" (default 0),
		// freaders adds "spid" and "type" (default 2), and group_member adds "ftid".
		bundle.putString("guid", getIntent().getStringExtra("guid"));
		if ("vistor".equals(fromString)) {
			UserListFragment fragment = VistorFragment.newInstance(bundle);
			ft.add(R.id.container, fragment, "vistor");
			ft.attach(fragment);
		}
		
		if ("location".equalsIgnoreCase(fromString)) {
			UserListFragment fragment = ArounderFragment.newInstance(bundle);
			ft.add(R.id.container, fragment, "location");
			ft.attach(fragment);
		}
		
		if ("follow".equalsIgnoreCase(fromString) 
				|| "follow_me".equalsIgnoreCase(fromString)) {
			// "follow" and "follow_me" share FollowedFragment and the tag "follow".
			bundle.putInt("type", getIntent().getIntExtra("type", 0));
			UserListFragment fragment = FollowedFragment.newInstance(bundle);
			ft.add(R.id.container, fragment, "follow");
			ft.attach(fragment);
		}
		
		if ("freaders".equalsIgnoreCase(fromString)) {
			bundle.putString("spid", getIntent().getStringExtra("spid"));
			bundle.putInt("type", getIntent().getIntExtra("type", 2));
			UserListFragment fragment = FlowersFragement.newInstance(bundle);
			ft.add(R.id.container, fragment, "freaders");
			ft.attach(fragment);
		}
		
		if (fromString.equalsIgnoreCase("group_member")) {
			bundle.putString("ftid", getIntent().getStringExtra("ftid"));
			GroupMembersFragment fragment = GroupMembersFragment.newInstance(bundle);
			ft.add(R.id.container, fragment, "group_member");
			ft.attach(fragment);
		}
		
		if (fromString.equalsIgnoreCase("fans_list")) {
			SearchFansFragment fragment = SearchFansFragment.newInstance();
			ft.add(R.id.container, fragment, "fans_list");
			ft.attach(fragment);
		}
		if ("select_friend".equalsIgnoreCase(fromString)) {
			SearchFriendFragment fragment = SearchFriendFragment.newInstance();
			ft.add(R.id.container, fragment, "select_friend");
			ft.attach(fragment);
		}
		if (fromString.equals("sign_list")) {
			SignRankFragment fragment = SignRankFragment.newInstance();
			ft.add(R.id.container, fragment, "sign_list");
			ft.attach(fragment);
		}
		if (fromString.equals("gift_sender_tops")) {
			// Passes "sid" and "xptype" (default 0) straight to newInstance instead of through the
			// bundle.
			GiftSenderFragment fragment = GiftSenderFragment.newInstance(getIntent().getStringExtra("sid"), getIntent().getIntExtra("xptype", 0));
			ft.add(R.id.container, fragment, "gift_sender_tops");
			ft.attach(fragment);
		}
		
		// A single commit covers whichever fragment was added; a "from" value matching no branch
		// commits an empty transaction and leaves the container empty.
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		ft.commit();
	}
}
