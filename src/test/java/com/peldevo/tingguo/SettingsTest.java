/*
 * Exercises the settings screen, opened as menu entry 7 from the main screen. It checks the
 * defaults of three check boxes and the service intent each wifi-only change sends. It checks that
 * their values are kept after the screen is closed and launched again. It also covers the help
 * link's view intent and the two clear buttons with their confirm dialogs. Values are read back
 * through SettingsFragment's static getters and by counting rows in TingDatabase's tables.
 */
package com.peldevo.tingguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.ListView;

import com.peldevo.tingguo.download.services.DownloadService;
import com.peldevo.tingguo.util.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The settings screen: check boxes kept across starts, clearing, and the FAQ link. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Host host = new Host();

	@After
	public void tearDown() {
		// Finishes every activity the host started, so the next test starts from a fresh launch.
		host.finishAll();
	}

	@Test
	public void checkBoxesAreKeptAndTheFaqOpens() {
		ActivityBase main = host.launchToMain(null);
		host.openMenuEntry(main, 7);
		CheckBox autoUpdate = main.findViewById(R.id.cbAutoUpdate);
		CheckBox audioEffect = main.findViewById(R.id.cbAudioEffect);
		CheckBox wifiOnly = main.findViewById(R.id.cbWifiOnly);
		// On a fresh start, auto update and audio effect are on and wifi only is off.
		assertTrue(autoUpdate.isChecked());
		assertTrue(audioEffect.isChecked());
		assertFalse(wifiOnly.isChecked());

		autoUpdate.performClick();
		audioEffect.performClick();
		wifiOnly.performClick();
		// peekNextStartedService returns the started service intent without removing it; turning
		// wifi only on sends type 11, and turning it off later sends 10.
		Intent told = shadowOf(host.app).peekNextStartedService();
		assertEquals(11, told.getIntExtra("type", -1));
		// Running 500 ms lets DownloadService be created from that intent.
		host.run(500);
		assertNotNull(host.service(DownloadService.class));
		assertFalse(SettingsFragment.isAutoUpdateEnabled());
		assertFalse(SettingsFragment.isAudioEffectEnabled());
		assertTrue(SettingsFragment.isWifiOnly());

		main.findViewById(R.id.btnTakeLook).performClick();
		host.run(200);
		// host.external records intents that leave the app; the last one is the help page's view
		// intent.
		Intent faq = host.external.get(host.external.size() - 1);
		assertEquals(Intent.ACTION_VIEW, faq.getAction());
		assertEquals("http://app-help.example/site/qa/", faq.getDataString());

		// Closing and launching again must show the saved values, not the defaults.
		main.finish();
		host.run(500);
		main = host.launchToMain(null);
		host.openMenuEntry(main, 7);
		assertFalse(main.<CheckBox>findViewById(R.id.cbAutoUpdate).isChecked());
		assertFalse(main.<CheckBox>findViewById(R.id.cbAudioEffect).isChecked());
		assertTrue(main.<CheckBox>findViewById(R.id.cbWifiOnly).isChecked());

		main.<CheckBox>findViewById(R.id.cbWifiOnly).performClick();
		assertEquals(10, shadowOf(host.app).peekNextStartedService().getIntExtra("type", -1));
		host.run(200);
		assertFalse(SettingsFragment.isWifiOnly());
	}

	@Test
	public void clearDownloadsAndHistory() throws Exception {
		ActivityBase main = host.launchToMain(null);
		// Opens the first folder as a user does, so its clips are known.
		ListView list = Host.findShown(main.findViewById(R.id.viewflow), ListView.class);
		// Finds the folder row by its full text, then clicks the view the adapter builds for that
		// position.
		int folder = Host.rows(list).indexOf("脱口秀 | 轻松一笑");
		list.performItemClick(list.getAdapter().getView(folder, null, list), folder, folder);
		host.run(1000);
		// Clip 101 is only known once that folder's clips have loaded.
		TingClip clip = TingClip.get(101);
		assertNotNull(clip);
		// An earlier play and a finished download, recorded as the app records them.
		clip.saveHistoryDB(0);
		clip.initDownload();
		clip.setDownloadStatus(TingClip.STATUS_SUCCESS);
		clip.saveDownloadDB();
		File file = new File(main.getExternalFilesDir(FileUtils.DOWNLOAD_DIR), clip.discPath);
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });

		host.openMenuEntry(main, 7);
		// Clearing downloads asks first; the dialog's positive button confirms.
		main.findViewById(R.id.btnClear).performClick();
		host.run(200);
		((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(200);
		// Confirming deletes the file, resets the status to default, leaves no downloaded row with
		// status 2, and shows the success toast image.
		assertFalse(file.exists());
		assertEquals(TingClip.STATUS_DEFAULT, clip.getDownloadStatus());
		assertEquals(0, count("downloaded", "download_status = 2"));
		assertEquals(R.drawable.toast_success, Host.toastImage());

		// The history row survives clearing downloads; only its own button removes it.
		assertEquals(1, count("history", null));
		main.findViewById(R.id.btnClearHistory).performClick();
		host.run(200);
		((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(200);
		assertEquals(0, count("history", null));
	}

	/**
	 * Counts the rows that match the where clause, where null counts them all; try-with-resources
	 * closes the cursor.
	 */
	private static int count(String table, String where) {
		try (Cursor c = TingDatabase.getInstance().getReadableDatabase().query(table, null, where, null, null, null, null)) {
			return c.getCount();
		}
	}
}
