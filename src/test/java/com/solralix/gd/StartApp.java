package com.solralix.gd;

import android.app.Activity;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The start command (README): the replacement server, then the manifest's launcher, run for a few
 * seconds; prints each screen reached with its visible texts and writes a PNG of each, and each service the app ran.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	@Test
	public void start() throws Exception {
		final AppDriver app = new AppDriver();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// asSubclass throws if the manifest's launcher is not an Activity.
		app.launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
		app.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return false;
			}
		}, Long.getLong("seconds", 5) * 1000);
		int n = 0;
		for (Activity a : app.screens) {
			if (a.isDestroyed()) { // a finished screen is destroyed and shows no more
				System.out.println("screen -: " + a.getClass().getName() + " (finished)");
				continue;
			}
			// n counts only the screens that are still shown, so the file numbers have no gaps
			// where screens were destroyed.
			File png = AppDriver.png(a, new File("target/screens/" + (++n) + "-" + a.getClass().getSimpleName() + ".png"));
			System.out.println("screen " + n + ": " + a.getClass().getName() + (a.isFinishing() ? " (finished)" : "") + " -> " + png);
			System.out.println("  texts: " + AppDriver.texts(a));
		}
		for (String s : AppDriver.ran)
			System.out.println("service: " + s);
	}
}
