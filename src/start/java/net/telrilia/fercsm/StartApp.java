package net.telrilia.fercsm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import net.telrilia.fercsm.ui.activity.ActFertiMap;
import net.telrilia.fercsm.ui.activity.ActSplash;
import net.telrilia.fercsm.ui.view.SwitchImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start, not a test: runs the app in Robolectric, its host, from ActSplash against the data
 * server at -Dstatic.server, prints what the map screen shows and writes target/fertimap.png.
 * start.sh runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("fercsm", 0).edit()
				.putString("static_server", System.getProperty("static.server", "127.0.0.1:8090")).commit();
		ActSplash splash = Robolectric.buildActivity(ActSplash.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		ActFertiMap act = Robolectric.buildActivity(ActFertiMap.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("title: " + act.getSupportActionBar().getTitle());
		for (Layer l : ((MapView) act.findViewById(R.id.map_ferti)).getLayers()) System.out.println("map layer: " + l.getClass().getSimpleName());
		ViewGroup toolbar = (ViewGroup) act.findViewById(R.id.fertimap_location).getParent();
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			SwitchImageView b = (SwitchImageView) toolbar.getChildAt(i);
			System.out.println("toolbar: " + act.getResources().getResourceEntryName(b.getId()) + (b.isOn() ? " on" : " off"));
		}
		View root = act.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/fertimap.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/fertimap.png");
	}
}
