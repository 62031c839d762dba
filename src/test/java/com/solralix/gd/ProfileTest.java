package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.solralix.gd.entity.ShowUserInfo;
import com.solralix.gd.fragments.HomepageFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J14: one's profile page and editing it. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	static void as(String uid, String token) {
		SolraLixDragonApp.myuserid = uid;
		SolraLixDragonApp.token = token;
		SolraLixDragonApp.user = new ShowUserInfo();
		SolraLixDragonApp.user.setId(uid);
		SolraLixDragonApp.user.setHasRegist(1);
	}

	static StubActivity page(AppDriver app, String guid, String text) throws Exception {
		Bundle bundle = new Bundle();
		bundle.putString("guid", guid);
		final StubActivity stub = app.launch(StubActivity.class, new Intent(RuntimeEnvironment.getApplication(), StubActivity.class)
				.putExtra("bundle", bundle).putExtra("fragmentclass", HomepageFragment.class));
		app.waitFor(() -> AppDriver.texts(stub).contains(text), 5000);
		assertTrue(AppDriver.texts(stub).toString(), AppDriver.texts(stub).contains(text));
		return stub;
	}

	private static void enter(AppDriver app, EditText field, String text) throws Exception {
		field.performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.userinfo_edit)).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.waitFor(() -> false, 600);
	}

	@Test
	public void aFanRenamesHimselfAndTheNewNickShowsOnHisPostsAndToOthers() throws Exception {
		AppDriver.server.posts.add(0, new JSONObject().put("id", 5001).put("title", "我的第一帖").put("spDate", System.currentTimeMillis())
				.put("user", new JSONObject().put("uid", "2").put("nick", "小米粉")).put("photos", new JSONArray()));
		as("2", "tok-fan");
		AppDriver app = new AppDriver();
		StubActivity mine = page(app, "2", "小米粉");
		android.widget.ExpandableListView days = ((com.solralix.widget.pulltorefresh.library.PullToRefreshExpandableListView) mine.findViewById(R.id.homepage_list)).getRefreshableView();
		app.waitFor(() -> days.getExpandableListAdapter().getGroupCount() == 2, 3000);
		assertEquals("his two posts show under their days", 2, days.getExpandableListAdapter().getGroupCount());
		mine.findViewById(R.id.user_img).performClick();
		app.waitFor(() -> app.top() instanceof ModifyUserInfoActivity, 3000);
		final ModifyUserInfoActivity edit = (ModifyUserInfoActivity) app.top();
		EditText nick = (EditText) edit.findViewById(R.id.nick);
		assertEquals("小米粉", nick.getText().toString());

		enter(app, nick, "一个超级长的昵称名字");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nickname_index_outof_bounds), ShadowToast.getTextOfLatestToast());
		assertEquals("a too long nick is not sent", "小米粉", AppDriver.server.users.get("2").getString("nick"));

		enter(app, nick, "米粉二号");
		enter(app, (EditText) edit.findViewById(R.id.user_sign), "天天追星");
		app.waitFor(() -> "天天追星".equals(AppDriver.server.users.get("2").optString("sign")), 3000);
		assertEquals("米粉二号", AppDriver.server.users.get("2").getString("nick"));
		assertEquals("米粉二号", nick.getText().toString());
		edit.onDestroy();
		app.waitFor(() -> AppDriver.texts(mine).contains("天天追星"), 3000);
		assertTrue(AppDriver.texts(mine).toString(), AppDriver.texts(mine).contains("米粉二号"));
		AppDriver.png(mine, new java.io.File("target/screens/users-profile.png"));

		mine.findViewById(R.id.user_home_photocount).performClick();
		app.waitFor(() -> app.top() instanceof UserAlbumsActivity, 3000);
		final UserAlbumsActivity album = (UserAlbumsActivity) app.top();
		com.solralix.gd.entity.XFile up = new com.solralix.gd.entity.XFile();
		up.setMid("777");
		java.util.ArrayList<com.solralix.gd.entity.XFile> files = new java.util.ArrayList<>(java.util.Arrays.asList(up));
		album.sendBroadcast(new Intent("com.solralix.xingji.alluploaded").putExtra("files", files));
		final android.widget.GridView grid = (android.widget.GridView) album.findViewById(R.id.albums_thumbs);
		app.waitFor(() -> grid.getAdapter().getCount() == 2 && AppDriver.server.users.get("2").toString().contains("777"), 5000);
		assertEquals("[\"777\"]", AppDriver.server.users.get("2").getJSONArray("album").toString());
		assertEquals("the add cell and the photo", 2, grid.getAdapter().getCount());

		as("1", "tok-star");
		page(app, "2", "米粉二号");
	}
}
