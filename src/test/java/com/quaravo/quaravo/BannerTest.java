/*
 * Checks that stored ad settings switch the banner on, and that the ad views follow the activity's
 * pause, resume and destroy. The settings are seeded before launch. The controller drives pause
 * and resume, and bmd.onDestroy is then called by hand.
 */
package com.quaravo.quaravo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Ads settings that turn the banner on, and the ads' life cycle. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerTest {
	@Test
	public void storedSettingsTurnTheBannerOn() {
		// The date uses the year*1000 + day form and lies far ahead, so the stored bomda0/bomda1
		// pair counts as current and is used without a download.
		GameRun.settings().edit()
				.putString("bomda0", "ca-app-pub-0000000000000000/1111111111")
				.putString("bomda1", "1")
				.putInt("bomda_date", 9999001)
				.commit();
		ActivityController<MainActivity> controller = GameRun.launch();
		try {
			assertNotNull(Bomda.adView);
			// The banner must be attached to MainActivity.rl, not just created.
			assertSame(MainActivity.rl, Bomda.adView.getParent());
			assertFalse(Bomda.adView.isPaused());
			controller.pause();
			assertTrue(Bomda.adView.isPaused());
			controller.resume();
			assertFalse(Bomda.adView.isPaused());
		} finally {
			GameRun.stop();
		}
		// GameRun.stop never destroys the activity, so the destroy path is driven directly; it
		// must destroy adView3 as well as adView.
		MainActivity.bmd.onDestroy();
		assertTrue(Bomda.adView.isDestroyed());
		assertTrue(Bomda.adView3.isDestroyed());
	}
}
