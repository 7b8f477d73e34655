/*
 * Checks the rewarded video reached through the coins panel. It adds 15 coins, closes the panel,
 * and loads another video.
 */
package com.quaravo.quaravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rewarded video adds 15 coins and closes the panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {
	@Test
	public void videoRewardAddsCoinsAndClosesThePanel() {
		GameRun.launch();
		try {
			assertTrue(Bomda.adView3.isLoaded());
			GameRun.tap(UI.btns[1]);
			GameRun.tap(UI.btns[2]);
			// 25 + 15 = 40; the wait also covers the panel's close animation.
			GameRun.waitFor(() -> "40".equals(UI.btns[1].getText()[0]) && UI.btns[1].tag == 0 && !UI.misc_ui_task.runing());
			assertEquals(MainActivity.height - UI.game_form.height, UI.bmp_y);
			// The panel is back to its closed height of 30% of the screen.
			assertEquals((int) (MainActivity.height * 0.3f), UI.game_form.height);
			assertTrue("a new video is loaded", Bomda.adView3.isLoaded());
		} finally {
			GameRun.stop();
		}
	}
}
