/*
 * Runs the game and taps it from system properties, saving a PNG of the screen after each step.
 */
package com.quaravo.quaravo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The game's start: runs MainActivity on a landscape phone screen, taps it at each screen point
 * of -Dtaps ("x,y x,y ..."), waits -Dwait ms after each and writes the screen to
 * target/screen-N.png after the start (N = 0) and after each tap. -Dseed=N makes the letters'
 * order the same on every run, so that taps can be planned.
 * Run it with: mvn test -Dtest=Start -Dseed=1 -Dtaps="..."
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void play() throws Exception {
		String seed = System.getProperty("seed", "");
		// The seed must be set before launch, because that is when the letters are shuffled.
		if (!seed.isEmpty()) Game.rnd.setSeed(Long.parseLong(seed));
		GameRun.launch();
		long wait = Long.parseLong(System.getProperty("wait", "1500"));
		int n = 0;
		GameRun.savePng(new File("target/screen-" + n + ".png"));
		// Splitting the trimmed string on whitespace turns an empty property into one empty token,
		// which is skipped.
		for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
			if (tap.isEmpty()) continue;
			String[] xy = tap.split(",");
			GameRun.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
			GameRun.pause(wait);
			// Pre-increment numbers the tap screens 1..n after the start's 0.
			GameRun.savePng(new File("target/screen-" + ++n + ".png"));
		}
		System.out.println("screens written: target/screen-0.png .. target/screen-" + n + ".png");
		GameRun.stop();
	}
}
