/*
 * Checks "Показать букву" (btns[4]) after the player has already placed one letter. The hint costs
 * 15 coins and fixes one right letter in its slot, disabled and coloured fixed_color. The player's
 * own letter goes back home, and a later tap does not move the fixed letter.
 */
package com.quaravo.quaravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** "Показать букву" fixes one right letter in its slot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowLetterTest {
	@Test
	public void oneRightLetterIsFixedInItsSlot() {
		GameRun.launch();
		try {
			String answer = Game.GameAPI.InputData.otvet;
			GameRun.tap(GameRun.letter(answer.charAt(1)));
			GameRun.tap(UI.btns[1]);
			GameRun.tap(UI.btns[4]);
			// the hint's letter has landed in its slot
			GameRun.waitFor(() -> Arrays.stream(Game.GameAPI.InputData.btns).anyMatch(b -> b != null && !b.enabled));
			// 25 - 15 = 10.
			assertEquals("10", UI.btns[1].getText()[0]);

			// the player's letter went home: one letter is up, fixed and right
			UIForm.UIButton fixed = null;
			int slot = -1, up = 0;
			// The loop keeps the last occupied slot; with only one letter left in the slots, that
			// is the fixed one.
			for (int i = 0; i < answer.length(); i++) {
				if (Game.GameAPI.InputData.btns[i] == null) continue;
				fixed = Game.GameAPI.InputData.btns[i];
				slot = i;
			}
			// Exactly one of the twelve letters is off the bottom row.
			for (int i = 10; i < 22; i++) if (UI.btns[i].y1 != Game.GameAPI.InputData.b_pos_y) up++;
			assertEquals(1, up);
			assertNotNull(fixed);
			assertFalse(fixed.enabled);
			assertEquals(Game.GameAPI.InputData.fixed_color, fixed.color);
			assertEquals(String.valueOf(answer.charAt(slot)), fixed.getText()[0]);
			assertEquals(Game.GameAPI.InputData.t_pos_x[slot], fixed.x1);
			assertEquals(Game.GameAPI.InputData.t_pos_y, fixed.y1);

			// a fixed letter does not move
			GameRun.tap(UI.btns[1]);
			// Closing the panel first lets the tap reach the letter.
			GameRun.tap(fixed);
			assertEquals(Game.GameAPI.InputData.t_pos_y, fixed.y1);
			assertEquals(fixed, Game.GameAPI.InputData.btns[slot]);
		} finally {
			GameRun.stop();
		}
	}
}
