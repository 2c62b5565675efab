/*
 * Runs clip downloads end to end: a list row's download button charges guohe, the program's
 * DownloadService and DownloadManager fetch the clip from TingServer, and the saved file is
 * compared byte for byte with what the server sends. Further tests cover deleting from the
 * downloaded list, refusal when guohe run short, the wifi-only wait and its cancel, and an
 * unfinished download resuming after a restart. Each test ends with Host.clearAndClose, since clip
 * state and fragments live in App's statics and would otherwise leak into the next test.
 */
package com.peldevo.tingguo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.peldevo.tingguo.util.FileUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Downloads from a list row's button, paid in guohe, run by DownloadService and DownloadManager. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private final Host host = new Host();

	@After
	public void tearDown() {
		// Clears every download and returns home so no file or status carries into the next test.
		host.clearAndClose();
	}

	/**
	 * Reads the clip file the server sends for the id, relative to the working directory, so the
	 * downloaded bytes can be compared exactly.
	 */
	private static byte[] served(int id) throws Exception {
		return Files.readAllBytes(new File("stubs/server/data/tinggo/clips/" + id + ".wav").toPath());
	}

	@Test
	public void downloadsClipFromRowAndListsItInDownloaded() throws Exception {
		ActivityBase main = host.launchToMain(null);
		ListView list = host.openRow(main, "脱口秀");
		int guohe = GuoheManager.getInstance().getCount();
		TingClip clip = host.download(list, "小笑话", 102);
		// A download costs 10 guohe.
		assertEquals(guohe - 10, GuoheManager.getInstance().getCount());
		// host.download waits for success but does not report it; this asserts that the wait ended
		// in success.
		assertTrue(host.runUntil(() -> clip.downloadStatus == TingClip.STATUS_SUCCESS, 10000));
		assertArrayEquals(served(102), Files.readAllBytes(FileUtils.getLocalFile(clip.getCont_url()).toPath()));
		host.run(500);
		// Once the file is on disk the row hides its download button.
		assertEquals(View.GONE, Host.row(list, "小笑话").findViewById(R.id.btnDownload).getVisibility());

		// Entry 1 is the downloaded list.
		FunctionListFragment.selectItem(1);
		host.run(1000);
		// Each row joins its visible texts with " | "; the first and last entries have no visible
		// text and print empty.
		assertEquals("[, 脱口秀, 小笑话 | 一个小笑话 | 0:01, ]", Host.rows(main.findViewById(R.id.content_frame)).toString());
	}

	@Test
	public void downloadedEditButtonShowsDeleteMarksAndMarkDeletesTheDownload() {
		ActivityBase main = host.launchToMain(null);
		// Downloads first so the downloaded list has a row to delete.
		TingClip clip = host.download(host.openRow(main, "脱口秀"), "小笑话", 102);
		File file = FileUtils.getLocalFile(clip.getCont_url());
		assertTrue(file.exists());
		host.openMenuEntry(main, 1);
		ListView list = Host.findShown(main.findViewById(R.id.content_frame), ListView.class);
		View mark = Host.row(list, "小笑话").findViewById(R.id.imgDelete);
		// Delete marks stay hidden until edit mode is switched on.
		assertEquals(View.GONE, mark.getVisibility());

		main.findViewById(R.id.btnEdit).performClick();
		assertEquals(View.VISIBLE, mark.getVisibility());
		mark.performClick();
		host.run(1000);
		// Only the two textless rows remain.
		assertEquals("[, ]", Host.rows(list).toString());
		assertFalse(file.exists());
		// Deleting also resets the shared TingClip's status, so its row can download again.
		assertEquals(TingClip.STATUS_DEFAULT, clip.downloadStatus);
	}

	@Test
	public void tooFewGuoheShowsNotEnoughAndChargesNothing() {
		ActivityBase main = host.launchToMain(null);
		ListView list = host.openRow(main, "脱口秀");
		GuoheManager guohe = GuoheManager.getInstance();
		int before = guohe.getCount();
		// Adds the difference that leaves exactly 5, below the 10 a download costs: a balance of
		// 300 gets a delta of -295.
		guohe.addGuoheDelta(5 - before, false);
		Host.row(list, "开场白").findViewById(R.id.btnDownload).performClick();
		host.run(500);
		assertEquals(5, guohe.getCount());
		// The refusal comes as the not-enough toast; no network question is asked.
		assertNull(Host.dialog());
		Toast toast = ShadowToast.getLatestToast();
		assertTrue(toast != null && toast.getView() == guohe.getNotEnoughImage());
		TingClip clip = TingClip.get(101);
		// Nothing is recorded in the downloaded table and no file exists for the clip.
		assertFalse(clip.checkExistInDB("downloaded"));
		assertNull(clip.getFile(main));
		// The row's preparing spinner is not left showing.
		assertEquals(View.GONE, Host.row(list, "开场白").findViewById(R.id.progressPrepare).getVisibility());
		// Puts the balance back to what it was before the test.
		guohe.addGuoheDelta(before - 5, false);
	}

	@Test
	public void wifiOnlyOnMobileWaitsAndCancelResetsTheRow() {
		ActivityBase main = host.launchToMain(null);
		ListView list = host.openRow(main, "脱口秀");
		View row = Host.row(list, "结束语");
		row.findViewById(R.id.btnDownload).performClick();
		// The host's network is mobile; "no" keeps downloads to wifi, so the service holds it waiting.
		((AlertDialog) Host.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TingClip clip = TingClip.get(103);
		// The clip is queued as waiting rather than fetched, since the current network is not
		// wifi.
		assertTrue(host.runUntil(() -> clip.downloadStatus == TingClip.STATUS_WAITING, 3000));
		host.run(500);
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgWaiting).getVisibility());
		// While waiting, the row's button turns into a cancel button.
		assertEquals("取消", ((Button) row.findViewById(R.id.btnDownload)).getText().toString());

		// A second tap on the same button cancels the waiting download.
		row.findViewById(R.id.btnDownload).performClick();
		host.run(3000);
		// Cancelling leaves no file and returns the row to its free state, with the waiting and
		// preparing marks hidden.
		assertEquals(TingClip.STATUS_DEFAULT, clip.downloadStatus);
		assertFalse(FileUtils.getLocalFile(clip.getCont_url()).exists());
		assertEquals("免费", ((Button) row.findViewById(R.id.btnDownload)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.imgWaiting).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.progressPrepare).getVisibility());
	}

	@Test
	public void unfinishedDownloadGoesOnAfterRestart() throws Exception {
		ActivityBase main = host.launchToMain(null);
		ListView list = host.openRow(main, "脱口秀");
		// The question shown after this tap is left unanswered.
		Host.row(list, "开场白").findViewById(R.id.btnDownload).performClick();
		TingClip clip = TingClip.get(101);
		// The mobile-network question is left open and the app is closed: the clip stays unfinished.
		assertEquals(TingClip.STATUS_PREPARE, clip.downloadStatus);
		main.finish();
		// Pumping destroys the finished screen, so the relaunch builds a new one.
		host.run(500);
		host.launchToMain(null);
		// On the new start the clip must be found unfinished and downloaded within 10 s, with no
		// question answered.
		assertTrue(host.runUntil(() -> clip.downloadStatus == TingClip.STATUS_SUCCESS, 10000));
		assertArrayEquals(served(101), Files.readAllBytes(FileUtils.getLocalFile(clip.getCont_url()).toPath()));
	}
}
