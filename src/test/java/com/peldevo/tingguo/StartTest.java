package com.peldevo.tingguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The start from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final Host host = new Host();

	/** Each test starts as a new install: the database helper, a static, opens this test's own file. */
	@Before
	public void newInstall() {
		ReflectionHelpers.setStaticField(TingDatabase.class, "instance", null);
	}

	@After
	public void tearDown() {
		host.finishAll();
	}

	/** Launches from the launcher; true if an import finished before the main screen showed. */
	private boolean launchImports() {
		boolean[] imported = new boolean[1];
		// The singleton ZipManager calls this for each import result, and it counts only while the
		// top activity is not yet an ActivityBase, so an import that ends after the main screen
		// shows is not reported. The |= keeps a counted result from being undone by a later one.
		ZipUpdateListener listener = result -> imported[0] |= !(host.top() instanceof ActivityBase);
		ZipManager.getInstance().addListener(listener);
		host.launch(null);
		// Ends at the main screen or at a dialog, whichever comes first, or when the time limit
		// runs out.
		host.runUntil(() -> host.top() instanceof ActivityBase || Host.dialog() != null, 30000);
		// Removed so this test's listener does not stay on the singleton into the next launch or
		// test.
		ZipManager.getInstance().removeListener(listener);
		return imported[0];
	}

	private static ListView list(ActivityBase main) {
		return Host.findShown(main.findViewById(R.id.viewflow), ListView.class);
	}

	@Test
	public void startShowsHomeListAndSecondLaunchTakesCatalogueFromDatabase() {
		assertTrue(launchImports());
		ActivityBase main = host.toMain();
		assertEquals(main.getString(R.string.app_name), ((TextView) main.findViewById(R.id.headerTitle)).getText());
		assertNotNull(Host.row(list(main), "脱口秀"));
		assertNotNull(Host.row(list(main), "谈话"));
		// Finishing the main screen and letting the looper run closes it before the second launch,
		// which must find the catalogue stored and import nothing.
		main.finish();
		host.run(500);

		assertFalse(launchImports());
		main = host.toMain();
		assertNotNull(Host.row(list(main), "脱口秀"));
		assertNotNull(Host.row(list(main), "谈话"));
	}

	@Test
	public void sharedLinkPutsClipIntoSharedAndOffersToPlay() {
		ActivityBase main = host.launchToMain(Uri.parse("tinggo://share?id=101&type=0&name=开场白&desc=开场的问候"
				+ "&fsz=13928&dur=1&cont_url=http://localhost/android/tinggo/clips/101.wav"));
		assertEquals(main.getString(R.string.shared), ((TextView) main.findViewById(R.id.headerTitle)).getText());
		assertNotNull(Host.row(list(main), "开场白"));
		assertTrue(host.runUntil(() -> Host.dialog() != null, 20000));
		assertTrue(Host.texts(Host.dialog().getWindow().getDecorView())
				.contains(main.getString(R.string.paly_now_confirm_dialog_msg)));
	}

	@Test
	public void sharedLinkWithNonNumericDurationIsIgnored() {
		// dur=1s is not a number, so the link is dropped and the header stays on the app name
		// rather than switching to the shared list.
		ActivityBase main = host.launchToMain(Uri.parse("tinggo://share?id=101&type=0&name=开场白&desc=开场的问候"
				+ "&fsz=13928&dur=1s&cont_url=http://localhost/android/tinggo/clips/101.wav"));
		assertEquals(main.getString(R.string.app_name), ((TextView) main.findViewById(R.id.headerTitle)).getText());
	}

	@Test
	public void startUpgradesVersion1DatabaseWithHistory() {
		// Builds the current schema, then drops the tables a version 1 database lacks and sets
		// version 1, so the launch must run the upgrade; the new tables are expected to come back
		// empty.
		SQLiteDatabase db = host.app.openOrCreateDatabase("tingguo.db", Context.MODE_PRIVATE, null);
		TingDatabase.getInstance().onCreate(db);
		for (String table : new String[] { "history", "play_list", "shared", "visibility" }) {
			db.execSQL("DROP TABLE " + table);
		}
		db.setVersion(1);
		db.close();
		host.launchToMain(null);
		db = TingDatabase.getInstance().getReadableDatabase();
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "history") + DatabaseUtils.queryNumEntries(db, "play_list"));
	}
}
