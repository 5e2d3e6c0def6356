package com.cyrotix.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The start (not a test: its name doesn't match Surefire's patterns), run by
 * `mvn -q test-compile exec:exec@start`: the shop server stand-in, then LauncherActivity under
 * Robolectric on a tall phone. It prints the screen on top, then reads one command a line from
 * standard input (README's Start section lists them); it ends when the input ends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1600dp")
public class LaunchMain {

	private static final Pattern NTH = Pattern.compile("(.*) #([0-9]+)");

	@Test
	public void start() throws Exception {
		Host host = new Host();
		System.out.println("shop server stand-in on http://127.0.0.1:" + host.server.port());
		host.start(LauncherActivity.class, null);
		System.out.print(host.screen());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] words = line.trim().split(" ", 2);
			String rest = words.length > 1 ? words[1] : "";
			String[] field = rest.split(" ", 2);
			String why = null;
			int toasts = ShadowToast.shownToastCount();
			switch (words[0]) {
			case "tap":
				Matcher nth = NTH.matcher(rest);
				why = nth.matches() ? host.tap(nth.group(1), Integer.parseInt(nth.group(2))) : host.tap(rest, 1);
				break;
			case "type":
				why = host.type(field[0], field.length > 1 ? field[1] : "") ? null : "no such field on this screen";
				break;
			case "pull":
				why = host.pull(rest) ? null : "no such view on this screen";
				break;
			case "scroll":
				why = host.scroll(rest) ? null : "no such list on this screen";
				break;
			case "page":
				why = host.page(field[0], field.length > 1 ? field[1] : null) ? null : "no page script here";
				break;
			case "back":
				host.back();
				break;
			case "shot":
				host.shot(rest.isEmpty() ? "screen.png" : rest);
				break;
			case "":
				continue;
			default:
				System.out.println("commands: tap NAME [#N] | type NAME [TEXT] | pull NAME | scroll NAME | page METHOD [ARG]"
						+ " | back | shot FILE");
				continue;
			}
			System.out.println("> " + line + (why == null ? "" : "   (" + why + ")"));
			System.out.print(host.screen());
			if (ShadowToast.shownToastCount() > toasts) {
				System.out.println("toast: " + host.toast());
			}
		}
		host.stop();
	}
}
