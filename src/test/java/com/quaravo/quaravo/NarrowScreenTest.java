/*
 * Checks a 320x240 dp screen, below 400 dp wide. There the game turns ads off, creates no video or
 * rl view, and the video button gives no coins.
 */
package com.quaravo.quaravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A screen under 400 dp: no ads, and the video button does nothing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h240dp-land-mdpi")
public class NarrowScreenTest {
	@Test
	public void narrowScreenHasNoAds() {
		GameRun.launch();
		try {
			assertFalse(Bomda.show_rekl);
			assertNull(Bomda.adView3);
			assertNull(MainActivity.rl);
			GameRun.tap(UI.btns[1]);
			GameRun.tap(UI.btns[2]);
			// A fixed pause is needed because nothing changes to wait for; after it the coins are
			// still 25 and the panel, with tag 1, is still open.
			GameRun.pause(500);
			assertEquals("25", UI.btns[1].getText()[0]);
			assertEquals(1, UI.btns[1].tag);
		} finally {
			GameRun.stop();
		}
	}
}
