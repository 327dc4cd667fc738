/*
 * Checks the three list popups opened from the map toolbar: shops, growers grouped by town, and
 * towns with their villages. Before the county files exist, each button shows a missing-file
 * message and opens no popup. After installCounty, the tests check list sizes, marking and
 * centring on a tap, and the map intent on a long press.
 */
package net.telrilia.fercsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import net.telrilia.fercsm.model.MapOp;
import net.telrilia.fercsm.ui.view.AmuView;
import net.telrilia.fercsm.ui.view.SwitchImageView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ListsTest extends AppRun {
	/** The marker is the Lat attribute as x, Lon as y, in Web Mercator. */
	private void assertMarkedAt(double lat, double lon) {
		assertEquals(1, MapOp.INSTANCE.getAmpLyr().getGraphicIDs().length);
		Point p = (Point) GeometryEngine.project(new Point(lat, lon), SpatialReference.create(4326), SpatialReference.create(102100));
		assertEquals(p.getX(), map().getCenter().getX(), 1e-6);
		assertEquals(p.getY(), map().getCenter().getY(), 1e-6);
	}

	@Test
	public void shopsAreListedMarkedAndNavigated() throws Exception {
		launch();
		click(R.id.fertimap_amp);
		assertEquals("未找到该地区的农资店文件,联系示例研究所获取", toast());
		assertNull(popup());
		// The toggle button stays off when the file is missing.
		assertFalse(((SwitchImageView) act.findViewById(R.id.fertimap_amp)).isOn());
		installCounty();
		click(R.id.fertimap_amp);
		ListView lv = popup().findViewById(R.id.popup_listview_lv);
		assertEquals(2, lv.getCount());
		lv.performItemClick(null, 0, 0);
		assertMarkedAt(121.382, 28.371);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		// The geo URI puts latitude first, then longitude, with the shop name as the query.
		assertEquals("geo:28.371,121.382?q=太平农资店", shadowOf(act).getNextStartedActivity().getData().toString());
		// From here on, Robolectric only starts activities that some installed app can handle.
		// With none installed, the next long press gets the no-map-app message.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		assertEquals("您还未安装任何地图应用，无法使用此功能", toast());
	}

	@Test
	public void growersAreTabbedByTown() throws Exception {
		launch();
		click(R.id.fertimap_amu);
		assertEquals("未找到该地区的万家主体文件,联系示例研究所获取", toast());
		assertNull(popup());
		installCounty();
		click(R.id.fertimap_amu);
		TabLayout tabs = popup().findViewById(R.id.popup_amu_tab);
		assertEquals(2, tabs.getTabCount());
		assertEquals("箬横镇", tabs.getTabAt(1).getText().toString());
		// The first pager child holds the first town's growers.
		AmuView town = (AmuView) ((ViewPager) popup().findViewById(R.id.popup_amu_viewpager)).getChildAt(0);
		assertEquals(2, town.getCount());
		town.performItemClick(null, 1, 1);
		assertMarkedAt(121.391, 28.371);
		town.getOnItemLongClickListener().onItemLongClick(town, null, 1, 1);
		assertEquals("geo:28.371,121.391?q=北山家庭农场", shadowOf(act).getNextStartedActivity().getData().toString());
	}

	@Test
	public void townsOpenTheirVillages() throws Exception {
		launch();
		click(R.id.fertimap_hourse);
		assertEquals("未找到该地区的乡镇文件,联系示例研究机构获取", toast());
		assertNull(popup());
		installCounty();
		click(R.id.fertimap_hourse);
		View p = popup();
		ListView lv = p.findViewById(R.id.popup_listview_lv);
		assertEquals(2, lv.getCount());
		assertEquals("温岭市", text(p, R.id.popup_village_title));
		// Tapping a town swaps the list to its villages, changes the title, and centres the map on
		// the town.
		lv.performItemClick(null, 1, 1);
		assertEquals("箬横镇", text(p, R.id.popup_village_title));
		assertEquals(1, lv.getCount());
		assertEquals(3299499, map().getCenter().getY(), 1);
		// Back restores the county's 2 towns in the same ListView.
		p.findViewById(R.id.popup_village_back).performClick();
		assertEquals(2, lv.getCount());
		// This opens the first town, then picks its second row, which moves the centre x.
		lv.performItemClick(null, 0, 0);
		lv.performItemClick(null, 1, 1);
		assertEquals(13513072.5, map().getCenter().getX(), 1);
	}
}
