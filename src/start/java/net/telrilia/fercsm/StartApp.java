package net.telrilia.fercsm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import com.esri.android.map.Layer;
import java.io.FileOutputStream;
import net.telrilia.fercsm.ui.view.SwitchImageView;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: runs the app in Robolectric, its host, from ActSplash against the data
 * server at -Dstatic.server, prints what the map screen shows and writes target/fertimap.png.
 * start.sh runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppRun {
	@Test
	public void start() throws Exception {
		launch(System.getProperty("static.server", "127.0.0.1:8090"));
		System.out.println("title: " + act.getSupportActionBar().getTitle());
		for (Layer l : map().getLayers()) System.out.println("map layer: " + l.getClass().getSimpleName());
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
