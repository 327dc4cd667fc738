package net.telrilia.fercsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;
import com.esri.android.map.FeatureLayer;
import com.esri.android.map.ags.ArcGISLocalTiledLayer;
import net.telrilia.fercsm.model.Setting;
import net.telrilia.fercsm.ui.popup.PopupCityList;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SwitchCityTest extends AppRun {
	@Test
	public void aCityThenACountyIsLoaded() throws Exception {
		launch();
		shadowOf(act).clickMenuItem(R.id.menu_switchcity);
		idle();
		ListView lv = popup().findViewById(R.id.popup_listview_lv);
		assertEquals(11, lv.getAdapter().getCount());
		lv.performItemClick(null, 9, 9);
		Setting.City taizhou = Setting.INSTANCE.findCity("331000");
		assertEquals((taizhou.getYmin() + taizhou.getYmax()) / 2, map().getCenter().getY(), 1);
		assertEquals(9, lv.getAdapter().getCount());
		TextView wenling = (TextView) lv.getAdapter().getView(6, null, lv);
		assertEquals("温岭市", wenling.getText().toString());
		assertEquals(act.getResources().getColor(R.color.widget_red), wenling.getCurrentTextColor());

		lv.performItemClick(null, 7, 7);
		idle();
		assertEquals("施肥咨询 - 台州市 临海市", act.getSupportActionBar().getTitle());
		assertFalse(PopupCityList.Companion.isShowing());
	}

	@Test
	public void aCountyWithoutDataLeavesNothingOfTheLast() throws Exception {
		launch();
		installCounty();
		act.changeCity(Setting.INSTANCE.findCity("330102"));
		click(R.id.fertimap_layer);
		popup().findViewById(R.id.popup_basemap_2d_layout).performClick();
		assertFalse(hasLayer(FeatureLayer.class));
		assertFalse(hasLayer(ArcGISLocalTiledLayer.class));
	}

	/** Each answer that the county has no plans frees its connection, so the sixth still gets one. */
	@Test
	public void eachCountyWithoutPlansIsReported() throws Exception {
		launch();
		for (int i = 1; i <= 6; i++) {
			act.changeCity(Setting.INSTANCE.findCity("330102"));
			int shown = i;
			waitFor(() -> ShadowToast.shownToastCount() == shown);
		}
		assertEquals("缺少该县施肥方案列表文件,请联系示例研究中心获取", toast());
	}
}
