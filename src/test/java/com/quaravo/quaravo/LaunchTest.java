/*
 * Checks the state reached by a fresh start with no save. It looks at the level counter, the 25
 * starting coins, and the first car's answer with its empty slots. It checks that the twelve
 * bottom-row letters contain the answer's letters, and it checks where the car and the panel sit.
 * Two screen pixels confirm that a frame was really drawn.
 */
package com.quaravo.quaravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start reaches the quest screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
	@Test
	public void launchShowsTheFirstCarAndItsLetters() {
		GameRun.launch();
		try {
			assertNull("the splash is drawn and freed", MainActivity.fon_img);
			assertEquals("1/16", UI.game_text2.getText()[0]);
			assertEquals("25", UI.btns[1].getText()[0]);
			assertTrue(UI.game_text2.visible);
			String answer = Game.GameAPI.elem_names[Game.GameAPI.elem_order[0]];
			assertEquals(answer, Game.GameAPI.InputData.otvet);
			assertEquals(answer.length(), Game.GameAPI.InputData.length);
			for (int i = 0; i < answer.length(); i++) assertNull(Game.GameAPI.InputData.btns[i]);
			// twelve letters, the answer's among them, on the bottom row
			StringBuilder letters = new StringBuilder();
			// Letters are btns[10] to btns[21], and all are on the bottom row at the start.
			for (int i = 10; i < 22; i++) {
				assertEquals(Game.GameAPI.InputData.b_pos_y, UI.btns[i].y1);
				letters.append(UI.btns[i].getText()[0]);
			}
			for (char c : answer.toCharArray()) {
				int at = letters.indexOf(String.valueOf(c));
				assertTrue(at >= 0);
				// Blanking each letter once it is matched makes a repeated letter in the answer
				// need its own copy among the twelve.
				letters.setCharAt(at, ' ');
			}
			// the car has slid to the middle, the panel is at the bottom of the screen
			Sprite car = Game.GameAPI.ques_car_elem;
			// Integer division centres the car; with an odd leftover, the extra pixel goes to the
			// right.
			assertEquals((MainActivity.width - car.width) / 2, car.x);
			assertEquals(MainActivity.height - UI.game_form.height, UI.bmp_y);
			assertNotNull(Game.sound_pool);
			// on screen: the start image's grey, and the sound icon's green
			assertEquals(0xff808080, GameRun.pixel(car.x + car.width / 2, car.y + car.height * 13 / 20));
			assertEquals(Color.rgb(30, 140, 60), SoundTest.icon());
		} finally {
			GameRun.stop();
		}
	}
}
