/*
 * A Robolectric base for tests that drive the whole app. launch stores the server address in
 * preferences, runs ActSplash, and builds ActFertiMap from the intent the splash starts. After
 * that, act is the live screen. The local data server is started lazily by server(), shared by
 * every test in a class, and stopped after the class. close tears down the activity after each
 * test. The helpers idle the main looper so that posted work and replies run before the asserts.
 */
package net.telrilia.fercsm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.sun.net.httpserver.HttpServer;
import dataserver.DataServer;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;
import net.telrilia.fercsm.ui.activity.ActFertiMap;
import net.telrilia.fercsm.ui.activity.ActSplash;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Starts the app as a user does, from ActSplash, against the data server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
	public static final File DATA = new File("stubs/server/data");
	public static final File COUNTY = new File(DATA, "330000/331000/331081");
	private static HttpServer server;
	private ActivityController<ActFertiMap> controller;
	protected ActFertiMap act;

	public static String server() throws IOException {
		// Port 0 lets the system choose a free port, so the real port is read back from the
		// server's address.
		if (server == null) server = DataServer.start(0, DATA, new File("stubs/server/accounts.properties"));
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) server.stop(0);
		server = null;
	}

	protected ActFertiMap launch() throws IOException {
		return launch(server());
	}

	/** ActSplash, its 3 s, then the map screen it opens, with static_server at the given address. */
	protected ActFertiMap launch(String address) {
		Application app = RuntimeEnvironment.getApplication();
		// This is the same preferences file and key that LocalMap and Setting read. commit writes
		// it synchronously, before the splash can read it.
		app.getSharedPreferences("fercsm", 0).edit().putString("static_server", address).commit();
		ActSplash splash = Robolectric.buildActivity(ActSplash.class).setup().get();
		// Advancing the main looper's clock by 3 s fires the splash's delayed start of the map
		// screen.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Building from the splash's own intent keeps whatever extras the splash put on it.
		controller = Robolectric.buildActivity(ActFertiMap.class, next).setup();
		act = controller.get();
		idle();
		return act;
	}

	/** The county's files as a data update leaves them, then the county reloaded. */
	protected void installCounty() throws IOException {
		Path to = ActFertiMap.Companion.getCity().getCityDir().toPath();
		// Files.walk lists each directory before its contents, so createDirectories runs before
		// any file is copied into it. Existing files are overwritten.
		try (Stream<Path> files = Files.walk(COUNTY.toPath())) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(COUNTY.toPath().relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(target);
				else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		// refresh makes the activity load the files just copied. idle lets the work it posts
		// finish.
		act.refresh();
		idle();
	}

	@After
	public void close() {
		// controller stays null if the test never launched the app.
		if (controller != null) controller.pause().stop().destroy();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (replies arrive on other threads). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The deadline is 10 s of wall time.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) return;
			// Sleeping gives network threads time to post their results before the next idle.
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static View popup() {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Returns null when no popup was ever shown or the latest one has been dismissed.
		return w != null && w.isShowing() ? w.getContentView() : null;
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected void click(int id) {
		act.findViewById(id).performClick();
		idle();
	}

	protected MapView map() {
		return act.findViewById(R.id.map_ferti);
	}

	protected boolean hasLayer(Class<? extends Layer> type) {
		for (Layer l : map().getLayers()) if (type.isInstance(l)) return true;
		return false;
	}

	/** Zoomed in on a map point, two quick taps there. */
	protected void doubleTap(Point mapPoint) {
		map().centerAt(mapPoint, false);
		// At 5 map units per pixel, the computed screen point is well inside the view.
		map().setResolution(5);
		Point s = map().toScreenPoint(mapPoint);
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++) {
			// All four events share down time t and are 50 ms apart, at t, t+50, t+100 and t+150,
			// so the map sees two quick taps at one spot.
			map().dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, actions[i], (float) s.getX(), (float) s.getY(), 0));
		}
		idle();
	}
}
