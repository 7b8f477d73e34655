/*
 * Writes saved user data into the game's settings, launches the game, checks that game_text2 shows
 * "1/16" and that every btns entry is null, then spells otvet and expects win.
 */
package com.quaravo.quaravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A save made on a level won by fixed letters alone replays that level. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WonSaveTest {
	@Test
	public void saveWithEverySlotFixedReplaysTheLevel() {
		GameRun.settings().edit().putString(Game.SAVE_KEY_USER_DATA, "0,0,25,1,7,0,1,2,3,4,5,6,0,0,0,0,0,0,0").commit();
		GameRun.launch();
		try {
			assertEquals("1/16", UI.game_text2.getText()[0]);
			for (int i = 0; i < Game.GameAPI.InputData.length; i++) assertNull(Game.GameAPI.InputData.btns[i]);
			GameRun.spell(Game.GameAPI.InputData.otvet);
			// Reads win only once wait_user is true, not straight after spelling.
			GameRun.waitFor(() -> Game.GameAPI.wait_user);
			assertTrue(Game.GameAPI.InputData.win);
		} finally {
			// Sits in finally, so the launched game is stopped even when an assertion fails.
			GameRun.stop();
		}
	}
}
