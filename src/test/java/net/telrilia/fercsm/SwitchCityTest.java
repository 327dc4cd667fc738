/*
 * Walks the switch-city popup from its 11 entries down to a county, and checks that a county
 * without plans is reported each time it is chosen. Picking entry 9 centres the map on 331000 and
 * refills the same list with 9 counties, 温岭市 (opened at launch) in red. Picking entry 7 then loads
 * 临海市 and closes the popup.
 */
package net.telrilia.fercsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;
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

	/** The answer that a county has no plans leaves its worker free, so a sixth check is still answered. */
	@Test
	public void eachCountyWithoutPlansIsReported() throws Exception {
		launch();
		for (int i = 1; i <= 6; i++) {
			act.changeCity(Setting.INSTANCE.findCity("330102"));
			// A copy of i is needed because the lambda takes only an effectively final value. Each
			// pass waits until the toast count equals the pass number.
			int shown = i;
			waitFor(() -> ShadowToast.shownToastCount() == shown);
		}
		assertEquals("缺少该县施肥方案列表文件,请联系示例研究中心获取", toast());
	}
}
