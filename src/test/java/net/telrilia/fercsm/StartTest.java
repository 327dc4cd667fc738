/*
 * Checks what launch leaves on screen: the title names county 331081, the TianDiTu layer is
 * present, the map is centred on that county's box and map_vsb is hidden. installCounty then adds
 * the county's feature and local tiled layers and shows map_vsb.
 */
package net.telrilia.fercsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import com.esri.android.map.FeatureLayer;
import com.esri.android.map.ags.ArcGISLocalTiledLayer;
import net.telrilia.fercsm.layer.TianDiTuTiledMapServiceLayer;
import net.telrilia.fercsm.model.Setting;
import org.junit.Test;

public class StartTest extends AppRun {
	@Test
	public void startOpensTheMapOfCounty331081() throws Exception {
		launch();
		assertEquals("施肥咨询 - 台州市 温岭市", act.getSupportActionBar().getTitle());
		assertTrue(hasLayer(TianDiTuTiledMapServiceLayer.class));
		Setting.City c = Setting.INSTANCE.findCity("331081");
		// The centre's x must match the middle of the county's box within one map unit.
		assertEquals((c.getXmin() + c.getXmax()) / 2, map().getCenter().getX(), 1);
		assertEquals(View.GONE, act.findViewById(R.id.map_vsb).getVisibility());
		// The second permission requested at start must be external storage writing.
		assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", shadowOf(act).getLastRequestedPermission().requestedPermissions[1]);

		installCounty();
		assertTrue(hasLayer(FeatureLayer.class));
		assertTrue(hasLayer(ArcGISLocalTiledLayer.class));
		assertEquals(View.VISIBLE, act.findViewById(R.id.map_vsb).getVisibility());
	}

	@Test
	public void aCountyTheServerLacksIsToasted() throws Exception {
		launch();
		act.changeCity(Setting.INSTANCE.findCity("330102"));
		waitFor(() -> "缺少该县施肥方案列表文件,请联系示例研究中心获取".equals(toast()));
	}
}
