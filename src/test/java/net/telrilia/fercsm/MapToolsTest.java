/*
 * Checks the map toolbar: base map choice, GPS location, distance and area measuring, and the
 * field layer opacity slider. fix sends an AMap location straight to the app's Location listener,
 * and gps turns the shadow GPS provider on or off, so no device or network location is needed.
 */
package net.telrilia.fercsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import com.amap.api.location.AMapLocation;
import com.esri.android.map.Layer;
import com.esri.android.map.ags.ArcGISLocalTiledLayer;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.core.geometry.Point;
import net.telrilia.fercsm.layer.TianDiTuTiledMapServiceLayer;
import net.telrilia.fercsm.model.Location;
import net.telrilia.fercsm.model.MapOp;
import net.telrilia.fercsm.ui.view.SwitchImageView;
import org.junit.Test;

public class MapToolsTest extends AppRun {
	static void fix(double lat, double lng) {
		AMapLocation l = new AMapLocation("gps");
		l.setLatitude(lat);
		l.setLongitude(lng);
		// The fix is delivered straight to the listener, and idling runs what it posts.
		Location.INSTANCE.onLocationChanged(l);
		idle();
	}

	private void gps(boolean on) {
		LocationManager lm = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	@Test
	public void baseMapPopupSwitchesLayers() throws Exception {
		launch();
		click(R.id.fertimap_layer);
		View p = popup();
		// The 2D choice adds a TianDiTu vector layer.
		p.findViewById(R.id.popup_basemap_2d_layout).performClick();
		boolean vec = false;
		for (Layer l : map().getLayers())
			vec |= l instanceof TianDiTuTiledMapServiceLayer && ((TianDiTuTiledMapServiceLayer) l).getMapType() == TianDiTuTiledMapServiceLayer.ServiceType.VEC_W;
		assertTrue(vec);
		p.findViewById(R.id.popup_basemap_zidingyi_layout).performClick();
		// The custom choice puts an ArcGIS tiled layer at index 0, pointing at the same local
		// server that launch used.
		ArcGISTiledMapServiceLayer custom = (ArcGISTiledMapServiceLayer) map().getLayers()[0];
		assertEquals("http://" + server() + "/arcgis/rest/services/ZJIMG_W/MapServer", custom.getUrl());

		Switch online = p.findViewById(R.id.popup_basemap_switch);
		online.setChecked(false);
		// Offline mode needs the county's IMG.tpk, so before installCounty it only shows a
		// message.
		assertEquals("缺少该县离线地图，请联系示例机构获取", toast());
		installCounty();
		// Switching back on and then off again reruns the offline path with the files in place.
		online.setChecked(true);
		online.setChecked(false);
		assertTrue(((ArcGISLocalTiledLayer) map().getLayers()[0]).getPath().endsWith("331081/IMG.tpk"));
	}

	@Test
	public void locationNeedsGpsAndMarksEachFix() throws Exception {
		launch();
		gps(false);
		click(R.id.fertimap_location);
		assertEquals("请开启gps", toast());
		gps(true);
		click(R.id.fertimap_location);
		assertTrue(((SwitchImageView) act.findViewById(R.id.fertimap_location)).isOn());
		fix(28.37, 121.38);
		// A second fix replaces the marker instead of adding one, and the map centres on it.
		fix(28.371, 121.381);
		assertEquals(1, MapOp.INSTANCE.getGpsLyr().getGraphicIDs().length);
		int id = MapOp.INSTANCE.getGpsLyr().getGraphicIDs()[0];
		Point marker = (Point) MapOp.INSTANCE.getGpsLyr().getGraphic(id).getGeometry();
		assertEquals(marker.getX(), map().getCenter().getX(), 1e-6);
		click(R.id.fertimap_location);
		// Turning location off removes the marker.
		assertEquals(0, MapOp.INSTANCE.getGpsLyr().getGraphicIDs().length);
	}

	@Test
	public void measureShowsLengthThenArea() throws Exception {
		launch();
		click(R.id.fertimap_measure);
		// Measuring needs location turned on first.
		assertEquals("请开启定位", toast());
		gps(true);
		click(R.id.fertimap_location);
		click(R.id.fertimap_measure);
		fix(28.37, 121.38);
		fix(28.38, 121.38);
		fix(28.38, 121.39);
		// Three fixes give a path length in metres. Pressing measure again switches to the area in
		// mu.
		assertTrue(((TextView) popup()).getText().toString().endsWith(" 米"));
		click(R.id.fertimap_measure);
		assertTrue(((TextView) popup()).getText().toString().endsWith(" 亩"));
	}

	@Test
	public void sliderSetsFieldLayerOpacity() throws Exception {
		launch();
		installCounty();
		((SeekBar) act.findViewById(R.id.map_vsb)).setProgress(30);
		// A progress of 30 gives an opacity of 0.3.
		assertEquals(0.3f, MapOp.INSTANCE.getFeatureLayer().getOpacity(), 1e-6);
	}
}
