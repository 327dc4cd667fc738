/*
 * Checks the server popup opened from the menu. An empty field is refused at once. An address that
 * does not answer is refused later and leaves the stored static_server untouched. A working
 * address is saved trimmed, closes the popup and shows a toast.
 */
package net.telrilia.fercsm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import net.telrilia.fercsm.model.LocalMap;
import net.telrilia.fercsm.ui.popup.PopupServerInput;
import org.junit.Test;

public class SetServerTest extends AppRun {
	@Test
	public void onlyAnAddressThatAnswersIsSaved() throws Exception {
		launch();
		LocalMap.INSTANCE.set("static_server", "old");
		shadowOf(act).clickMenuItem(R.id.menu_setserver);
		idle();
		View p = popup();
		EditText et = p.findViewById(R.id.popup_serverinput_et);
		TextInputLayout ti = p.findViewById(R.id.popup_serverinput_ti);
		View submit = p.findViewById(R.id.popup_serverinput_submit);

		submit.performClick();
		assertEquals("服务器地址不能为空", ti.getError());
		et.setText("127.0.0.1:1");
		submit.performClick();
		waitFor(() -> "服务器地址错误".equals(String.valueOf(ti.getError())));
		assertEquals("old", LocalMap.INSTANCE.get("static_server"));

		// The spaces around the address are stripped before saving, as the check on the stored
		// value below shows.
		et.setText(" " + server() + " ");
		submit.performClick();
		waitFor(() -> !PopupServerInput.Companion.isShowing());
		assertEquals(server(), LocalMap.INSTANCE.get("static_server"));
		assertEquals("新的服务器地址设置成功", toast());
	}
}
