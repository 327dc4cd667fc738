/*
 * Drives two popups through the UI and checks what they report. submit types a region and password
 * into the login popup, clicks submit and returns both field errors through errors. errors
 * converts each with String.valueOf, so an unset error reads as "null". download fills
 * PopupDownloading's shared CS file with one server file, shows the popup, waits for it to finish
 * and returns its title.
 */
package net.telrilia.fercsm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import java.util.ArrayList;
import java.util.Collections;
import net.telrilia.fercsm.model.Bean;
import net.telrilia.fercsm.model.LocalMap;
import net.telrilia.fercsm.ui.activity.ActFertiMap;
import net.telrilia.fercsm.ui.popup.PopupDownloading;
import org.junit.Test;

public class PopupRulesTest extends AppRun {
	private View login;

	private String[] submit(String region, String pwd) {
		((EditText) login.findViewById(R.id.popup_login_region)).setText(region);
		((EditText) login.findViewById(R.id.popup_login_pwd)).setText(pwd);
		login.findViewById(R.id.popup_login_submit).performClick();
		return errors();
	}

	private String[] errors() {
		return new String[] {String.valueOf(((TextInputLayout) login.findViewById(R.id.popup_login_region_layout)).getError()),
				String.valueOf(((TextInputLayout) login.findViewById(R.id.popup_login_pwd_layout)).getError())};
	}

	@Test
	public void loginChecksRegionThenPassword() throws Exception {
		launch();
		LocalMap.INSTANCE.set("download", 3);
		shadowOf(act).clickMenuItem(R.id.menu_dataupdate);
		idle();
		login = popup();
		// Region errors come in this order: blank (a lone space counts), then format, which both
		// the five-digit 33108 and 341081 fail, then permission, which 331082 reaches only after
		// passing the format rule.
		assertEquals("地区不能为空", submit(" ", "x")[0]);
		assertEquals("地区格式错误", submit("33108", "x")[0]);
		assertEquals("地区格式错误", submit("341081", "x")[0]);
		assertEquals("此账户没有权限", submit("331082", "x")[0]);
		assertEquals("密码不能为空", submit("331000", "")[1]);
		submit("331081", "wrong");
		// Unlike the checks above, these two errors are waited for rather than read right after
		// the click.
		waitFor(() -> "地区错误".equals(errors()[0]) && "密码错误".equals(errors()[1]));
	}

	private String download(String path) throws Exception {
		Bean.ServerFile f = new Bean.ServerFile(path, "2026-11-01", path, null);
		PopupDownloading.Companion.setCsFile(new Bean.CSFile(true, ActFertiMap.Companion.getCity(), new ArrayList<>(), Collections.singletonList(f)));
		PopupDownloading.Companion.show(act);
		View p = popup();
		// The wait ends once downloading stops or the counter shows 1/1, so the title is read
		// whatever the outcome.
		waitFor(() -> !PopupDownloading.Companion.isDownloading() || "1/1".equals(text(p, R.id.popup_downloading_task_text)));
		String title = text(p, R.id.popup_downloading_title);
		PopupDownloading.Companion.dismiss();
		return title;
	}

	@Test
	public void downloadFailsOutsideTheCountyOrWhenBroken() throws Exception {
		launch();
		assertEquals("下载完成", download("AMP.xml"));
		assertEquals("下载失败", download("../331082/village.xml"));
		LocalMap.INSTANCE.set("static_server", "127.0.0.1:1");
		assertEquals("下载失败", download("AMP.xml"));
	}
}
