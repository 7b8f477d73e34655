/*
 * Checks how letters move between the bottom row and the answer slots. A tapped letter goes to the
 * first empty slot, and tapping it again sends it home. A wrong full answer turns red and then
 * gives control back, with the letters still in the slots. When every slot is full, a bottom-row
 * letter stays where it is. Positions and colours come from InputData's t_pos/b_pos arrays and its
 * colour fields.
 */
package com.quaravo.quaravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Placing letters, and a wrong answer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LettersTest {

	@Test
	public void lettersGoToTheFirstEmptySlotAndBackHome() {
		GameRun.launch();
		try {
			String answer = Game.GameAPI.InputData.otvet;
			// The answer's second letter is used on purpose: it still lands in slot 0, which shows
			// that slots fill in order, not by the letter's place in the answer.
			UIForm.UIButton first = GameRun.letter(answer.charAt(1));
			GameRun.tap(first);
			assertSame(first, Game.GameAPI.InputData.btns[0]);
			assertEquals(Game.GameAPI.InputData.t_pos_x[0], first.x1);
			assertEquals(Game.GameAPI.InputData.t_pos_y, first.y1);
			assertEquals(Game.GameAPI.InputData.top_color, first.color);

			GameRun.tap(first);
			assertNull(Game.GameAPI.InputData.btns[0]);
			// A letter's home x is indexed by tag - 10, the same offset as its place in btns.
			assertEquals(Game.GameAPI.InputData.b_pos_x[first.tag - 10], first.x1);
			assertEquals(Game.GameAPI.InputData.b_pos_y, first.y1);
			assertEquals(Game.GameAPI.InputData.bottom_color, first.color);

			// a wrong answer blinks red and leaves the letters in place
			String wrong = new StringBuilder(answer).reverse().toString();
			GameRun.spell(wrong);
			GameRun.waitFor(() -> Game.GameAPI.InputData.btns[0].color == Color.RED);
			// The blink is checked first, then the wait for enabled, which marks the end of the
			// wrong-answer phase.
			GameRun.waitFor(() -> UI.game_form.enabled);
			assertFalse(Game.GameAPI.InputData.win);
			assertEquals(2, UI.bmp_state);
			for (int i = 0; i < answer.length(); i++) {
				assertEquals(String.valueOf(wrong.charAt(i)), Game.GameAPI.InputData.btns[i].getText()[0]);
				assertEquals(Game.GameAPI.InputData.top_color, Game.GameAPI.InputData.btns[i].color);
			}

			// every slot is full: a bottom-row letter stays home
			UIForm.UIButton rest = null;
			// The loop keeps the last letter still on the bottom row; there are 12 minus
			// answer-length such letters.
			for (int i = 10; i < 22; i++) if (UI.btns[i].y1 == Game.GameAPI.InputData.b_pos_y) rest = UI.btns[i];
			assertNotNull(rest);
			GameRun.tap(rest);
			assertEquals(Game.GameAPI.InputData.b_pos_y, rest.y1);
			assertEquals(Game.GameAPI.InputData.b_pos_x[rest.tag - 10], rest.x1);

			// the panel takes taps again
			UIForm.UIButton last = Game.GameAPI.InputData.btns[answer.length() - 1];
			GameRun.tap(last);
			assertNull(Game.GameAPI.InputData.btns[answer.length() - 1]);
			assertEquals(Game.GameAPI.InputData.b_pos_y, last.y1);
		} finally {
			GameRun.stop();
		}
	}
}
