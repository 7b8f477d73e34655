/*
 * Covers the last level and multi-line labels. The first test wins level index 15 and sees the
 * update text. It then taps on to level 1/16 with the first car. The second test draws a shadowed
 * three-line label into its own bitmap through alt_canv.
 */
package com.quaravo.quaravo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The last level tells of the update, and the level after it is the first; the big text
 * also draws more lines than two, and skips an empty one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LastLevelTest {
	@Test
	public void lastLevelWrapsToTheFirst() {
		// Index 15 is the last of the 16 levels.
		GameRun.settings().edit().putString(Game.SAVE_KEY_USER_DATA, "15,0,25,1").commit();
		GameRun.launch();
		try {
			assertEquals("16/16", UI.game_text2.getText()[0]);
			GameRun.spell(Game.GameAPI.InputData.otvet);
			GameRun.waitFor(() -> Game.GameAPI.wait_user);
			assertArrayEquals(new String[]{"Остальные уровни", "после обновления"}, UI.game_text.getText());

			GameRun.tap(MainActivity.width / 2, MainActivity.height / 4);
			// Waiting for bmp_state 2 as well ensures the new level's panel is set up before the
			// coins and answer are checked.
			GameRun.waitFor(() -> "1/16".equals(UI.game_text2.getText()[0]) && UI.bmp_state == 2);
			assertEquals("28", UI.btns[1].getText()[0]);
			// The wrap restarts from elem_order[0] while the coins carry over: 25 + 3 = 28.
			assertEquals(Game.GameAPI.elem_names[Game.GameAPI.elem_order[0]], Game.GameAPI.InputData.otvet);
		} finally {
			GameRun.stop();
		}
	}

	@Test
	public void shadowedCentredTextOfThreeLinesWithAnEmptyOne() {
		// The bitmap is 200x90, so three lines at size 30 fill the label's height, and row 76
		// falls in the third line's band.
		Bitmap bmp = Bitmap.createBitmap(200, 90, Bitmap.Config.ARGB_8888);
		UIForm.UILabel label = new UIForm.UILabel(0, 0, 200, 90);
		label.text_shodow = true;
		label.setTextSize(30);
		label.setText(new String[]{"Остальные уровни", null, "после обновления"});
		label.alt_canv = new Canvas(bmp);
		// alt_canv sends the drawing to bmp instead of the screen, so the test needs no running
		// game.
		label.Draw(0, 0);
		int ink = 0;
		// ORing every pixel of row 76 gives a nonzero value if any pixel there was drawn.
		for (int x = 0; x < 200; x++) ink |= bmp.getPixel(x, 76);
		assertNotEquals("the third line is drawn", 0, ink);
	}
}
