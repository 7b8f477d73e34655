/*
 * Checks "Пройти уровень" (btns[5]). It costs 50 coins, fills every slot with the answer's
 * letters, even over a wrong letter already placed, and wins the level. After the win the panel is
 * closed.
 */
package com.quaravo.quaravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** "Пройти уровень" puts the right letters in and wins the level. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PassLevelTest {
	@Test
	public void passingTheLevelFillsTheAnswerAndWins() {
		// 60 coins cover the 50-coin pass, leaving 10.
		GameRun.settings().edit().putString(Game.SAVE_KEY_USER_DATA, "0,0,60,1").commit();
		GameRun.launch();
		try {
			String answer = Game.GameAPI.InputData.otvet;
			// the first car's first letter stands twice in its name: right in slot 0, wrong in slot 1
			UIForm.UIButton wrong = GameRun.letter(answer.charAt(0));
			GameRun.tap(wrong);
			// The letter is looked up again, because the first copy has left the bottom row, so
			// this finds the second copy; it goes to slot 1, where it is wrong.
			wrong = GameRun.letter(answer.charAt(0));
			GameRun.tap(wrong);
			assertEquals(wrong, Game.GameAPI.InputData.btns[1]);

			GameRun.tap(UI.btns[1]);
			GameRun.tap(UI.btns[5]);
			assertEquals("10", UI.btns[1].getText()[0]);
			StringBuilder word = new StringBuilder();
			// The slots must spell the answer exactly, so the wrong letter in slot 1 has been
			// replaced.
			for (int i = 0; i < answer.length(); i++) word.append(Game.GameAPI.InputData.btns[i].getText()[0]);
			assertEquals(answer, word.toString());

			GameRun.waitFor(() -> Game.GameAPI.InputData.btns[0].color == Color.GREEN);
			GameRun.waitFor(() -> Game.GameAPI.wait_user);
			assertTrue(Game.GameAPI.InputData.win);
			// A tag of 0 means the coins panel has closed.
			assertEquals(0, UI.btns[1].tag);
			assertEquals(answer, UI.game_text.getText()[0]);
		} finally {
			GameRun.stop();
		}
	}
}
