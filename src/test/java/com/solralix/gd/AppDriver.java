package com.solralix.gd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Backend;

/** Runs the app as its host would: the replacement server, the launcher, each activity it starts. */
public class AppDriver {
	public static Backend server;
	public final List<Activity> screens = new ArrayList<Activity>();

	/** The replacement server, started once, with the JVM's proxy setting pointed at it. */
	public static Backend server() throws Exception {
		if (server == null)
			server = new Backend().asProxy();
		return server;
	}

	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		screens.add(a);
		return a;
	}

	/** Idles the main looper until the condition holds, starting each activity the app asks for. */
	public void waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			startNext();
			if (condition.call() || System.currentTimeMillis() > end)
				return;
			Thread.sleep(50);
		}
	}

	@SuppressWarnings("unchecked")
	private void startNext() throws Exception {
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() == null)
				continue;
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			launch(cls, next);
		}
	}

	public Activity top() {
		for (int i = screens.size() - 1; i >= 0; i--)
			if (!screens.get(i).isFinishing())
				return screens.get(i);
		return null;
	}

	public static <T extends Activity> T find(List<Activity> screens, Class<T> cls) {
		for (Activity a : screens)
			if (cls.isInstance(a))
				return cls.cast(a);
		return null;
	}

	/** The texts a user sees on the screen. */
	public static List<String> texts(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Draws the screen into a PNG file. */
	public static File png(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
