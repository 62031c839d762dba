/*
 * Tests fan groups through the UI: creating a group (including the blank-name check), finding it
 * among hot groups, applying, accepting, removing and re-inviting members, and setting a chat
 * background. A further test races the group list task. Helpers switch the signed-in user by
 * writing `SolraLixDragonApp`'s static fields, search the live view tree by text or by id, and
 * check effects in the server's seeded groups and notices. The server is set up once per class, so
 * members, invites and groups changed by one test remain for the tests that follow.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.solralix.gd.entity.AdminInfo;
import com.solralix.gd.entity.Notice;
import com.solralix.gd.entity.ShowUserInfo;
import com.solralix.gd.fragments.HomepageFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A fan creates a group from her groups list, the star finds it among the hot groups and applies, the fan accepts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FanGroupTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	/**
	 * Signs in without the login screen by copying the server's token and profile for `uid` into
	 * the app's static fields. Screens launched afterwards act as this user, so call it before
	 * opening them.
	 */
	static void as(String uid) throws Exception {
		SolraLixDragonApp.myuserid = uid;
		SolraLixDragonApp.token = AppDriver.server.users.get(uid).getString("token");
		ShowUserInfo u = new ShowUserInfo();
		AdminInfo.fromLoginJson(u, AppDriver.server.users.get(uid));
		SolraLixDragonApp.user = u;
	}

	/** Clicks the list row (or header) showing the text. */
	static boolean click(Activity a, String text) {
		// Climbs from the matching text to the child of the list, so the click reaches the row's
		// handler rather than the bare label. With no list above it, the climb stops at the root.
		// It returns false when the text is not shown.
		View v = find(a.getWindow().getDecorView(), text);
		while (v != null && v.getParent() instanceof View && !(v.getParent() instanceof AbsListView))
			v = (View) v.getParent();
		return v != null && v.performClick();
	}

	/**
	 * Depth-first search in child order that skips hidden subtrees entirely. It matches on
	 * `contains`, so searching for "应援二团" also finds "[星迹]应援二团".
	 */
	static View find(View v, String text) {
		if (!v.isShown())
			return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	/**
	 * The tests keep the returned group and read it again after later actions, so they rely on the
	 * server updating these seeded objects in place. Returns null when no group has the name.
	 */
	static JSONObject group(String name) throws Exception {
		JSONArray gs = AppDriver.server.seed.getJSONArray("groups");
		for (int i = 0; i < gs.length(); i++)
			if (gs.getJSONObject(i).optString("name").equals(name))
				return gs.getJSONObject(i);
		return null;
	}

	/**
	 * Returns the first notice with this recipient and type, or null if there is none.
	 */
	static JSONObject notice(String to, int type) {
		for (JSONObject n : AppDriver.server.notices)
			if (n.optString("to").equals(to) && n.optInt("type") == type)
				return n;
		return null;
	}

	/** The user's own homepage, whose 饭团 entry opens the groups list. */
	static Activity groups(final AppDriver app, final String name) throws Exception {
		Bundle bundle = new Bundle();
		// The homepage shown is the current user's own, so `as` must have run first.
		bundle.putString("guid", SolraLixDragonApp.myuserid);
		final StubActivity home = app.launch(StubActivity.class, new Intent(RuntimeEnvironment.getApplication(), StubActivity.class)
				.putExtra("bundle", bundle).putExtra("fragmentclass", HomepageFragment.class));
		// The newline in the search text restricts the match to the count label, which breaks the
		// line after 饭团, rather than any text that merely contains the word.
		app.waitFor(() -> find(home.getWindow().getDecorView(), "饭团\n") != null, 5000);
		home.findViewById(R.id.user_home_groupcount).performClick();
		// Waits for a new top screen that already shows the named group, which means the list's
		// data has arrived.
		app.waitFor(() -> app.top() != home && find(app.top().getWindow().getDecorView(), name) != null, 5000);
		return app.top();
	}

	@Test
	public void aGroupIsCreatedFoundAppliedToAndAccepted() throws Exception {
		as("2");
		AppDriver app = new AppDriver();
		Activity list = groups(app, "小米粉后援会");
		assertTrue(AppDriver.texts(list).toString(), AppDriver.texts(list).contains("[星迹]星迹官方饭团"));
		assertTrue(click(list, "创建饭团"));
		app.waitFor(() -> app.top() instanceof CreateGroupActivity, 3000);
		CreateGroupActivity create = (CreateGroupActivity) app.top();
		((TextView) create.findViewById(R.id.group_name)).setText("  ");
		create.findViewById(R.id.group_ok).performClick();
		assertEquals("请填写饭团名称", ShadowToast.getTextOfLatestToast());
		((TextView) create.findViewById(R.id.group_name)).setText("应援二团");
		((TextView) create.findViewById(R.id.group_card)).setText("二团");
		((TextView) create.findViewById(R.id.group_intr)).setText("第二个应援团");
		create.findViewById(R.id.group_ok).performClick();
		// The create page finishes only once the server has accepted the group, so the seed can be
		// read straight after.
		app.waitFor(() -> create.isFinishing(), 5000);
		JSONObject g = group("应援二团");
		assertNotNull(g);
		assertEquals("2", g.getString("creator"));
		assertEquals("第二个应援团", g.getString("descrp"));
		// The open list picks up the new group without being reopened.
		app.waitFor(() -> find(list.getWindow().getDecorView(), "应援二团") != null, 5000);
		assertTrue("the list shows the new group", AppDriver.texts(list).contains("[星迹]应援二团"));
		AppDriver.png(list, new File("target/screens/groups-list.png"));
		// With 小米粉后援会 and 应援二团 she now has two groups, and the create entry is gone.
		assertTrue("no third group may be created", find(list.getWindow().getDecorView(), "创建饭团") == null);

		as("1");
		// A separate driver gives the star her own stack of screens, apart from the fan's.
		AppDriver star = new AppDriver();
		Activity starList = groups(star, "星迹官方饭团");
		// The click is retried until the hot-groups header is shown, because `click` returns false
		// while it is missing.
		star.waitFor(() -> click(starList, "热门饭团"), 3000);
		star.waitFor(() -> star.top() instanceof HotGroupListActivity && find(star.top().getWindow().getDecorView(), "应援二团") != null, 5000);
		assertTrue(star.top() + " " + AppDriver.texts(star.top()), click(star.top(), "应援二团"));
		star.waitFor(() -> star.top() instanceof GroupInfoActivity, 3000);
		GroupInfoActivity info = (GroupInfoActivity) star.top();
		AppDriver.png(info, new File("target/screens/groups-info.png"));
		info.findViewById(R.id.showgroupinfo_login).performClick();
		star.waitFor(() -> info.isFinishing(), 5000);
		// The star's application is stored on the group under "applies", and a `TUANMEMBER` notice
		// goes to owner 2.
		assertEquals("1", g.getJSONArray("applies").getString(0));
		JSONObject apply = notice("2", Notice.TUANMEMBER);
		assertNotNull("the owner gets the application", apply);

		as("2");
		// The owner answers by passing the notice straight to `GroupNotifyActivity`, without going
		// through a message list.
		Notice n = new Notice();
		n.fillThis(apply);
		AppDriver owner = new AppDriver();
		GroupNotifyActivity answer = owner.launch(GroupNotifyActivity.class, new Intent().putExtra("notice", n));
		assertTrue(AppDriver.texts(answer).contains("星迹官方"));
		answer.findViewById(R.id.ok).performClick();
		owner.waitFor(() -> answer.isFinishing(), 5000);
		// Accepting moves the star from "applies" to "members" and sends her a `TUANMESSAGE`
		// notice with extend type 7.
		assertEquals(2, g.getJSONArray("members").length());
		assertEquals(0, g.getJSONArray("applies").length());
		assertEquals(7, notice("1", Notice.TUANMESSAGE).getJSONObject("extend").getInt("type"));

		// the owner removes the star again; the finished create page hears the removal no more
		settings(owner, "2", "应援二团");
		GroupMemberActivity members = members(owner);
		select(owner, members, R.id.del_tab, "星迹官方");
		shown(members.getWindow().getDecorView(), R.id.select_ok).performClick();
		// Both the server's member count and the page's toast are awaited, because the request
		// finishes before the toast appears.
		owner.waitFor(() -> g.getJSONArray("members").length() == 1 && "移除成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(1, g.getJSONArray("members").length());
		assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the member page from the group's settings. */
	static GroupMemberActivity members(AppDriver app) throws Exception {
		app.top().findViewById(R.id.group_member_layout).performClick();
		app.waitFor(() -> app.top() instanceof GroupMemberActivity, 3000);
		return (GroupMemberActivity) app.top();
	}

	/** On the member page's tab, picks the member shown by the name and waits until she counts as chosen. */
	static void select(AppDriver app, GroupMemberActivity members, int tab, String name) throws Exception {
		members.findViewById(tab).performClick();
		app.waitFor(() -> find(members.getWindow().getDecorView(), name) != null, 5000);
		pick(members, name);
		// "已选1人" confirms that exactly one member is chosen before the caller presses confirm.
		app.waitFor(() -> AppDriver.texts(members).contains("已选1人"), 1000);
	}

	/** Taps the avatar of the member grid's row whose name shows the text. */
	static void pick(Activity a, String name) {
		View row = find(a.getWindow().getDecorView(), name);
		// Climbs until the view contains a `member_head`, which is the grid cell holding the name.
		// The name must be on screen, as `select` makes sure by waiting first.
		while (row.findViewById(R.id.member_head) == null)
			row = (View) row.getParent();
		row.findViewById(R.id.member_head).performClick();
	}

	/** The shown view with the id (both member pages have one). */
	static View shown(View v, int id) {
		// Hidden subtrees are skipped, so on a page with two such buttons only the visible tab's
		// button is returned. The matching child is searched twice: once to test it and once to
		// return the result.
		if (!v.isShown())
			return null;
		if (v.getId() == id)
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (shown(((ViewGroup) v).getChildAt(i), id) != null)
				return shown(((ViewGroup) v).getChildAt(i), id);
		return null;
	}

	/** The owner opens his group's chat from the groups list, then its settings. */
	static Activity settings(AppDriver app, String uid, String group) throws Exception {
		// Returns the groups list rather than the settings page, which is `app.top()`, so callers
		// can reopen the group from the list later.
		as(uid);
		Activity list = groups(app, group);
		assertTrue(click(list, group));
		app.waitFor(() -> app.top() instanceof TuanChatActivity, 5000);
		app.top().findViewById(R.id.setting).performClick();
		app.waitFor(() -> app.top() instanceof CreateGroupActivity, 3000);
		return list;
	}

	@Test
	public void theOwnerRemovesAMemberAndInvitesHerAgain() throws Exception {
		AppDriver app = new AppDriver();
		settings(app, "1", "星迹官方饭团");
		// The seeded official group starts with two members, the star and 小米粉; the settings page
		// shows both before the member page is opened.
		app.waitFor(() -> ((ViewGroup) app.top().findViewById(R.id.group_member)).getChildCount() == 2, 5000);
		GroupMemberActivity members = members(app);
		shown(members.getWindow().getDecorView(), R.id.select_ok).performClick();
		// Pressing confirm with nobody picked only shows a toast.
		assertEquals("没有选择", ShadowToast.getTextOfLatestToast());
		select(app, members, R.id.del_tab, "小米粉");
		AppDriver.png(members, new File("target/screens/groups-members.png"));
		assertTrue(AppDriver.texts(members).contains("已选1人"));
		shown(members.getWindow().getDecorView(), R.id.select_ok).performClick();
		JSONObject g = group("星迹官方饭团");
		app.waitFor(() -> g.getJSONArray("members").length() == 1 && "移除成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		// Only the owner, uid 1, is left.
		assertEquals("1", g.getJSONArray("members").getString(0));
		assertEquals("移除成功", ShadowToast.getTextOfLatestToast());

		// The add tab sends an invite: she is listed under "invites", not under "members".
		select(app, members, R.id.add_tab, "小米粉");
		shown(members.getWindow().getDecorView(), R.id.select_ok).performClick();
		app.waitFor(() -> g.getJSONArray("invites").length() == 1 && "邀请成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("2", g.getJSONArray("invites").getString(0));
		assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());

		as("2");
		Notice n = new Notice();
		// Chooses user 2's notice whose extend type is 2. If there are several, later ones
		// overwrite earlier ones, so the last one is used.
		for (JSONObject o : AppDriver.server.notices)
			if (o.optString("to").equals("2") && o.optJSONObject("extend").optInt("type") == 2)
				n.fillThis(o);
		AppDriver fan = new AppDriver();
		GroupNotifyActivity answer = fan.launch(GroupNotifyActivity.class, new Intent().putExtra("notice", n));
		answer.findViewById(R.id.ok).performClick();
		fan.waitFor(() -> answer.isFinishing(), 5000);
		assertEquals(2, g.getJSONArray("members").length());
	}

	@Test
	public void groupListsRefreshedAtOnceEachShowTheSavedListFirst() throws Exception {
		as("2");
		AppDriver app = new AppDriver();
		// One-element arrays let the listener lambda change the counters.
		final int[] saved = { 0 }, fresh = { 0 };
		// A call with `finished` set counts a fresh result. An earlier call whose first group is
		// present counts a read of the saved list.
		com.solralix.gd.http.task.GetHotMyGroupTask.GetHotGroupListen count = (groups, rest, finished) -> {
			if (finished)
				fresh[0]++;
			else if (groups.get(0) != null)
				saved[0]++;
		};
		// The first run writes the saved list; resetting `saved` afterwards leaves only the 60
		// quick runs to count.
		new com.solralix.gd.http.task.GetHotMyGroupTask(count, 0, true).executeA();
		app.waitFor(() -> fresh[0] == 1, 5000);
		saved[0] = 0;
		// Sixty tasks started 3 ms apart overlap with one another. Each must finish once, giving 1
		// + 60 = 61 fresh results, and each must read a saved list that has a first group. Any
		// read that found no first group would leave `saved` below 60.
		for (int i = 0; i < 60; i++) {
			new com.solralix.gd.http.task.GetHotMyGroupTask(count, 0, true).executeA();
			Thread.sleep(3);
		}
		app.waitFor(() -> fresh[0] == 61, 30000);
		assertEquals(61, fresh[0]);
		assertEquals("no refresh read the saved list while another wrote it", 60, saved[0]);
	}

	@Test
	public void theOwnerGivesHisGroupAChatBackground() throws Exception {
		AppDriver app = new AppDriver();
		// Owner 2 opens 小米粉后援会, and its `CreateGroupActivity` serves as the edit page.
		Activity list = settings(app, "2", "小米粉后援会");
		CreateGroupActivity edit = (CreateGroupActivity) app.top();
		edit.findViewById(R.id.chat_backgroup).performClick();
		app.waitFor(() -> app.top() instanceof UploadImageActivity, 3000);
		UploadImageActivity pick = (UploadImageActivity) app.top();
		// Selects context item 1. The result delivered next answers an `ACTION_PICK` request for a
		// gallery image.
		pick.onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(1));
		// The number of server files before the pick lets the upload show up as growth in the map.
		int files = AppDriver.server.files.size();
		org.robolectric.Shadows.shadowOf(pick).receiveResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(PublishPhotoTest.picture("back.jpg", 300, 500))));
		app.waitFor(() -> AppDriver.server.files.size() > files, 5000);
		// A condition that is never true simply lets 300 ms pass while the app finishes its work;
		// the same pattern is used further down.
		app.waitFor(() -> false, 300);
		edit.findViewById(R.id.group_ok).performClick();
		JSONObject g = group("小米粉后援会");
		// The saved background is an http URL whose path must be a key of the uploaded files.
		app.waitFor(() -> g.optString("background").startsWith("http"), 5000);
		assertTrue(g.toString(), AppDriver.server.files.containsKey(new java.net.URL(g.getString("background")).getPath()));
		app.waitFor(() -> edit.isFinishing(), 3000);
		// The chat from before the edit is remembered so that the reopened one can be told apart.
		// The new chat must carry a group object with the new background.
		final Activity first = app.top();
		app.back();
		app.waitFor(() -> false, 500);
		assertTrue(click(list, "小米粉后援会"));
		app.waitFor(() -> app.top() instanceof TuanChatActivity && app.top() != first, 5000);
		assertEquals(g.getString("background"), ((com.solralix.gd.entity.Ftuan) app.top().getIntent().getSerializableExtra("ftuan")).getBackground());
		app.waitFor(() -> false, 1000);
		AppDriver.png(app.top(), new File("target/screens/groups-chat-background.png"));
	}
}
