package com.galmedex.mkl.tingshu.example;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmedex.mkl.tingshu.InitActivity;
import com.galmedex.mkl.tingshu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import tingshu.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its users would, under Robolectric, its host here. It does only the host's part:
 * it runs the backend stand-in on 127.0.0.1 and points the app's server setting at it, creates the
 * services the app asks to start, gives the media player its media info, builds each activity the
 * app starts and idles the main looper. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * One backend serves every test in this JVM; startBackend starts it only while this is null.
	 */
	private static BackendServer server;
	/**
	 * Started services by class: a service started again gets onStartCommand on the same instance.
	 * host() empties it.
	 */
	public static final Map<Class<?>, Service> services = new HashMap<>();

	/** Starts the backend stand-in once and points tingshu.server at it. */
	public static void startBackend() {
		if (server == null) {
			// The port comes from the tingshu.port system property, 0 when unset. The address set
			// below reads the port back from the server.
			server = BackendServer.start(Integer.getInteger("tingshu.port", 0));
			System.setProperty("tingshu.server", "http://127.0.0.1:" + server.getPort());
		}
	}

	/** The host's setup: the backend, and media info for every data source the player is given. */
	public static void host() {
		startBackend();
		services.clear();
		// Every data source reports a 60000 ms duration and a preparation delay of 0.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** The newest activity the app has started. */
	public static Activity current;

	/** Lets the app run for about the given time, doing the host's part as it goes. */
	public static void run(long millis) throws Exception {
		// The condition never holds, so this always runs the full time.
		until(() -> false, millis);
	}

	/** Runs from the given activity; returns the newest activity then. */
	public static Activity run(Activity from, long millis) throws Exception {
		// Set before running so the caller gets this activity back when the app starts none.
		current = from;
		run(millis);
		return current;
	}

	/**
	 * Lets the app run until the condition holds or the time is up: idles the main looper in steps
	 * while worker threads work, creates the services the app starts and builds the activities it
	 * starts (current is the newest). Returns whether the condition held.
	 */
	public static boolean until(BooleanSupplier condition, long millis) throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Steps of 100 ms: millis 250 gives three steps (t = 0, 100, 200). Zero or less runs
		// nothing and returns false.
		for (long t = 0; t < millis; t += 100) {
			// Advances the paused main looper's clock by 100 ms and runs what falls due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent si;
			// Drains every service start from this step. Each class is created once, and startId
			// is always 1.
			while ((si = app.getNextStartedService()) != null) {
				Class<?> cls = Class.forName(si.getComponent().getClassName());
				Service s = services.get(cls);
				if (s == null) {
					s = Robolectric.buildService(cls.asSubclass(Service.class), si).create().get();
					services.put(cls, s);
				}
				s.onStartCommand(si, 0, 1);
			}
			Intent ai;
			while ((ai = app.getNextStartedActivity()) != null) {
				// Started activities without a component are taken off the queue but not built.
				if (ai.getComponent() != null) {
					Class<? extends Activity> cls = Class.forName(ai.getComponent().getClassName()).asSubclass(Activity.class);
					// setup() takes the activity through to resumed. The last one built in a step
					// becomes current.
					current = Robolectric.buildActivity(cls, ai).setup().get();
				}
			}
			// Runs work posted while the new services and activities started, before the condition
			// is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			// Real time for worker threads, so each step costs about 100 ms of wall time on top of
			// the idling.
			Thread.sleep(100);
		}
		return false;
	}

	/** Launches InitActivity, the launcher, and runs until the main screen's home feed has loaded. */
	public static Activity launch() throws Exception {
		host();
		current = Robolectric.buildActivity(InitActivity.class).setup().get();
		// Done once the main screen's home feed container holds at least one child. Gives up after
		// 30000 ms, which is 300 steps.
		until(() -> current.findViewById(R.id.maintjll) != null && ((ViewGroup) current.findViewById(R.id.maintjll)).getChildCount() > 0, 30000);
		return current;
	}

	@Test
	public void start() throws Exception {
		Activity main = launch();
		System.out.println("Screen: " + main.getClass().getSimpleName());
		System.out.println("Tabs:");
		for (int id : new int[] { R.id.main_uc, R.id.main_tj, R.id.main_fl, R.id.main_ph, R.id.main_zt }) {
			System.out.println("  " + ((TextView) main.findViewById(id)).getText());
		}
		System.out.println("Home feed:");
		print(main.findViewById(R.id.maintjll), "  ");
		System.out.println("Player bar: " + ((TextView) main.findViewById(R.id.list_song_name)).getText());
		View root = main.getWindow().getDecorView();
		// The bitmap takes its size from the laid-out decor view. Native graphics mode lets draw()
		// paint real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static void print(View v, String indent) {
		// Views that are not VISIBLE are skipped together with their whole subtree.
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are not printed. Children keep the same indent, so the output is flat.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
