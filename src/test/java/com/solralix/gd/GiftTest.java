/*
 * Tests gifts on a star's trip post. A signed-in fan opens the trip, checks that the three gifts
 * in the panel show different icons, sends two of one gift, and checks the coin balance on the
 * server and in the app. One more of the same gift is then refused with a recharge prompt and no
 * charge, and the post's received-gifts grid shows the count of 2.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A fan sends gifts to the star's trip post; each gift shows its own icon, the price list sets the cost, the post shows them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class GiftTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	@Test
	public void sendGiftsToATrip() throws Exception {
		AppDriver app = new AppDriver();
		BoardActivity board = LoginTest.board(app);
		// The personal button is tapped before signing in, and the trip list is then reached
		// through the 行程 menu entry.
		board.findViewById(R.id.personal_fwd).performClick();
		JSONObject u = LoginTest.signIn(app, 25);
		LoginTest.click(board.findViewById(R.id.menu_list), "行程");
		app.waitFor(() -> StarTripTest.row(app.top().getWindow().getDecorView(), "新专辑签售会") != null, 5000);
		StarTripTest.row(app.top().getWindow().getDecorView(), "新专辑签售会").performClick();
		app.waitFor(() -> app.top() instanceof StarTripContentActivity, 5000);
		StarTripContentActivity a = (StarTripContentActivity) app.top();
		a.findViewById(R.id.want_send).performClick();
		ViewPager pager = a.findViewById(R.id.props_pager);
		// All the gifts fit on one page, so there must be exactly one page and one child view
		// before the grid is read.
		app.waitFor(() -> pager.getAdapter().getCount() == 1 && pager.getChildCount() == 1, 5000);
		GridView grid = (GridView) pager.getChildAt(0);
		java.util.Set<Integer> icons = new java.util.HashSet<Integer>();
		// Icons load asynchronously, so the set is rebuilt on every poll. The centre pixel of each
		// bitmap stands for its icon; three different colours mean three different icons. Icons
		// that are not bitmaps yet are skipped.
		app.waitFor(() -> {
			icons.clear();
			for (int i = 0; i < grid.getChildCount(); i++) {
				Drawable d = ((ImageView) grid.getChildAt(i).findViewById(R.id.grid_icon)).getDrawable();
				if (d instanceof BitmapDrawable)
					icons.add(((BitmapDrawable) d).getBitmap().getPixel(((BitmapDrawable) d).getBitmap().getWidth() / 2, ((BitmapDrawable) d).getBitmap().getHeight() / 2));
			}
			return icons.size() == 3;
		}, 5000);
		assertEquals("the three gifts' icons differ", 3, icons.size());
		AppDriver.png(a, new File("target/screens/shopsearch-gift-panel.png"));
		EditText count = a.findViewById(R.id.selected_count);
		// The count is set before position 1 is selected, and the main looper is idled so the
		// selection takes effect before the send.
		count.setText("2");
		grid.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.send_gift).performClick();
		app.waitFor(() -> "应援成功!".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("应援成功!", ShadowToast.getTextOfLatestToast());
		// The server shows 5 coins left after two gifts, and the app's copy is polled until it
		// matches.
		assertEquals(5, u.getInt("xcoinRest"));
		app.waitFor(() -> SolraLixDragonApp.user.getXcoinRest() == 5, 5000);
		assertEquals("the app's balance follows the server's", 5, SolraLixDragonApp.user.getXcoinRest());
		// With 5 coins one more of the same gift is refused, so its price is above 5. The server
		// balance stays at 5.
		count.setText("1");
		grid.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.send_gift).performClick();
		assertEquals("余额不足,确定要去充值吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(5, u.getInt("xcoinRest"));
		GridView received = a.findViewById(R.id.received_gift_view);
		// The refused send adds nothing: the grid has one entry, and its count is 2.
		app.waitFor(() -> received.getAdapter().getCount() == 1, 5000);
		assertEquals("2", ((TextView) received.getAdapter().getView(0, null, received).findViewById(R.id.gift_count)).getText().toString());
		AppDriver.png(a, new File("target/screens/shopsearch-gift.png"));
	}
}
