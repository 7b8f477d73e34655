/*
 * Checks the interstitial at level index 2, which rekl_pauz marks. After a win, the ad is not yet
 * shown. The tap that moves to the next level shows it once and loads a new one.
 */
package com.quaravo.quaravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The interstitial after a level that rekl_pauz marks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InterstitialTest {
	@Test
	public void markedLevelShowsTheInterstitialOnTheNextTap() {
		// The save puts the player at level index 2 with 25 coins.
		GameRun.settings().edit().putString(Game.SAVE_KEY_USER_DATA, "2,0,25,1").commit();
		GameRun.launch();
		try {
			assertEquals(1, Game.GameAPI.rekl_pauz[2]);
			assertTrue(Bomda.isFullScreenLoaded());
			GameRun.spell(Game.GameAPI.InputData.otvet);
			GameRun.waitFor(() -> Game.GameAPI.wait_user);
			// Winning alone does not show it; getShows stays 0 until the player taps.
			assertEquals(0, Bomda.adView2.getShows());

			GameRun.tap(MainActivity.width / 2, MainActivity.height / 4);
			// The counter is 1-based, so "3/16" means level index 3 has started.
			GameRun.waitFor(() -> "3/16".equals(UI.game_text2.getText()[0]));
			assertEquals(1, Bomda.adView2.getShows());
			// 25 + 3 = 28, the coins after one won level, as in WinTest.
			assertEquals("28", UI.btns[1].getText()[0]);
			assertTrue("a new one is loaded", Bomda.isFullScreenLoaded());
		} finally {
			GameRun.stop();
		}
	}
}
