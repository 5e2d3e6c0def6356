package com.cyrotix.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The start (not a test: its name doesn't match Surefire's patterns), run by
 * `mvn -q test-compile exec:exec@start`: the shop server stand-in, then LauncherActivity under
 * Robolectric. It prints the screen on top, then reads one command a line from standard input:
 * tap NAME, type NAME TEXT, back, shot FILE; it ends when the input ends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchMain {

	@Test
	public void start() throws Exception {
		Host host = new Host();
		System.out.println("shop server stand-in on http://127.0.0.1:" + host.server.port());
		host.start(LauncherActivity.class, null);
		System.out.print(host.screen());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] words = line.trim().split(" ", 3);
			boolean done = true;
			switch (words[0]) {
			case "tap":
				done = words.length > 1 && host.tap(words[1]);
				break;
			case "type":
				done = words.length > 2 && host.type(words[1], words[2]);
				break;
			case "back":
				host.back();
				break;
			case "shot":
				host.shot(words.length > 1 ? words[1] : "screen.png");
				break;
			case "":
				continue;
			default:
				System.out.println("commands: tap NAME | type NAME TEXT | back | shot FILE");
				continue;
			}
			System.out.println("> " + line + (done ? "" : "   (no such view on this screen)"));
			System.out.print(host.screen());
		}
		host.stop();
	}
}
