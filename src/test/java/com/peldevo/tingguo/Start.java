/*
 * Runs the app as a program rather than as a check. It reads an optional link from the link system
 * property and prints Host's server base URL. It then launches twice, saving splash and main
 * screenshots and printing the header title and the main view flow's rows. Each pass reports
 * whether the catalogue is already in the database or comes from the bundled zip, so the second
 * pass shows what the first one stored.
 */
package com.peldevo.tingguo;

import android.app.Activity;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start in its host: `mvn test -Dtest=Start [-Dlink=URI]` (see README). It launches
 * the launcher activity against the server stand-in, prints what the main screen shows and saves
 * screenshots under target/screens/, then launches the app a second time in the same run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		String link = System.getProperty("link", "");
		Host host = new Host();
		System.out.println("server stand-in: " + Host.server().baseUrl());
		for (int launch = 1; launch <= 2; launch++) {
			System.out.println("launch " + launch + ": catalogue "
					+ (JsonLoader.hasJsonKey("0") ? "in the database" : "imported from the bundled zip"));
			// An empty property means no link, so the launch gets null.
			host.launch(link.isEmpty() ? null : Uri.parse(link));
			host.run(300);
			System.out.println("screenshot: " + host.screenshot("splash-" + launch));
			Activity main = host.toMain();
			System.out.println("screenshot: " + host.screenshot("main-" + launch));
			System.out.println("header: " + ((TextView) main.findViewById(R.id.headerTitle)).getText());
			for (String row : Host.rows(main.findViewById(R.id.viewflow))) {
				System.out.println("  " + row);
			}
			main.finish();
			host.run(500);
		}
	}
}
