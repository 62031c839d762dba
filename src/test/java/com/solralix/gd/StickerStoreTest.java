package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.solralix.gd.adapter.MotionCursorAdapter;
import com.solralix.gd.emoji.EmojiAdapter;
import com.solralix.gd.entity.Sticker;
import com.solralix.gd.fragments.StickerStoreFragment;
import com.solralix.gd.provider.StickerProvider;
import com.solralix.service.DownloadMotionThread;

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
import java.util.ArrayList;
import java.util.List;

/** J33: a fan's free sticker pack downloads; a paid one is bought in the store with coins; both packs and emoji are sent from the chat's panel. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class StickerStoreTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	static List<String> stored() {
		List<String> l = new ArrayList<String>();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContentUris.withAppendedId(StickerProvider.CONTENT_URI, 101), new String[] { "adid" }, null, null, null);
		while (c.moveToNext())
			l.add(c.getString(0));
		c.close();
		return l;
	}

	static GridView grid(View v, Class<?> adapter) {
		if (v instanceof GridView && adapter.isInstance(((GridView) v).getAdapter()))
			return (GridView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (grid(((ViewGroup) v).getChildAt(i), adapter) != null)
				return grid(((ViewGroup) v).getChildAt(i), adapter);
		return null;
	}

	static void buy(AppDriver app, StickerDetailActivity d) throws Exception {
		d.findViewById(R.id.pay).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("消费6米", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.waitFor(() -> ShadowToast.getLatestToast() != null, 5000);
	}

	@Test
	public void buyAPackWithCoins() throws Exception {
		JSONObject u = AppDriver.server.users.get("2").put("xcoinRest", 8);
		AppDriver app = new AppDriver();
		app.launch(QuitActivity.class, new Intent(Intent.ACTION_MAIN));
		app.waitFor(() -> AppDriver.find(app.screens, BoardActivity.class) != null && SolraLixDragonApp.storePriceMap.get(200) != null, 8000);
		CheckInTest.login("2");
		new DownloadMotionThread().call();
		assertEquals(java.util.Arrays.asList("3101", "3102", "3103"), stored());
		StubActivity store = app.launch(StubActivity.class, new Intent(RuntimeEnvironment.getApplication(), StubActivity.class)
				.putExtra("bundle", new Bundle()).putExtra("fragmentclass", StickerStoreFragment.class));
		app.waitFor(() -> AppDriver.texts(store).contains("星星猫"), 3000);
		assertTrue(AppDriver.texts(store).containsAll(java.util.Arrays.asList("萌萌兔", "免费", "6米粒", "会员表情")));
		AppDriver.png(store, new File("target/screens/stickers-store.png"));
		ListView list = store.findViewById(R.id.comment_list);
		list.getAdapter().getView(2, null, list).performClick();
		app.waitFor(() -> AppDriver.find(app.screens, StickerDetailActivity.class) != null
				&& AppDriver.texts(AppDriver.find(app.screens, StickerDetailActivity.class)).contains("会眨眼的星星猫"), 5000);
		StickerDetailActivity d = AppDriver.find(app.screens, StickerDetailActivity.class);
		assertTrue(AppDriver.texts(d).containsAll(java.util.Arrays.asList("星星猫", "6米", "星迹官方")));
		AppDriver.png(d, new File("target/screens/stickers-detail.png"));
		u.put("xcoinRest", 3);
		buy(app, d);
		assertEquals("余额不足!", ShadowToast.getTextOfLatestToast());
		assertEquals(3, u.getInt("xcoinRest"));
		ShadowToast.reset();
		u.put("xcoinRest", 8);
		buy(app, d);
		assertEquals("购买成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, u.getInt("xcoinRest"));
		assertTrue(Sticker.isItemAvailable("32"));
		new DownloadMotionThread().call();
		assertEquals(java.util.Arrays.asList("3101", "3102", "3103", "3201", "3202"), stored());

		ProfileTest.page(app, "1", "星迹官方").findViewById(R.id.private_letter).performClick();
		ChatActivity chat = (ChatActivity) FollowsTest.shows(app, "星迹官方");
		chat.findViewById(R.id.emoji_switcher).performClick();
		((ViewGroup) chat.findViewById(R.id.motion_chooser)).findViewById(32).performClick();
		ViewPager vp = chat.findViewById(R.id.emoji_pager);
		app.waitFor(() -> grid(vp, MotionCursorAdapter.class) != null && grid(vp, MotionCursorAdapter.class).getCount() == 2, 5000);
		assertEquals(2, grid(vp, MotionCursorAdapter.class).getCount());
		AppDriver.png(chat, new File("target/screens/stickers-panel.png"));
		grid(vp, MotionCursorAdapter.class).performItemClick(null, 1, 1);
		app.waitFor(() -> AppDriver.server.seed.getJSONArray("letters").toString().contains("3202"), 5000);
		JSONObject sent = AppDriver.server.seed.getJSONArray("letters").getJSONObject(AppDriver.server.seed.getJSONArray("letters").length() - 1);
		assertEquals(11000, sent.getInt("ctype"));
		assertEquals("3202", sent.getString("content"));

		chat.findViewById(R.id.emojimood).performClick();
		app.waitFor(() -> grid(vp, EmojiAdapter.class) != null, 3000);
		grid(vp, EmojiAdapter.class).performItemClick(null, 0, 0);
		grid(vp, EmojiAdapter.class).performItemClick(null, 1, 1);
		String typed = ((android.widget.EditText) chat.findViewById(R.id.comment_text)).getText().toString();
		assertTrue(typed, typed.matches("(\\[e\\]\\w+\\[/e\\]){2}"));
		AppDriver.png(chat, new File("target/screens/stickers-emoji.png"));
		chat.findViewById(R.id.send).performClick();
		app.waitFor(() -> AppDriver.server.seed.getJSONArray("letters").length() == 2, 3000);
		assertEquals("\uD83D\uDE03\uD83D\uDE04", AppDriver.server.seed.getJSONArray("letters").getJSONObject(1).getString("content"));
	}
}
