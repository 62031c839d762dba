/*
 * Tests a user's profile page and the editing of nick, sign, avatar, album and gender, all checked
 * against the server's users and files maps. as replaces the static signed-in user. page opens
 * another user's HomepageFragment inside a StubActivity. enter fills a field's edit dialog and
 * confirms it. fromAlbum answers the picture chooser as the phone's gallery would. delete removes
 * the picture shown in the album viewer. The first test runs through one long sequence whose later
 * checks rely on the earlier steps: the rename, then two uploads, then two deletions.
 */
package com.solralix.gd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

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

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/** One's profile page and editing it. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ProfileTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	/**
	 * Installs a fresh ShowUserInfo instead of editing the old one, so no field from an earlier
	 * user stays set.
	 */
	static void as(String uid, String token) {
		SolraLixDragonApp.myuserid = uid;
		SolraLixDragonApp.token = token;
		SolraLixDragonApp.user = new ShowUserInfo();
		SolraLixDragonApp.user.setId(uid);
		SolraLixDragonApp.user.setHasRegist(1);
	}

	/**
	 * Puts the guid in a Bundle under the extra "bundle" and names HomepageFragment under
	 * "fragmentclass". It waits up to 5000 ms for the text, then asserts with the page's texts as
	 * the message, so a failure shows what was on screen.
	 */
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
		// Tapping the field opens an AlertDialog, taken here as the latest dialog shown. Its
		// userinfo_edit box receives the text and its positive button confirms it.
		field.performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.userinfo_edit)).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A plain 600 ms pause lets the save request and any toast finish before the caller
		// checks.
		app.waitFor(() -> false, 600);
	}

	/** Taps the chooser the view opens, its "my album" item, and picks the picture in the phone's gallery. */
	static void fromAlbum(Activity a, View chooser, File picture) {
		// Tapping the view opens a list dialog. Every row whose text equals my_album is tapped,
		// and if none matches, nothing is tapped.
		chooser.performClick();
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItemAtPosition(i).toString().equals(a.getString(R.string.my_album)))
				items.performItemClick(items, i, i);
		// Robolectric hands RESULT_OK and the file's uri to the activity that started a matching
		// ACTION_PICK intent on the images content uri.
		shadowOf(a).receiveResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
				Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	/** Taps 删除 in the album viewer and OK, and checks the viewer then shows a picture of the colour rgb. */
	static MusicAlbumsActivity delete(AppDriver app, int rgb) throws Exception {
		MusicAlbumsActivity viewer = (MusicAlbumsActivity) app.top();
		viewer.findViewById(R.id.del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait needs the server album to have exactly one entry, so this helper works only for
		// user "2" and an album of two before the delete.
		app.waitFor(() -> AppDriver.server.users.get("2").getJSONArray("album").length() == 1 && LockScreenTest.shows(viewer.pager.mCurrentView, rgb), 5000);
		assertTrue("the viewer shows the picture left", LockScreenTest.shows(viewer.pager.mCurrentView, rgb));
		return viewer;
	}

	@Test
	public void aFanRenamesHimselfAndTheNewNickShowsOnHisPostsAndToOthers() throws Exception {
		// Adds a post by user 2 at the front of the server's list, dated now, so his page has
		// posts on two days.
		AppDriver.server.posts.add(0, new JSONObject().put("id", 5001).put("title", "我的第一帖").put("spDate", System.currentTimeMillis())
				.put("user", new JSONObject().put("uid", "2").put("nick", "小米粉")).put("photos", new JSONArray()));
		AppDriver app = new AppDriver();
		BoardActivity board = PublishPhotoTest.board(app, "2");
		board.mMenuDrawer.openMenu();
		board.findViewById(R.id.personal_fwd).performClick();
		StubActivity mine = (StubActivity) FollowsTest.shows(app, "小米粉");
		// The like count is rendered as the label, a newline and the number.
		assertTrue("he has liked nothing: 喜欢 reads 0", AppDriver.texts(mine).contains(mine.getString(R.string.like_common) + "\n0"));
		android.widget.ExpandableListView days = ((com.solralix.widget.pulltorefresh.library.PullToRefreshExpandableListView) mine.findViewById(R.id.homepage_list)).getRefreshableView();
		app.waitFor(() -> days.getExpandableListAdapter().getGroupCount() == 2, 3000);
		assertEquals("his two posts show under their days", 2, days.getExpandableListAdapter().getGroupCount());
		mine.findViewById(R.id.user_img).performClick();
		app.waitFor(() -> app.top() instanceof ModifyUserInfoActivity, 3000);
		final ModifyUserInfoActivity edit = (ModifyUserInfoActivity) app.top();
		EditText nick = (EditText) edit.findViewById(R.id.nick);
		assertEquals("小米粉", nick.getText().toString());

		// A nick of ten characters is refused with the nickname_index_outof_bounds toast, and the
		// server keeps "小米粉".
		enter(app, nick, "一个超级长的昵称名字");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.nickname_index_outof_bounds), ShadowToast.getTextOfLatestToast());
		assertEquals("a too long nick is not sent", "小米粉", AppDriver.server.users.get("2").getString("nick"));

		enter(app, nick, "米粉二号");
		enter(app, (EditText) edit.findViewById(R.id.user_sign), "天天追星");
		// The sign is saved after the nick, so once it reaches the server the nick check below can
		// run without another wait.
		app.waitFor(() -> "天天追星".equals(AppDriver.server.users.get("2").optString("sign")), 3000);
		assertEquals("米粉二号", AppDriver.server.users.get("2").getString("nick"));
		assertEquals("米粉二号", nick.getText().toString());
		File face = PublishPhotoTest.picture("face.jpg", 200, 200);
		fromAlbum(edit, edit.findViewById(R.id.headface), face);
		// The new avatar url contains "/up/" once the upload is done; the bytes stored under its
		// path must equal the file picked.
		app.waitFor(() -> AppDriver.server.users.get("2").optString("headface").contains("/up/"), 8000);
		assertArrayEquals("the new avatar is the picture sent", Files.readAllBytes(face.toPath()),
				AppDriver.server.files.get(new URL(AppDriver.server.users.get("2").getString("headface")).getPath()));
		AppDriver.png(edit, new File("target/screens/users-edit.png"));
		app.back();
		// Going back must refresh his page with the new sign and nick.
		app.waitFor(() -> AppDriver.texts(mine).contains("天天追星"), 3000);
		assertTrue(AppDriver.texts(mine).toString(), AppDriver.texts(mine).contains("米粉二号"));
		AppDriver.png(mine, new java.io.File("target/screens/users-profile.png"));

		mine.findViewById(R.id.user_home_photocount).performClick();
		app.waitFor(() -> app.top() instanceof UserAlbumsActivity, 3000);
		final UserAlbumsActivity album = (UserAlbumsActivity) app.top();
		final android.widget.GridView grid = (android.widget.GridView) album.findViewById(R.id.albums_thumbs);
		// Each pass adds one picture through cell 0, the add cell. Before pass i there are i grid
		// children (the add cell and i - 1 photos), and afterwards the adapter holds i + 1 items.
		for (int i = 1; i <= 2; i++) {
			final int n = i + 1;
			app.waitFor(() -> grid.getChildCount() == n - 1, 3000);
			fromAlbum(album, grid.getChildAt(0).findViewById(R.id.thumb_item), PublishPhotoTest.picture("album" + i + ".jpg", 300, 300));
			app.waitFor(() -> grid.getAdapter().getCount() == n, 8000);
		}
		JSONArray mids = AppDriver.server.users.get("2").getJSONArray("album");
		assertEquals(2, mids.length());
		// Uploaded files are stored under "/up/" followed by the picture's id and an extension,
		// which is what the key check relies on.
		assertTrue("each picture's bytes reach the server", AppDriver.server.files.keySet().toString().contains("/up/" + mids.getString(1) + "."));
		assertEquals("the add cell and the two photos", 3, grid.getAdapter().getCount());
		app.waitFor(() -> grid.getChildCount() == 3, 3000);
		for (int i = 1; i <= 2; i++) {
			android.widget.ImageView cell = grid.getChildAt(i).findViewById(R.id.thumb_item);
			// 0xffc800 is java.awt.Color.ORANGE, the default colour of picture.
			app.waitFor(() -> LockScreenTest.shows(cell, 0xffc800), 5000);
			assertTrue("album picture " + i + " shows in its cell", LockScreenTest.shows(cell, 0xffc800));
		}
		AppDriver.png(album, new File("target/screens/users-album.png"));
		// Child 2 is the second photo, so the viewer opens on it, and delete then removes the last
		// of the two.
		grid.getChildAt(2).findViewById(R.id.thumb_item).performClick();
		app.waitFor(() -> app.top() instanceof MusicAlbumsActivity && LockScreenTest.shows(((MusicAlbumsActivity) app.top()).pager.mCurrentView, 0xffc800), 5000);
		assertTrue("the viewer shows the picture", LockScreenTest.shows(((MusicAlbumsActivity) app.top()).pager.mCurrentView, 0xffc800));
		FanHallTest.settle(app, app.top());
		AppDriver.png(app.top(), new File("target/screens/users-album-viewer.png"));
		MusicAlbumsActivity viewer = delete(app, 0xffc800);
		// Only the first id is left, so the photo removed was the one shown.
		assertEquals("the last of two is deleted", "[\"" + mids.getString(0) + "\"]", AppDriver.server.users.get("2").getJSONArray("album").toString());
		assertEquals("1/1", viewer.tip.getText().toString());

		app.back();
		app.waitFor(() -> grid.getAdapter().getCount() == 2, 3000);
		// A blue picture is added, so the two photos can be told apart by colour: orange first,
		// blue second.
		fromAlbum(album, grid.getChildAt(0).findViewById(R.id.thumb_item), PublishPhotoTest.picture("blue.jpg", 300, 300, java.awt.Color.BLUE));
		app.waitFor(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3, 8000);
		grid.getChildAt(2).findViewById(R.id.thumb_item).performClick();
		// Opens the blue photo, then swipes to the orange one. The check that blue is what remains
		// proves the page swiped to is the one deleted.
		app.waitFor(() -> app.top() instanceof MusicAlbumsActivity && LockScreenTest.shows(((MusicAlbumsActivity) app.top()).pager.mCurrentView, 0x0000ff), 5000);
		((MusicAlbumsActivity) app.top()).pager.setCurrentItem(0, true); // he swipes back to the first
		app.waitFor(() -> LockScreenTest.shows(((MusicAlbumsActivity) app.top()).pager.mCurrentView, 0xffc800), 5000);
		viewer = delete(app, 0x0000ff);
		assertEquals("the first of two is deleted", 1, AppDriver.server.users.get("2").getJSONArray("album").length());
		assertEquals("1/1", viewer.tip.getText().toString());
		FanHallTest.settle(app, viewer);
		AppDriver.png(viewer, new File("target/screens/users-album-deleted.png"));

		// Switching to user 1 shows another user's view of his page, which must carry the new
		// nick.
		as("1", "tok-star");
		page(app, "2", "米粉二号");
	}

	@Test
	public void theStarPicksHerAvatarFromTheAlbumOnHerSettingsPage() throws Exception {
		AppDriver app = new AppDriver();
		// Reaches the settings page through the drawer, "更多" and the user row, a different path to
		// the avatar chooser than the profile editor.
		BoardActivity board = PublishPhotoTest.board(app, "1");
		LoginTest.drawerEnd(app, board);
		LoginTest.click(board.getWindow().getDecorView(), "更多");
		app.waitFor(() -> app.top() instanceof SettingMoreActivity, 3000);
		app.top().findViewById(R.id.userlayout).performClick();
		app.waitFor(() -> app.top() instanceof PersonalInformationActivity, 3000);
		Activity info = app.top();
		// The old avatar url is kept so the wait ends only when the server holds a new one.
		String before = AppDriver.server.users.get("1").optString("headface");
		// A green 120x120 picture keeps this upload apart from the other tests' orange and blue
		// ones.
		File face = PublishPhotoTest.picture("settings-face.jpg", 120, 120, java.awt.Color.GREEN);
		fromAlbum(info, info.findViewById(R.id.headface), face);
		app.waitFor(() -> !before.equals(AppDriver.server.users.get("1").optString("headface")), 8000);
		assertArrayEquals("the picture picked in the album is her avatar", Files.readAllBytes(face.toPath()),
				AppDriver.server.files.get(new URL(AppDriver.server.users.get("1").getString("headface")).getPath()));
	}

	@Test
	public void theStarConfirmsHerGenderUnchangedAndItStays() throws Exception {
		AppDriver app = new AppDriver();
		BoardActivity board = PublishPhotoTest.board(app, "1");
		board.mMenuDrawer.openMenu();
		board.findViewById(R.id.personal_fwd).performClick();
		StubActivity mine = (StubActivity) FollowsTest.shows(app, "星迹官方");
		mine.findViewById(R.id.user_img).performClick();
		app.waitFor(() -> app.top() instanceof ModifyUserInfoActivity, 3000);
		// Opens the gender dialog and confirms it with no choice changed.
		app.top().findViewById(R.id.user_gender).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A plain 1500 ms pause gives any save request time to reach the server before the gender
		// is checked.
		app.waitFor(() -> false, 1500);
		// The server's gender 2 must stay as it was.
		assertEquals("女 is kept", 2, AppDriver.server.users.get("1").getInt("gender"));
	}
}
