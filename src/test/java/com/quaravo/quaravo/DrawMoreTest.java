/*
 * Checks "Дорисовать авто" (btns[3]) against the pixels of the car bitmap. Each use costs 10 coins
 * and fades in the next help image. With no image left, the coins are refunded and the bitmap is
 * left unchanged. onPause then saves the number of images bought and the remaining coins.
 */
package com.quaravo.quaravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** "Дорисовать авто" draws the next help image, and pays back when there is none. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawMoreTest {
	/**
	 * Each use is followed by a wait until help_alpha has stopped, so the pixels read afterwards
	 * hold the finished fade.
	 */
	static void drawMore() {
		GameRun.tap(UI.btns[3]);
		GameRun.waitFor(() -> !UI.help_alpha.runing());
	}

	@Test
	public void helpImagesFadeInThenTheCoinsComeBack() {
		// The save starts at level index 0 with 30 coins, enough for three uses at 10 each.
		GameRun.settings().edit().putString(Game.SAVE_KEY_USER_DATA, "0,0,30,1").commit();
		ActivityController<MainActivity> controller = GameRun.launch();
		try {
			Bitmap car = Game.GameAPI.ques_car_elem.bmp;
			GameRun.tap(UI.btns[1]);
			// the placeholders' first help image covers 100,40..300,100, the second 10,160..390,190
			assertEquals(0, car.getPixel(200, 70));
			drawMore();
			assertEquals("20", UI.btns[1].getText()[0]);
			int roof = car.getPixel(200, 70);
			// An alpha above 200 shows the fade has finished; blue above red checks the first
			// image's colour, and the hex string is the failure message.
			assertTrue(Integer.toHexString(roof), Color.alpha(roof) > 200 && Color.blue(roof) > Color.red(roof));
			assertEquals(0, car.getPixel(200, 175));

			drawMore();
			assertEquals("10", UI.btns[1].getText()[0]);
			assertTrue(Color.alpha(car.getPixel(200, 175)) > 200);

			// no third image: the coins come back and the car stays as it was
			Bitmap before = car.copy(car.getConfig(), false);
			drawMore();
			assertEquals("10", UI.btns[1].getText()[0]);
			assertTrue(before.sameAs(car));
			controller.pause();
			// The second field, 2, counts the images bought, and 10 is the coins left after the
			// refund.
			assertTrue(GameRun.saved(), GameRun.saved().startsWith("0,2,10,"));
		} finally {
			GameRun.stop();
		}
	}
}
