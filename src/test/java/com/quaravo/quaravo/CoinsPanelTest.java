/*
 * Checks the coins panel on btns[1]: it opens, it closes again, and it refuses purchases the coins
 * cannot cover. assertPanel turns the open or closed state into the expected form height, bmp_y
 * and tag. The test seeds 12 coins, so the cheapest buy is enabled and the dearer ones are not. It
 * also checks that a tap outside the open panel closes it.
 */
package com.quaravo.quaravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The coins panel, and buying with too few coins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoinsPanelTest {
	/**
	 * The closed height is 30% of the screen height, cut to an int, and the open panel adds
	 * dop_height_game_form; bmp_y keeps the panel's bottom on the screen's bottom, and tag is 1
	 * only while the panel is open. For example, with height 480 and the panel closed, the height
	 * is 144 and bmp_y is 336.
	 */
	static void assertPanel(boolean open) {
		int height = (int) (MainActivity.height * 0.3f) + (open ? UI.dop_height_game_form : 0);
		assertEquals(height, UI.game_form.height);
		assertEquals(MainActivity.height - height, UI.bmp_y);
		assertEquals(open ? 1 : 0, UI.btns[1].tag);
	}

	@Test
	public void coinsPanelOpensClosesAndRefusesWhatCostsTooMuch() {
		// The save fields are level index 0, no help images, 12 coins and sound on.
		GameRun.settings().edit().putString(Game.SAVE_KEY_USER_DATA, "0,0,12,1").commit();
		GameRun.launch();
		try {
			assertEquals("12", UI.btns[1].getText()[0]);
			GameRun.tap(UI.btns[1]);
			assertPanel(true);
			assertTrue("video", UI.btns[2].enabled);
			assertTrue("-10", UI.btns[3].enabled);
			// With 12 coins, the buttons that cost 15 or 50 must be disabled; the message strings
			// only name the button in a failure.
			assertFalse("-15", UI.btns[4].enabled);
			assertFalse("-50", UI.btns[5].enabled);

			// a disabled button takes nothing, and update_coins refuses to go below 0
			GameRun.tap(UI.btns[4]);
			assertEquals("12", UI.btns[1].getText()[0]);
			for (int i = 0; i < Game.GameAPI.InputData.length; i++) assertNull(Game.GameAPI.InputData.btns[i]);
			// 12 - 15 would be negative, so update_coins returns false and the count stays at 12.
			assertFalse(Game.GameAPI.update_coins(-15));
			assertEquals("12", UI.btns[1].getText()[0]);
			assertPanel(true);

			GameRun.tap(UI.btns[1]);
			assertPanel(false);

			// a tap outside the open panel closes it too
			GameRun.tap(UI.btns[1]);
			assertPanel(true);
			GameRun.tap(MainActivity.width / 2, MainActivity.height / 4);
			// Closing is animated by misc_ui_task, so the geometry is checked only after that task
			// has stopped.
			GameRun.waitFor(() -> UI.btns[1].tag == 0 && !UI.misc_ui_task.runing());
			assertPanel(false);
		} finally {
			GameRun.stop();
		}
	}
}
