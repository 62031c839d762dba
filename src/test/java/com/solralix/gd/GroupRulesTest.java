/*
 * Drives the group screens to check the member limit. An applicant cannot apply to a full group.
 * An owner who opens an application notice after the group filled up cannot accept it but may
 * refuse it, and after that the same notice finds nothing left. Each outcome is checked by the
 * latest toast and by the group's JSON record from FanGroupTest.group.
 */
package com.solralix.gd;

import static com.solralix.gd.FanGroupTest.as;
import static com.solralix.gd.FanGroupTest.click;
import static com.solralix.gd.FanGroupTest.find;
import static com.solralix.gd.FanGroupTest.group;
import static com.solralix.gd.FanGroupTest.groups;
import static com.solralix.gd.FanGroupTest.notice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.solralix.gd.entity.Notice;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The member limit, on the applicant's side and on the owner's, and a refused application. */
@RunWith(RobolectricTestRunner.class)
public class GroupRulesTest {

	@BeforeClass
	public static void server() throws Exception {
		// Runs once before any test in this class, so all its tests share whatever it sets up.
		AppDriver.server();
	}

	static GroupInfoActivity info(String name) throws Exception {
		AppDriver app = new AppDriver();
		Activity list = groups(app, "星迹官方饭团");
		app.waitFor(() -> click(list, "热门饭团"), 3000);
		// The hot list fills in later, so this waits until the named group's text is really in the
		// view tree before tapping it.
		app.waitFor(() -> app.top() instanceof HotGroupListActivity && find(app.top().getWindow().getDecorView(), name) != null, 5000);
		assertTrue(click(app.top(), name));
		app.waitFor(() -> app.top() instanceof GroupInfoActivity, 3000);
		return (GroupInfoActivity) app.top();
	}

	@Test
	public void aFullGroupTakesNoApplication() throws Exception {
		as("2");
		GroupInfoActivity full = info("满员小团");
		// The info page must show "1/1" for this group before applying is tried.
		assertTrue(AppDriver.texts(full).contains("1/1"));
		full.findViewById(R.id.showgroupinfo_login).performClick();
		assertEquals("饭团成员已满", ShadowToast.getTextOfLatestToast());
		// The refusal comes before anything is stored: the group's applies array stays empty.
		assertEquals(0, group("满员小团").getJSONArray("applies").length());
	}

	@Test
	public void theOwnerCannotAcceptIntoAGroupThatFilledUpAndMayRefuse() throws Exception {
		as("1");
		GroupInfoActivity apply = info("小米粉后援会");
		apply.findViewById(R.id.showgroupinfo_login).performClick();
		new AppDriver().waitFor(() -> apply.isFinishing(), 5000);
		JSONObject g = group("小米粉后援会");
		assertEquals("申请已发送", ShadowToast.getTextOfLatestToast());
		// Capping the group at one after the application is stored makes it full before the owner
		// answers; the later checks on g read this same object.
		g.put("maxMember", 1);

		as("2");
		Notice n = new Notice();
		n.fillThis(notice("2", Notice.TUANMEMBER));
		AppDriver owner = new AppDriver();
		GroupNotifyActivity accept = owner.launch(GroupNotifyActivity.class, new Intent().putExtra("notice", n));
		accept.findViewById(R.id.ok).performClick();
		owner.waitFor(() -> accept.isFinishing(), 5000);
		assertEquals("成员已达上限", ShadowToast.getTextOfLatestToast());
		assertEquals(1, g.getJSONArray("members").length());

		GroupNotifyActivity refuse = owner.launch(GroupNotifyActivity.class, new Intent().putExtra("notice", n));
		refuse.findViewById(R.id.deny).performClick();
		owner.waitFor(() -> refuse.isFinishing(), 5000);
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, g.getJSONArray("applies").length());
		// The same notice opened again after the refusal has no application left, so a second deny
		// gets "暂无申请" instead of "成功".
		GroupNotifyActivity again = owner.launch(GroupNotifyActivity.class, new Intent().putExtra("notice", n));
		again.findViewById(R.id.deny).performClick();
		owner.waitFor(() -> again.isFinishing(), 5000);
		assertEquals("暂无申请", ShadowToast.getTextOfLatestToast());
	}
}
