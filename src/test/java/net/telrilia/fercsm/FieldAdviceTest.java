/*
 * Checks the advice popup that a double tap on a field opens once the county's files are
 * installed. It covers the selected outline, the crop tabs, and the rows of each crop page. page
 * turns a page's tables into an ordered key-to-value map so the tests can check single rows by
 * their label.
 */
package net.telrilia.fercsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;
import com.esri.core.geometry.Point;
import java.util.LinkedHashMap;
import java.util.Map;
import net.telrilia.fercsm.model.MapOp;
import net.telrilia.fercsm.ui.popup.PopupFersou;
import net.telrilia.fercsm.ui.view.FersouView;
import org.junit.Test;

public class FieldAdviceTest extends AppRun {
	/** Web Mercator centres of the sample fields 1 (zone 1) and 3 (zone 2). */
	static final Point FIELD1 = new Point(13511959.8, 3295702.9), FIELD3 = new Point(13514186.2, 3296968.1);

	/** Every row of a crop's page: "title" rows and "key" -> "value" rows. */
	private Map<String, String> page(int index) {
		ViewPager pager = popup().findViewById(R.id.popup_fersou_viewpager);
		// Setting the page and idling lets the pager create that page's view.
		pager.setCurrentItem(index);
		idle();
		FersouView view = null;
		// The pager keeps neighbouring pages as children too, and child order need not match page
		// order. So the view is found by its CropName matching the tab's text. If none matches,
		// view stays null.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (((FersouView) pager.getChildAt(i)).getSf().getData().get("CropName").equals(tab(index))) view = (FersouView) pager.getChildAt(i);
		Map<String, String> rows = new LinkedHashMap<>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// Passing null as convertView builds a new table view for each row.
			ViewGroup table = (ViewGroup) view.getAdapter().getView(i, null, view);
			rows.put(text(table, R.id.view_materia_title), "title");
			ViewGroup list = table.findViewById(R.id.view_materia_list);
			for (int j = 0; j < list.getChildCount(); j++)
				rows.put(text(list.getChildAt(j), R.id.item_key), text(list.getChildAt(j), R.id.item_value));
		}
		return rows;
	}

	private String tab(int i) {
		return ((TabLayout) popup().findViewById(R.id.popup_fersou_tab)).getTabAt(i).getText().toString();
	}

	@Test
	public void doubleTapOnAFieldShowsItsAdvice() throws Exception {
		launch();
		installCounty();
		doubleTap(FIELD1);
		assertTrue(PopupFersou.Companion.isShowing());
		// The field is highlighted with exactly one graphic in the selection layer.
		assertEquals(1, MapOp.INSTANCE.getSelLyr().getGraphicIDs().length);
		assertEquals("单季稻", tab(0));
		assertEquals("油菜", tab(1));
		Map<String, String> rice = page(0);
		assertEquals("太平街道 南屏村", rice.get("地块归属"));
		assertEquals("600公斤/亩", rice.get("目标产量"));
		assertEquals("12公斤/亩", rice.get("氮素用量"));
		assertEquals("基肥 29公斤/亩", rice.get("复合肥"));
		assertEquals("酸性土壤每亩加施石灰50公斤", rice.get("事项2"));
	}

	@Test
	public void soilLevelsAndPlanFollowTheField() throws Exception {
		launch();
		installCounty();
		doubleTap(FIELD1);
		Map<String, String> rice = page(0);
		assertEquals("35.2(高)", rice.get("有机质(g/kg)"));
		assertEquals("1.62(中)", rice.get("全氮(g/kg)"));
		assertEquals("12.5(低)", rice.get("有效磷(mg/kg)"));
		assertEquals("95(低)", rice.get("速效钾(mg/kg)"));
		assertEquals("5.6(微酸性)", rice.get("pH"));
		// FSouS 2: two plans from the same batches, FUsage then FUsage2
		Map<String, String> rape = page(1);
		assertEquals("title", rape.get("明细方案1"));
		assertEquals("title", rape.get("明细方案2"));
		assertEquals("苗肥 14公斤/亩", rape.get("尿素"));

		// zone 2's plan lists its levels out of order: found by lvtype
		doubleTap(FIELD3);
		// Field 3 has a single crop, so there is one tab.
		assertEquals(1, ((TabLayout) popup().findViewById(R.id.popup_fersou_tab)).getTabCount());
		Map<String, String> poor = page(0);
		assertEquals("8.6(低)", poor.get("有机质(g/kg)"));
		assertEquals("8.1(微碱性)", poor.get("pH"));
		assertEquals("基肥 30公斤/亩", poor.get("配方肥"));
	}
}
