/*
 * Helpers that drive a real game run under Robolectric, used by every test here. launch seeds
 * nothing; tests write settings() first. They then tap through MySurfaceView.onTouchEvent and poll
 * state with waitFor. waitFor and pause idle the main looper and sleep in real time, so UI posts
 * and the draw thread both get to run. Screen pixels are read under the surface holder's lock.
 * stop must be called at the end of a test to end the draw thread.
 */
package com.quaravo.quaravo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

/**
 * Plays the game as a person would: starts MainActivity, taps the screen through
 * MySurfaceView.onTouchEvent and waits in real time while the draw thread runs.
 */
final class GameRun {
	private GameRun() {}

	/** The activity's own preferences (MainActivity's getPreferences), for seeding a start. */
	static SharedPreferences settings() {
		// Mode 0 is private mode; seeds written here are what MainActivity reads at start, and
		// where its save is found.
		return RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", 0);
	}

	/** Starts the game and waits until its letter panel is up. */
	static ActivityController<MainActivity> launch() {
		// setup() takes the activity through create, start and resume; the wait then covers the
		// start animation until the panel is ready for input.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> UI.game_form != null && UI.bmp_state == 2 && !UI.misc_ui_task.runing());
		return controller;
	}

	/** The saved game, as MainActivity.onPause leaves it. */
	static String saved() {
		return settings().getString(Game.SAVE_KEY_USER_DATA, null);
	}

	/** Sends a press at screen x,y to the surface view. */
	static void tap(int x, int y) {
		// Only an ACTION_DOWN is sent, with both times 0 and no matching ACTION_UP; it is handed
		// straight to the view, not dispatched through the window.
		MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
		MainActivity.MSV.onTouchEvent(event);
		event.recycle();
	}

	/** Taps the centre of a view of the letter panel and waits until its click and a letter's flight are over. */
	static void tap(UIForm.UIView view) {
		// View coordinates are relative to the panel, so bmp_y is added to y only; x is already a
		// screen x.
		tap((view.x1 + view.x2) / 2, UI.bmp_y + (view.y1 + view.y2) / 2);
		// All four conditions must hold together, so the next tap is not sent while a press, a
		// form delay or a misc animation is still pending.
		waitFor(() -> MainActivity.touch_x == -1 && UI.game_form.touch_task.getTaskDelay() <= 0
				&& UI.game_form.getTaskDelay() != 10 && !UI.misc_ui_task.runing());
	}

	/** The first letter on the bottom row that shows c. */
	static UIForm.UIButton letter(char c) {
		// Letters start at btns[10]. A letter counts as being on the bottom row only while its y1
		// equals b_pos_y, so letters already in slots are skipped, and with duplicate letters the
		// lowest index wins.
		for (int i = 10; i < UI.btns.length; i++)
			if (UI.btns[i].y1 == Game.GameAPI.InputData.b_pos_y && UI.btns[i].getText()[0].charAt(0) == c) return UI.btns[i];
		throw new AssertionError("no letter " + c + " on the bottom row");
	}

	/** Taps the letters of word in turn. */
	static void spell(String word) {
		for (char c : word.toCharArray()) tap(letter(c));
	}

	/** Waits in real time, running the posts to the UI thread, until the condition holds. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			// Times out after 20 seconds with a failed assertion rather than hanging the build.
			assertTrue("the game did not get there in time", System.currentTimeMillis() < end);
			pause(20);
		}
		// The extra 60 ms after success lets any follow-up posts and frames run before the caller
		// asserts.
		pause(60);
	}

	/** Lets the game run for ms milliseconds. */
	static void pause(long ms) {
		long end = System.currentTimeMillis() + ms;
		// The do-while makes even a zero or negative ms idle the looper once.
		do {
			// idle runs the tasks already posted to the main looper, and the 10 ms sleep gives the
			// draw thread real time.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	/** The screen's pixel at x,y. */
	static int pixel(int x, int y) {
		// Synchronizing on the same holder object keeps this read from overlapping any code that
		// holds that lock while writing the screen bitmap.
		synchronized (MainActivity.MSV.getHolder()) {
			return ScreenShadow.screen.getPixel(x, y);
		}
	}

	static void savePng(File file) throws IOException {
		// Creates target/ when needed so the PNG write does not fail on a fresh checkout.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			synchronized (MainActivity.MSV.getHolder()) {
				ScreenShadow.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	/** The surface goes away, which ends the draw thread. The activity is never destroyed. */
	static void stop() {
		// Called directly on the view; LifecycleTest requires this to return within a second.
		MainActivity.MSV.surfaceDestroyed(MainActivity.MSV.getHolder());
	}
}
