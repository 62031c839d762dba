/*
 * Checks that StubActivity builds the fragment class given in its "fragmentclass" extra into
 * R.id.stub_content and hands it the "bundle" extra as its arguments. It also checks that the
 * login screen shows only its Sina and QQ buttons.
 */
package com.solralix.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solralix.gd.fragments.HomepageFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The generic host and a screen's own layout. */
@RunWith(RobolectricTestRunner.class)
public class HostsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	@Test
	public void stubActivityHostsTheFragmentClassWithItsBundle() throws Exception {
		Bundle bundle = new Bundle();
		bundle.putString("guid", "1");
		// The fragment travels as a Class extra and the guid inside the nested bundle, which is
		// checked below as the hosted fragment's arguments.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StubActivity.class)
				.putExtra("bundle", bundle).putExtra("fragmentclass", HomepageFragment.class);
		final AppDriver app = new AppDriver();
		final StubActivity stub = app.launch(StubActivity.class, intent);
		HomepageFragment page = (HomepageFragment) stub.getSupportFragmentManager().findFragmentById(R.id.stub_content);
		assertEquals("1", page.getArguments().getString("guid"));
		// The page's text arrives after launch, so the test waits for it; if it is still missing,
		// the assertion message lists every text shown.
		app.waitFor(() -> AppDriver.texts(stub).contains("星迹官方"), 5000);
		assertTrue(AppDriver.texts(stub).toString(), AppDriver.texts(stub).contains("星迹官方"));
	}

	@Test
	public void theLoginScreenShowsSinaAndQqOnly() throws Exception {
		FirstActivity login = new AppDriver().launch(FirstActivity.class, new Intent());
		assertEquals(View.VISIBLE, login.findViewById(R.id.sina).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.tenxun).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.renren).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.facebook).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.twitter).getVisibility());
	}
}
