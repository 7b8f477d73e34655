/*
 * Checks the life cycle in one run: pause and resume reach adView3, and a tap wakes the draw
 * thread, which must then be stopped promptly. It then recreates the surface and waits for drawing
 * to resume. Last, Game.onDestroy releases the sound pool. The steps depend on this order, because
 * each one reuses the state left by the one before.
 */
package com.quaravo.quaravo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Pause, resume, the surface going and coming back, and Game's tear-down. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LifecycleTest {
	@Test
	public void pauseResumeSurfaceAndTearDown() {
		ActivityController<MainActivity> controller = GameRun.launch();
		controller.pause();
		assertTrue(Bomda.adView3.isPaused());
		controller.resume();
		assertFalse(Bomda.adView3.isPaused());

		// the draw thread, just woken by a tap, has gone back to its long sleep
		GameRun.tap(MainActivity.width / 2, MainActivity.height / 4);
		// The 200 ms give the thread time to finish handling the tap before stop is timed.
		GameRun.pause(200);
		long start = System.currentTimeMillis();
		GameRun.stop();
		long took = System.currentTimeMillis() - start;
		// Stopping must not wait out the thread's sleep; one second is the limit.
		assertTrue("surfaceDestroyed took " + took + " ms", took < 1000);

		// The screen is cleared first, so a white pixel at 0,0 can only come from a frame drawn
		// after surfaceCreated.
		ScreenShadow.screen.eraseColor(Color.TRANSPARENT);
		MainActivity.MSV.surfaceCreated(MainActivity.MSV.getHolder());
		GameRun.waitFor(() -> GameRun.pixel(0, 0) == Color.WHITE);
		GameRun.stop();

		// The surface is stopped first, so the sound pool is released with no draw thread running.
		Game.onDestroy();
		assertNull(Game.sound_pool);
	}
}
