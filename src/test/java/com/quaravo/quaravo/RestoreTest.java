/*
 * Checks restoring a save with the sound off, one help image bought and one fixed letter. The test
 * reads the level, coins, sound state and icon, the first help image on the car, and the fixed
 * slot. It then spells the rest of the answer to show the restored level can still be won.
 */
package com.quaravo.quaravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A start brings the saved game back, and its level can be won. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RestoreTest {
	@Test
	public void startRestoresTheSavedGame() {
		// level 4, one help image bought, 40 coins, sound off, slot 2 fixed
		GameRun.settings().edit().putString(Game.SAVE_KEY_USER_DATA, "3,1,40,0,1,2,0,0,0,0,0,0,0,0,0,0,0,0,0").commit();
		GameRun.launch();
		try {
			String answer = Game.GameAPI.InputData.otvet;
			assertEquals(Game.GameAPI.elem_names[Game.GameAPI.elem_order[3]], answer);
			assertEquals("4/16", UI.game_text2.getText()[0]);
			assertEquals("40", UI.btns[1].getText()[0]);
			// The fourth save field, 0, restores the sound as off, which the red icon also shows.
			assertEquals(0, Game.GameAPI.sound());
			assertEquals(Color.rgb(190, 40, 40), SoundTest.icon());
			int roof = Game.GameAPI.ques_car_elem.bmp.getPixel(200, 70);
			// 200,70 lies inside the first help image, so one bought image restores its colour on
			// the car bitmap.
			assertEquals(Color.rgb(40, 90, 200), roof);

			UIForm.UIButton fixed = Game.GameAPI.InputData.btns[2];
			assertEquals(String.valueOf(answer.charAt(2)), fixed.getText()[0]);
			assertFalse(fixed.enabled);
			// A fixed letter is disabled and coloured fixed_color, and it sits at its own slot's
			// x.
			assertEquals(Game.GameAPI.InputData.fixed_color, fixed.color);
			assertEquals(Game.GameAPI.InputData.t_pos_x[2], fixed.x1);

			// Index 2 is skipped because slot 2 is already filled; the letters tapped go to the
			// first empty slots, 0, 1, 3 and onward.
			GameRun.spell(answer.substring(0, 2) + answer.substring(3));
			GameRun.waitFor(() -> Game.GameAPI.wait_user);
			assertTrue(Game.GameAPI.InputData.win);
		} finally {
			GameRun.stop();
		}
	}
}
