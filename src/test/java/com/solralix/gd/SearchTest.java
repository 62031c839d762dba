/*
 * Drives the search screen end to end under Robolectric against a test server started once for the
 * class. Queries go in through the editor's send action. The test checks that an all-blank query
 * raises a toast, then searches stars, fans and groups in turn. It opens result rows into detail
 * screens, checking each survives a rotation, and writes screenshots under target/screens.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.inputmethod.EditorInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solralix.gd.entity.MyGroup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Search star apps by keyword and fans by nickname; an empty query is refused on the device. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	/**
	 * Gives the field focus in both the view and Robolectric's shadow activity, then submits the
	 * text with IME_ACTION_SEND as a keyboard would.
	 */
	static void search(MainSearchActivity a, String q) {
		EditText e = a.findViewById(R.id.search_edit);
		e.setFocusableInTouchMode(true);
		e.requestFocus();
		shadowOf(a).setCurrentFocus(e);
		e.setText(q);
		e.onEditorAction(EditorInfo.IME_ACTION_SEND);
	}

	@Test
	public void searchStarsAndFans() throws Exception {
		// Gives user "2" an avatar URL on the server before logging in as that user.
		AppDriver.server.users.get("2").put("headface", "http://img.example/h2.png");
		CheckInTest.login("2");
		AppDriver app = new AppDriver();
		MainSearchActivity a = app.launch(MainSearchActivity.class, new Intent());
		// "歌手" appearing marks the screen as loaded.
		app.waitFor(() -> AppDriver.texts(a).contains("歌手"), 5000);
		// Two spaces count as empty, so the expected result is the empty_msg toast rather than a
		// search.
		search(a, "  ");
		assertEquals(a.getString(R.string.empty_msg), ShadowToast.getTextOfLatestToast());
		search(a, "小");
		ListView found = a.findViewById(R.id.search_listview);
		// The wait only needs more than one row; the next line pins the count at exactly 2.
		app.waitFor(() -> found.getVisibility() == View.VISIBLE && found.getCount() > 1, 5000);
		assertEquals(2, found.getCount());
		assertEquals("林小夏", ((MyGroup) found.getItemAtPosition(0)).getName());
		AppDriver.png(a, new File("target/screens/shopsearch-search.png"));
		a.findViewById(R.id.search_person).performClick();
		search(a, "米粉");
		app.waitFor(() -> AppDriver.texts(a).contains("小米粉"), 5000);
		assertTrue(AppDriver.texts(a).toString(), AppDriver.texts(a).contains("小米粉"));
		AppDriver.png(a, new File("target/screens/shopsearch-search2.png"));
		// another user's page shows that user's gender, and keeps that user when the phone turns
		search(a, "星迹");
		app.waitFor(() -> AppDriver.texts(a).contains("星迹官方"), 5000);
		View row = FanGroupTest.find(a.getWindow().getDecorView(), "星迹官方");
		// Climbs from the matched text view up to the row that is a direct ListView child, since
		// performItemClick needs that row and its position.
		while (!(row.getParent() instanceof ListView))
			row = (View) row.getParent();
		((ListView) row.getParent()).performItemClick(row, ((ListView) row.getParent()).getPositionForView(row), 0);
		app.waitFor(() -> app.top() instanceof MainStubActivity && AppDriver.texts(app.top()).contains("星迹官方"), 5000);
		Drawable gender = ((TextView) app.top().findViewById(R.id.title)).getCompoundDrawables()[2];
		// Drawables are compared by constant state because each load yields a new instance; a
		// missing drawable maps to null so the assertion fails instead of throwing.
		assertEquals(a.getResources().getDrawable(R.drawable.girl_list).getConstantState(), gender == null ? null : gender.getConstantState());
		app.rotate();
		FollowsTest.shows(app, "星迹官方");
		app.back();
		// the group search keeps the main app's titles when the phone turns
		MainSearchActivity b = (MainSearchActivity) app.rotate();
		b.findViewById(R.id.search_group).performClick();
		search(b, "应援");
		app.waitFor(() -> AppDriver.texts(b).contains("[星迹]小米粉后援会"), 5000);
		assertTrue(AppDriver.texts(b).toString(), AppDriver.texts(b).containsAll(java.util.Arrays.asList("[星迹]小米粉后援会", "1/50", "一起应援")));
		AppDriver.png(b, new File("target/screens/shopsearch-search3.png"));
		FanGroupTest.click(b, "小米粉后援会");
		app.waitFor(() -> app.top() instanceof GroupInfoActivity && AppDriver.texts(app.top()).contains("1/50"), 5000);
		assertTrue(AppDriver.texts(app.top()).toString(), AppDriver.texts(app.top()).containsAll(java.util.Arrays.asList("小米粉后援会", "1/50", "星迹")));
	}
}
