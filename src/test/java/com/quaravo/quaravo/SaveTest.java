/*
 * Checks the string onPause saves after a draw, a show-letter and a sound toggle. The fields are
 * level, images bought, coins, sound, the number of fixed letters and their slots, padded with
 * zeros to 19 fields.
 */
package com.quaravo.quaravo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Pausing saves level, quest position, coins, sound and the fixed letters. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveTest {
	@Test
	public void pauseSavesTheGame() {
		GameRun.settings().edit().putString(Game.SAVE_KEY_USER_DATA, "2,0,60,1").commit();
		ActivityController<MainActivity> controller = GameRun.launch();
		try {
			GameRun.tap(UI.btns[1]);
			// Draw (10) and show-letter (15) take the coins from 60 to 35; btns[0] turns the sound
			// off.
			GameRun.tap(UI.btns[3]);
			GameRun.waitFor(() -> !UI.help_alpha.runing());
			GameRun.tap(UI.btns[4]);
			GameRun.tap(UI.btns[0]);
			int slot = 0;
			while (Game.GameAPI.InputData.btns[slot] == null) slot++;

			controller.pause();
			StringBuilder expected = new StringBuilder("2,1,35,0,1," + slot);
			// "2,1,35,0,1,slot" is six fields; indices 6 to 18 add 13 more zeros.
			for (int i = 6; i < 19; i++) expected.append(",0");
			assertEquals(expected.toString(), GameRun.saved());
		} finally {
			GameRun.stop();
		}
	}
}
