/*
 * Checks the sound button btns[0]. It toggles Game.GameAPI.sound() between 1 and 0, swaps the icon
 * colour, and makes playSound return -1 while muted. It also checks that onPause saves the off
 * state. icon() is shared with LaunchTest and RestoreTest.
 */
package com.quaravo.quaravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Sound on and off. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SoundTest {
	static int icon() {
		UIForm.UIView sound = UI.btns[0];
		// Samples the button's horizontal centre, 8 px below its top, in screen coordinates; bmp_y
		// shifts panel y onto the screen.
		return GameRun.pixel((sound.x1 + sound.x2) / 2, UI.bmp_y + sound.y1 + 8);
	}

	@Test
	public void soundButtonSwapsIconAndSilencesTheGame() {
		ActivityController<MainActivity> controller = GameRun.launch();
		try {
			assertEquals(Color.rgb(30, 140, 60), icon());
			GameRun.tap(UI.btns[0]);
			GameRun.pause(300);
			assertEquals(0, Game.GameAPI.sound());
			assertEquals(Color.rgb(190, 40, 40), icon());
			// A muted game plays nothing and returns -1.
			assertEquals(-1, Game.playSound(1, 0, 1f));

			controller.pause();
			// The first eight characters are level 0, no images, 25 coins and sound 0.
			assertEquals("0,0,25,0", GameRun.saved().substring(0, 8));
			controller.resume();

			GameRun.tap(UI.btns[0]);
			GameRun.pause(300);
			assertEquals(1, Game.GameAPI.sound());
			assertEquals(Color.rgb(30, 140, 60), icon());
			assertNotEquals(-1, Game.playSound(1, 0, 1f));
		} finally {
			GameRun.stop();
		}
	}
}
