/*
 * Drives the app in Robolectric: it launches QuitActivity, waits for BoardActivity and logs in as
 * user "2". It then presses the free-points button on MoreScoreActivity and checks that the
 * StubActivity this opens hosts MoreAppRecommendFragment and lists the expected app names. Finally
 * it clicks the board's star item, confirms the dialog and checks that an ACTION_VIEW intent for
 * the download page was started.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.solralix.gd.fragments.MoreAppRecommendFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The recommended apps from the points page, and the drawer's main-app item offering its download page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecommendTest {

	/**
	 * Calls AppDriver.server() once for the class, before any test launches an activity.
	 */
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	@Test
	public void recommendedAppsComeFromTheServerAndTheMainAppItemOffersItsDownload() throws Exception {
		final AppDriver app = new AppDriver();
		app.launch(QuitActivity.class, new Intent(Intent.ACTION_MAIN));
		app.waitFor(() -> AppDriver.find(app.screens, BoardActivity.class) != null, 8000);
		BoardActivity board = AppDriver.find(app.screens, BoardActivity.class);
		// The login comes after the board appears and before MoreScoreActivity is launched, so the
		// points screen opens for user "2".
		CheckInTest.login("2");
		final MoreScoreActivity points = app.launch(MoreScoreActivity.class, new Intent(RuntimeEnvironment.getApplication(), MoreScoreActivity.class));
		// A condition that never holds makes waitFor run to its 1500 ms limit, which gives the
		// points screen time before its button is clicked.
		app.waitFor(() -> false, 1500);
		points.findViewById(R.id.getfree_score_btn).performClick();
		// The wait needs both the StubActivity and one expected name, so the assertions below run
		// on a list that has been filled.
		app.waitFor(() -> AppDriver.find(app.screens, StubActivity.class) != null
				&& AppDriver.texts(AppDriver.find(app.screens, StubActivity.class)).contains("林小夏"), 5000);
		StubActivity recs = AppDriver.find(app.screens, StubActivity.class);
		assertTrue(recs.getSupportFragmentManager().findFragmentById(R.id.stub_content) instanceof MoreAppRecommendFragment);
		assertTrue(AppDriver.texts(recs).toString(), AppDriver.texts(recs).containsAll(java.util.Arrays.asList("林小夏", "周一鸣")));
		AppDriver.png(recs, new java.io.File("target/screens/recommend.png"));

		// The click goes to the label's grandparent, so the star text view must sit two levels
		// below the clickable drawer item; a change in that nesting breaks the click.
		View star = SettingsTest.withText(board.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.star));
		((View) star.getParent().getParent()).performClick();
		// Confirming the dialog and then idling the main looper lets any posted activity start run
		// before getNextStartedActivity is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().contains("mdown/appdown.html"));
	}
}
