package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.solralix.gd.entity.StarPoint;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J20: a fan sends gifts to the star's trip post; the price list sets the cost, the post shows them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class GiftTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	@Test
	public void sendGiftsToATrip() throws Exception {
		JSONObject u = AppDriver.server.users.get("2").put("xcoinRest", 30);
		CheckInTest.login("2");
		StarPoint trip = new StarPoint();
		trip.fillThis(new JSONObject().put("id", 502).put("title", "演唱会").put("content", "北京站").put("user", AppDriver.server.userInfo("1"))
				.put("photos", new JSONArray()).put("videos", new JSONArray()).put("musics", new JSONArray()).put("myVoices", new JSONArray()));
		AppDriver app = new AppDriver();
		StarTripContentActivity a = app.launch(StarTripContentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StarTripContentActivity.class).putExtra("slm", trip));
		a.findViewById(R.id.want_send).performClick();
		ViewPager pager = a.findViewById(R.id.props_pager);
		app.waitFor(() -> pager.getAdapter().getCount() == 1 && pager.getChildCount() == 1, 5000);
		GridView grid = (GridView) pager.getChildAt(0);
		EditText count = a.findViewById(R.id.selected_count);
		count.setText("3");
		grid.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.send_gift).performClick();
		assertEquals("余额不足,确定要去充值吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(30, u.getInt("xcoinRest"));
		count.setText("2");
		grid.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.send_gift).performClick();
		app.waitFor(() -> "应援成功!".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals("应援成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(10, u.getInt("xcoinRest"));
		GridView received = a.findViewById(R.id.received_gift_view);
		app.waitFor(() -> received.getAdapter().getCount() == 1, 5000);
		assertEquals("2", ((TextView) received.getAdapter().getView(0, null, received).findViewById(R.id.gift_count)).getText().toString());
		AppDriver.png(a, new File("target/screens/shopsearch-gift.png"));
	}
}
