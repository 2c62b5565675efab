/*
 * Checks that the server's catalogue replaces the stored home list, row key 0 of jsonfiles, both
 * at start and from page 1's Update button, and that WebClient logs in again once on a 401. Host
 * runs the activities and the catalogue server. tearDown calls Host.server(), which brings back a
 * server that one test stops.
 */
package com.peldevo.tingguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.widget.Button;

import com.peldevo.tingguo.httpclient.WebClient;
import com.peldevo.tingguo.httpclient.WebClientException;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The catalogue update from the server's info.zip: at start, and by page 1's Update button. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/** The folder that the server's catalogue has and the bundled one lacks. */
	private static final String NEWS = "新闻";
	private static final String NEWS_ROW = NEWS + " | 每日新闻";

	private final Host host = new Host();

	@After
	public void tearDown() {
		host.finishAll();
		Host.server();
	}

	/** The stored home list (catalogue key 0). */
	private static String home() {
		try (Cursor c = TingDatabase.getInstance().getReadableDatabase()
				.query("jsonfiles", new String[] { "content" }, "key = ?", new String[] { "0" }, null, null, null)) {
			// Gives an empty string when no home list is stored, so the contains checks fail
			// instead of throwing.
			return c.moveToFirst() ? c.getString(0) : "";
		}
	}

	@Test
	public void autoUpdateAtStart() {
		ActivityBase main = host.launchToMain(null);
		// Waits until the stored list holds the news folder; the extra run gives the list view
		// time to redraw with it.
		assertTrue(host.runUntil(() -> home().contains(NEWS), 10000));
		host.run(500);
		assertTrue(Host.rows(main.findViewById(R.id.viewflow)).contains(NEWS_ROW));
	}

	@Test
	public void updateButtonReplacesTheCatalogue() {
		// Turns off the update at start, so the bundled catalogue stays until the button is
		// pressed.
		App.instance.getPrefs().edit().putBoolean("autoupdate", false).commit();
		ActivityBase main = host.launchToMain(null);
		assertTrue(home().length() > 0);
		assertFalse(home().contains(NEWS));
		List<String> rows = Host.rows(main.findViewById(R.id.viewflow));
		assertTrue(rows.toString(), rows.contains("脱口秀 | 轻松一笑"));
		assertFalse(rows.contains(NEWS_ROW));
		Button update = main.findViewById(R.id.btnUpdate);

		// With the server unreachable the button comes back and the catalogue stays.
		Host.stopServer();
		update.performClick();
		// While an update runs, the button is disabled and shows settings_gxz; once it ends it is
		// enabled again and shows settings_ljgx, as checked below.
		assertFalse(update.isEnabled());
		assertEquals(main.getString(R.string.settings_gxz), update.getText().toString());
		assertTrue(host.runUntil(update::isEnabled, 15000));
		assertFalse(home().contains(NEWS));

		Host.server();
		update.performClick();
		assertTrue(host.runUntil(update::isEnabled, 15000));
		assertEquals(main.getString(R.string.settings_ljgx), update.getText().toString());
		assertTrue(home().contains(NEWS));
		host.run(500);
		assertTrue(Host.rows(main.findViewById(R.id.viewflow)).contains(NEWS_ROW));
	}

	/** A request answered 401 logs in again once at the token URL and is repeated with the token. */
	@Test
	public void webClientLogsInAgainOn401() throws Exception {
		// The app names no token URL; this server answers a login with the token t1, and auth.php
		// 200 to a query that holds token=t1, 401 to any other.
		HttpServer auth = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Requests to a path ending in token.php are logins and get t1. Any other request gets 200
		// "ok" only if its query holds token=t1, and otherwise gets 401 with no body, which the -1
		// length signals.
		auth.createContext("/", ex -> {
			String query = ex.getRequestURI().getRawQuery();
			boolean token = ex.getRequestURI().getPath().endsWith("token.php");
			// && binds before ||, so every token.php request counts as signed whatever its query.
			boolean signed = token || query != null && Arrays.asList(query.split("&")).contains("token=t1");
			byte[] body = (token ? "t1" : signed ? "ok" : "").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(signed ? 200 : 401, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		// A cached pool lets the server answer several exchanges at once rather than one after
		// another.
		auth.setExecutor(Executors.newCachedThreadPool());
		auth.start();
		String base = "http://127.0.0.1:" + auth.getAddress().getPort() + "/";
		// The credentials that the re-login sends.
		App.instance.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().putString("usrname", "u").putString("password", "p").commit();
		// The token URL itself answers 401: the request fails after one re-login, without the
		// client's two connections per host running out (20 s) in re-login after re-login.
		WebClient.init(App.instance, base + "auth.php", "id", "secret", App.lbUrl);
		long start = System.currentTimeMillis();
		try {
			WebClient.getInstance().getString(base + "auth.php?a=1");
			fail();
		} catch (WebClientException e) {
			// Traced: auth.php?a=1 gets 401, and the login at auth.php gets 401 too, since its
			// query lacks token=t1; the client stops after that one re-login.
			assertEquals("Invalid statuscode:401", e.getMessage());
		}
		assertTrue(System.currentTimeMillis() - start < 10000);
		// With token.php as the token URL, the login returns t1, and the repeated a=1 request, now
		// carrying token=t1, is answered with ok.
		WebClient.init(App.instance, base + "token.php", "id", "secret", App.lbUrl);
		assertEquals("ok", WebClient.getInstance().getString(base + "auth.php?a=1"));
		auth.stop(0);
	}
}
