/*
 * Checks helpers the app uses outside any screen: emoji tags becoming characters and image spans,
 * TimeUtil's weekday, month and format results, and account rows saved through UserInfoSp into
 * AppDB and loaded back as the active account.
 */
package com.solralix.gd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.style.ImageSpan;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.db.AppDB;
import com.solralix.gd.emoji.ParseMsgUtil;
import com.solralix.gd.entity.ShowUserInfo;
import com.solralix.local.UserInfoSp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Rules the app rests on: emoji text, dates, the account rows. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void emojiTagsBecomeCharactersAndShowAsImages() {
		String sent = ParseMsgUtil.convertToString("你好[e]1f604[/e]!");
		assertEquals("你好\uD83D\uDE04!", sent);
		assertEquals("an unknown code stays a tag", "[e]abc[/e]", ParseMsgUtil.convertToString("[e]abc[/e]"));
		CharSequence shown = ParseMsgUtil.convetToHtml(sent, SolraLixDragonApp.app);
		assertEquals(sent, shown.toString());
		// One emoji in the text gives one ImageSpan over the unchanged characters.
		assertEquals(1, ((android.text.Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
	}

	@Test
	public void weekdaysCountFromMondayAndDatesFormat() {
		Calendar c = Calendar.getInstance();
		c.set(2026, Calendar.DECEMBER, 14, 9, 5, 0);
		// Weekdays count from Monday as 1 to Sunday as 7, unlike Calendar, where Sunday is 1.
		assertEquals(1, TimeUtil.getIntWeekDay(c.getTimeInMillis()));
		// Setting only the date keeps the 09:05 already set, which the formatted string shows.
		c.set(2026, Calendar.DECEMBER, 20);
		assertEquals(7, TimeUtil.getIntWeekDay(c.getTimeInMillis()));
		assertEquals("星期日", TimeUtil.getWeekday(c.getTime()));
		assertEquals("2026-12-20 09:05", TimeUtil.getTime(c.getTimeInMillis(), "yyyy-MM-dd HH:mm"));
		// The month is 1-based: December gives 12, while Calendar.DECEMBER is 11.
		assertEquals(12, TimeUtil.getIntMonth(c.getTimeInMillis()));
	}

	@Test
	public void theActiveAccountRowIsTheOneLoadedAtStart() {
		ShowUserInfo a = new ShowUserInfo();
		a.setId("7");
		a.setNickname("甲");
		a.setHasRegist(1);
		// The token is set before each save because the saved row takes it from
		// SolraLixDragonApp.token, as t8 and t7b being loaded back show.
		SolraLixDragonApp.token = "t7";
		UserInfoSp.updateAcountInfoToDb(a);
		ShowUserInfo b = new ShowUserInfo();
		b.setId("8");
		b.setNickname("乙");
		b.setHasRegist(1);
		SolraLixDragonApp.token = "t8";
		UserInfoSp.updateAcountInfoToDb(b);
		assertEquals(2, AppDB.getInstance().selectAccountNumsInfo().size());
		// The account saved last is the one loaded as active.
		UserInfoSp.initAccoutFromDb();
		assertEquals("8", SolraLixDragonApp.myuserid);
		assertEquals("t8", SolraLixDragonApp.token);
		assertEquals("乙", SolraLixDragonApp.user.getNickname());

		SolraLixDragonApp.token = "t7b";
		UserInfoSp.updateAcountInfoToDb(a);
		assertEquals("switching back updates the row, it adds none", 2, AppDB.getInstance().selectAccountNumsInfo().size());
		UserInfoSp.initAccoutFromDb();
		assertEquals("7", SolraLixDragonApp.myuserid);
		assertEquals("t7b", SolraLixDragonApp.token);
		assertTrue(AppDB.getInstance().selectUserInfoByUid("8"));
		assertFalse(AppDB.getInstance().selectUserInfoByUid("9"));
	}
}
