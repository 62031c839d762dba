package com.solralix.gd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import stubserver.Backend;

/**
 * Runs the app as its host would: the replacement server, the launcher, each activity and service it
 * starts or binds, on a device whose active network is a named mobile network.
 */
public class AppDriver {
	public static Backend server;
	public final List<Activity> screens = new ArrayList<Activity>();
	/** The device's activities in the order started (a test may drive several screens at once), with each one's record, as the phone keeps one. */
	private static final List<Activity> stack = new ArrayList<Activity>();
	private static final Map<Activity, ActivityController<?>> records = new IdentityHashMap<Activity, ActivityController<?>>();
	/** The screens stopped under another. */
	private static final Set<Activity> stopped = Collections.newSetFromMap(new IdentityHashMap<Activity, Boolean>());
	/** The screen that started each screen for a result, and the finished screens whose results wait for their caller. */
	private static final Map<Activity, Activity> callers = new IdentityHashMap<Activity, Activity>();
	private static final List<Activity> results = new ArrayList<Activity>();

	static {
		// a service the app binds is created and bound as the phone does (Robolectric's real bound services)
		System.setProperty("robolectric.bindRealServices", "true");
	}

	/** The device these services run on (a test's application); a new test is a new device. */
	private static Application device;
	/** The services running on the device, by class, each from its first start until it is stopped or stops itself. */
	private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();
	/** The bound services of the device (Robolectric's records of them). */
	private static Map<ComponentName, ?> bound = Collections.emptyMap();
	/** Starts that the previous device's services asked for while it was shut down. */
	private static final Set<Intent> leftover = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());
	private static int startId;
	/** The local receivers registered while the device ran (the next device starts without them). */
	private static final Set<BroadcastReceiver> earlier = Collections.newSetFromMap(new IdentityHashMap<BroadcastReceiver, Boolean>());
	/** Each service started on the device, in order. */
	public static final List<String> ran = new ArrayList<String>();

	public AppDriver() {
		device();
	}

	/** The replacement server, started once, with the JVM's proxy setting pointed at it. */
	public static Backend server() throws Exception {
		if (server == null)
			server = new Backend().asProxy();
		return server;
	}

	/** Starts the activity over the top screen, which it pauses and stops; a start for a result remembers its caller. */
	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		device();
		// a start that clears the top finishes the newest screen of its class and each screen above it (standard launch mode)
		for (int i = stack.size() - 1; intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && i >= 0; i--)
			if (cls.isInstance(stack.get(i)) && !stack.get(i).isFinishing()) {
				for (Activity a : stack.subList(i, stack.size()))
					a.finish();
				destroyFinished();
				break;
			}
		Activity below = top(stack);
		if (below != null && !stopped.contains(below))
			records.get(below).pause();
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		if (below != null && stopped.add(below))
			records.get(below).stop();
		T a = c.get();
		// the phone knows the caller of a start for a result by its record; here, the top screen that asked for one
		Map<Intent.FilterComparison, ?> asked = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "intentRequestCodeMap");
		Object request = intent == null ? null : asked.get(new Intent.FilterComparison(intent));
		for (int i = stack.size() - 1; request != null && ReflectionHelpers.<Integer>getField(request, "requestCode") >= 0 && i >= 0; i--)
			if (!stack.get(i).isFinishing() && ReflectionHelpers.<Boolean>getField(stack.get(i), "mStartedActivity")) {
				callers.put(a, stack.get(i));
				ReflectionHelpers.setField(stack.get(i), "mStartedActivity", false);
				break;
			}
		records.put(a, c);
		stack.add(a);
		screens.add(a);
		registered();
		return a;
	}

	/** Pauses, stops and destroys each finished screen. */
	private static boolean destroyFinished() {
		boolean changed = false;
		for (Activity a : new ArrayList<Activity>(stack))
			if (a.isFinishing() && !a.isDestroyed()) {
				if (!stopped.remove(a))
					records.get(a).pause().stop();
				records.get(a).destroy();
				if (callers.containsKey(a))
					results.add(a);
				changed = true;
			}
		return changed;
	}

	/**
	 * As the phone does: pauses, stops and destroys each finished screen, then restarts the screen
	 * now on top, hands it the results of the screens it started for one, and resumes it.
	 */
	private static boolean settle() {
		boolean changed = destroyFinished();
		Activity top = top(stack);
		if (top == null || !stopped.remove(top))
			return changed;
		records.get(top).restart();
		for (Iterator<Activity> i = results.iterator(); i.hasNext();) {
			Activity done = i.next();
			if (callers.get(done) == top) {
				i.remove();
				shadowOf(top).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
			}
		}
		records.get(top).resume();
		return true;
	}

	/** Idles the main looper until the condition holds, starting and finishing each activity and running each service the app asks for. */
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
		device();
		Intent next;
		do {
			// Robolectric hands the latest start first; the phone starts them in the order the app asked
			List<Intent> asked = new ArrayList<Intent>();
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (next.getComponent() != null)
					asked.add(0, next);
			for (Intent it : asked)
				launch((Class<? extends Activity>) Class.forName(it.getComponent().getClassName()), it);
		} while (settle() || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		runServices();
		registered();
	}

	/** Notes the local receivers registered so far on this device. */
	private static void registered() {
		earlier.addAll(ReflectionHelpers.<Map<BroadcastReceiver, ?>>getField(LocalBroadcastManager.getInstance(device), "mReceivers").keySet());
	}

	/**
	 * As the phone does: destroys each service that stopped itself or that the app stopped, then
	 * creates each service the app starts (once) and hands it the start.
	 */
	private static void runServices() throws Exception {
		ShadowApplication phone = shadowOf(RuntimeEnvironment.getApplication());
		for (Iterator<ServiceController<? extends Service>> i = services.values().iterator(); i.hasNext();) {
			ServiceController<? extends Service> s = i.next();
			if (shadowOf(s.get()).isStoppedBySelf()) {
				i.remove();
				s.destroy();
			}
		}
		Intent it;
		while ((it = phone.getNextStoppedService()) != null) {
			ServiceController<? extends Service> s = it.getComponent() == null ? null : services.remove(it.getComponent().getClassName());
			if (s != null)
				s.destroy();
		}
		while ((it = phone.getNextStartedService()) != null) {
			// a bind lands in the started list too: the bound service already runs
			if (it.getComponent() == null || leftover.remove(it) || bound.containsKey(it.getComponent()))
				continue;
			String cls = it.getComponent().getClassName();
			ServiceController<? extends Service> s = services.get(cls);
			if (s == null) {
				s = Robolectric.buildService(Class.forName(cls).asSubclass(Service.class), it).create();
				services.put(cls, s);
				ran.add(cls);
			}
			s.withIntent(it).startCommand(0, ++startId);
		}
	}

	/**
	 * On a new test (a new device): shuts the previous device's services down, so that none of them
	 * polls on, clears the process's local broadcasts, and names the device's active network as a
	 * phone does (the host's default is a mobile network without a name).
	 */
	private static void device() {
		Application now = RuntimeEnvironment.getApplication();
		if (now == device)
			return;
		int queued = shadowOf(now).getAllStartedServices().size();
		List<Service> old = new ArrayList<Service>();
		for (ServiceController<? extends Service> s : services.values())
			old.add(s.get());
		for (Object record : bound.values())
			if (ReflectionHelpers.getField(record, "service") != null)
				old.add(ReflectionHelpers.<Service>getField(record, "service"));
		for (Service s : old)
			try {
				s.onDestroy();
			} catch (RuntimeException e) {
				// its receivers were on the previous device
			}
		services.clear();
		ran.clear();
		for (Collection<?> c : Arrays.asList(stack, records.keySet(), stopped, callers.keySet(), results))
			c.clear();
		leftover.clear();
		List<Intent> restarts = shadowOf(now).getAllStartedServices();
		leftover.addAll(restarts.subList(queued, restarts.size()));
		device = now;
		// a new device is a new process: its local broadcasts start anew, with only the receivers its application registered
		Map<BroadcastReceiver, List<IntentFilter>> registered = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(now), "mReceivers");
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		for (Map.Entry<BroadcastReceiver, List<IntentFilter>> r : registered.entrySet())
			for (IntentFilter f : earlier.contains(r.getKey()) ? Collections.<IntentFilter>emptyList() : r.getValue())
				LocalBroadcastManager.getInstance(now).registerReceiver(r.getKey(), f);
		earlier.clear();
		bound = ReflectionHelpers.getField(ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices"), "records");

		// the host's default network is a connected mobile one without the name a phone's has; a network a test chose stays
		NetworkInfo active = ((ConnectivityManager) now.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (active != null && active.getTypeName() == null)
			ReflectionHelpers.setField(active, "mTypeName", "MOBILE");
	}

	/** The phone turned: it makes the top screen anew from the state that screen saved. */
	public Activity rotate() {
		Activity old = top();
		ActivityController<?> c = records.remove(old);
		c.recreate();
		records.put(c.get(), c);
		stack.set(stack.indexOf(old), c.get());
		screens.set(screens.indexOf(old), c.get());
		return c.get();
	}

	/** The phone's back key, pressed and let go on the top screen. */
	public void back() {
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	public Activity top() {
		return top(screens);
	}

	private static Activity top(List<Activity> screens) {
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
