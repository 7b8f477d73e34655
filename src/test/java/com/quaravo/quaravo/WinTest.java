/*
 * Wins the first level on a 960x540 screen. The panel hides, and the car widens to the screen's
 * width in a new body colour, with the answer shown as text. A tap then starts level 2/16 with 28
 * coins, the next car and empty slots.
 */
package com.quaravo.quaravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The right answer and the next level, on a 960x540 screen, where the hiding
 * panel's last step lands right on its target below the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-hdpi")
public class WinTest {
	@Test
	public void rightAnswerShowsTheWholeCarThenATapGoesOn() {
		GameRun.launch();
		try {
			String answer = Game.GameAPI.InputData.otvet;
			GameRun.spell(answer);
			GameRun.waitFor(() -> Game.GameAPI.InputData.btns[0].color == Color.GREEN);
			assertTrue(Game.GameAPI.InputData.win);

			GameRun.waitFor(() -> Game.GameAPI.wait_user);
			// A bmp_state of 0 means the panel has gone, which needs the hiding move's last step
			// to reach its target.
			assertEquals("the panel is hidden", 0, UI.bmp_state);
			Sprite car = Game.GameAPI.ques_car_elem;
			// The delta of 1 allows for rounding when the car is scaled.
			assertEquals(MainActivity.width, car.width, 1);
			assertTrue(UI.game_text.visible);
			assertEquals(answer, UI.game_text.getText()[0]);
			// the whole car, in a new body colour
			int body = car.bmp.getPixel(car.bmp.getWidth() / 2, car.bmp.getHeight() / 2);
			assertEquals(0xff, Color.alpha(body));
			assertNotEquals(Color.rgb(255, 255, 0), body);
			assertNotEquals(Color.rgb(128, 128, 128), body);
			// The car spans the screen's width, so the bitmap's centre shows at the screen's
			// horizontal centre, and the screen pixel must match it.
			assertEquals(body, GameRun.pixel(MainActivity.width / 2, car.y + car.height / 2));

			GameRun.tap(MainActivity.width / 2, MainActivity.height / 4);
			GameRun.waitFor(() -> "2/16".equals(UI.game_text2.getText()[0]) && UI.bmp_state == 2 && !UI.misc_ui_task.runing());
			// A win adds 3 coins: 25 + 3 = 28.
			assertEquals("28", UI.btns[1].getText()[0]);
			assertEquals(Game.GameAPI.elem_names[Game.GameAPI.elem_order[1]], Game.GameAPI.InputData.otvet);
			assertFalse(UI.game_text.visible);
			for (int i = 0; i < Game.GameAPI.InputData.length; i++) assertNull(Game.GameAPI.InputData.btns[i]);
		} finally {
			GameRun.stop();
		}
	}
}
