/*
 * Checks the two-press exit: a back press shows a message and starts a window of about a second,
 * and only a second press inside that window finishes the activity.
 */
package net.telrilia.fercsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class LeaveTest extends AppRun {
	@Test
	public void secondBackWithinASecondLeaves() throws Exception {
		launch();
		act.onBackPressed();
		assertEquals("再次点击退出app", toast());
		assertFalse(act.isFinishing());
		// Moving the clock 1.1 s ends the window, so the next press only warns again and the one
		// after it finishes.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		act.onBackPressed();
		assertFalse(act.isFinishing());
		act.onBackPressed();
		assertTrue(act.isFinishing());
	}
}
