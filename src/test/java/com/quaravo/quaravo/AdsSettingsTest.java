/*
 * Checks that a start with an out-of-date bomda_date downloads new ad settings over HTTP and
 * stores them. The test builds a tab-separated settings text and codes each character with XOR 29.
 * It serves that text from a local server and points http.proxyPort at the server. It then
 * launches the game and waits until the stored date changes. Last, it checks the new date and the
 * six strings bomda0 to bomda5. The draw thread is stopped before the server.
 */
package com.quaravo.quaravo;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** A start whose ads settings are out of date reads new ones over HTTP. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsSettingsTest {
	/**
	 * The values expected back as bomda0..bomda5, in this order; the last loop compares OURS[i]
	 * with the string stored under "bomda" + i.
	 */
	static final String[] OURS = {"ca-app-pub-0000000000000000/2222222222", "1",
			"ca-app-pub-0000000000000000/3333333333", "1", "ca-app-pub-0000000000000000/4444444444", "0"};

	@Test
	public void outOfDateSettingsAreLoadedAndStored() throws Exception {
		// the line of another package comes first and is not the last, so it is passed over
		String file = "other.package\t3\tx\t0\tx\t0\tx\t0\r\nfree.quaravo.com\t7\t" + String.join("\t", OURS);
		StringBuilder coded = new StringBuilder();
		// Every char is XORed with 29, tabs and CRLF included; applying the same XOR twice gives
		// back the original, so one key both codes and decodes.
		for (char c : file.toCharArray()) coded.append((char) (c ^ 29));
		byte[] body = coded.toString().getBytes(StandardCharsets.UTF_8);
		// every HTTP request goes through the proxy at 127.0.0.1 (the pom's argLine): this server
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// Port 0 above lets the system pick a free port, so the real port is only known after
		// create and is read back from getAddress().
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		// The value uses the same year*1000 + day-of-year form as the assert below and lies in the
		// past, so the start treats the settings as out of date; commit finishes the write before
		// launch reads it.
		GameRun.settings().edit().putInt("bomda_date", 2020001).commit();
		try {
			GameRun.launch();
			// The date changes only once the download has been handled; if it never changes,
			// waitFor fails after 20 seconds.
			GameRun.waitFor(() -> GameRun.settings().getInt("bomda_date", 0) != 2020001);
			Calendar next = new GregorianCalendar();
			next.add(Calendar.DAY_OF_MONTH, 7);
			// The stored date is seven days ahead in year*1000 + day-of-year form. For example,
			// day 362 of a 365-day year Y rolls into day 4 of Y+1, giving (Y+1)*1000 + 4.
			assertEquals(next.get(Calendar.YEAR) * 1000 + next.get(Calendar.DAY_OF_YEAR), GameRun.settings().getInt("bomda_date", 0));
			for (int i = 0; i < OURS.length; i++) assertEquals(OURS[i], GameRun.settings().getString("bomda" + i, null));
		} finally {
			GameRun.stop();
			server.stop(0);
		}
	}
}
