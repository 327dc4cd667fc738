/*
 * Runs the data update flow against the local server. update opens the download popup from the
 * menu and starts a download, with or without map tiles. finished waits until the downloading
 * popup shows its done title. The tests check which files arrive, the download counter in
 * LocalMap, and the messages shown when nothing is new or the region has no files.
 */
package net.telrilia.fercsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import com.esri.android.map.FeatureLayer;
import java.io.File;
import net.telrilia.fercsm.model.LocalMap;
import net.telrilia.fercsm.model.Setting;
import net.telrilia.fercsm.ui.activity.ActFertiMap;
import net.telrilia.fercsm.ui.popup.PopupSelectDownload;
import org.junit.Test;

public class DataUpdateTest extends AppRun {
	private void update(boolean maps) {
		shadowOf(act).clickMenuItem(R.id.menu_dataupdate);
		idle();
		((CheckBox) popup().findViewById(R.id.popup_selectdownload_check)).setChecked(maps);
		// No idle here. Callers wait with waitFor, because the replies arrive on other threads.
		popup().findViewById(R.id.popup_selectdownload_download).performClick();
	}

	private boolean finished() {
		View p = popup();
		// The popup may be a different one without the title view, so the view is checked before
		// its text is read.
		return p != null && p.findViewById(R.id.popup_downloading_title) != null
				&& "下载完成".equals(text(p, R.id.popup_downloading_title));
	}

	@Test
	public void updateFetchesWhatIsMissing() throws Exception {
		launch();
		File dir = ActFertiMap.Companion.getCity().getCityDir();
		update(false);
		waitFor(this::finished);
		// Without maps, 9 of 9 tasks finish, and no IMG.tpk is fetched.
		assertEquals("9/9", text(popup(), R.id.popup_downloading_task_text));
		assertTrue(new File(dir, "plans/rice_z2.xml").exists());
		assertFalse(new File(dir, "IMG.tpk").exists());
		assertTrue(new File(dir, "download.list.json").exists());
		// Each finished download adds one to the "download" counter, so it is 1 here and 2 after
		// the second real download.
		assertEquals(1, LocalMap.INSTANCE.getInt("download"));
		assertTrue(hasLayer(FeatureLayer.class));
		popup().findViewById(R.id.popup_downloading_close).performClick();
		// The downloaded field data is used at once: a double tap on a field opens its advice.
		doubleTap(FieldAdviceTest.FIELD1);
		assertEquals("单季稻", ((TabLayout) popup().findViewById(R.id.popup_fersou_tab)).getTabAt(0).getText().toString());

		update(false);
		// Run again with nothing changed, the update only shows a message.
		waitFor(() -> "数据文件已经是最新,暂不需要更新".equals(toast()));
		update(true);
		waitFor(() -> new File(dir, "ANO.tpk").exists() && finished());
		assertEquals(2, LocalMap.INSTANCE.getInt("download"));
		popup().findViewById(R.id.popup_downloading_close).performClick();

		// 330102 has no folder on the data server, so the update ends in the not-found message.
		act.changeCity(Setting.INSTANCE.findCity("330102"));
		update(false);
		waitFor(() -> "未找到该地区的文件,联系浙江省农科院获取".equals(toast()));
	}

	@Test
	public void afterThreeDownloadsTheRightAccountLogsIn() throws Exception {
		launch();
		// With the counter at 3, the menu item opens the login popup instead of the download
		// choice. A successful login then shows the download selection popup.
		LocalMap.INSTANCE.set("download", 3);
		shadowOf(act).clickMenuItem(R.id.menu_dataupdate);
		idle();
		View p = popup();
		((EditText) p.findViewById(R.id.popup_login_region)).setText("331081");
		((EditText) p.findViewById(R.id.popup_login_pwd)).setText("wenling2026");
		p.findViewById(R.id.popup_login_submit).performClick();
		waitFor(() -> "登录成功".equals(toast()));
		assertTrue(PopupSelectDownload.Companion.isShowing());
	}
}
