/*
 * Drives playback end to end under Robolectric. Each test launches the main screen, opens a folder
 * row and has Host download clips. A tap on a clip then lets CacheDownloadTask start PlayerService
 * on its own thread. The tests steer the service through the notification button, the headset key
 * broadcast, the panel button, the seek bar and the sleep timer. They check PlayerService's static
 * playState (0 while playing, 1 when paused, as the asserts use it), its MediaPlayer and its
 * foreground notification. PlayerService's statics and TingClip's static cache are shared between
 * tests, so tearDown closes the host and rewinds clip 102.
 */
package com.peldevo.tingguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldevo.tingguo.operations.SleepTimer;
import com.peldevo.tingguo.util.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Timer;
import java.util.TimerTask;

/** Plays downloaded clips through PlayerPanel, PlayerService and CacheDownloadTask. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	/**
	 * JUnit builds a new PlayerTest for each test method, so each test gets its own Host.
	 */
	private final Host host = new Host();

	@After
	public void tearDown() {
		host.clearAndClose();
		// TingClip keeps its clips in a static cache that outlives a test, with the time the panel
		// counted in real seconds; the next test plays the clip from its start.
		TingClip clip = TingClip.get(102);
		// The null check covers a test that never loaded clip 102.
		if (clip != null) {
			clip.setCurDuration(0);
		}
	}

	/** Taps the clip's row in the list, as a user does to play a downloaded clip. */
	private PlayerService tap(ListView list, String name) {
		// performItemClick needs the row's adapter position, so it is taken from the row view that
		// Host.row found by its text.
		View row = Host.row(list, name);
		list.performItemClick(row, list.getPositionForView(row), 0);
		// CacheDownloadTask unmasks the file and starts the player on its own thread.
		PlayerService service = host.service(PlayerService.class);
		// The 30 s budget covers unmasking the file on the task's thread before the player reports
		// the playing state 0.
		assertTrue(host.runUntil(() -> PlayerService.playState == 0, 30000));
		// That thread starts the player, then its notification: waited for in real time, so that
		// a slow machine moves none of the clip's time meanwhile.
		for (int i = 0; i < 1000 && shadowOf(service).getLastForegroundNotification() == null; i++) {
			try {
				// Polls at most 1000 times, 10 ms apart, which is about 10 s of wall time, and
				// never advances the looper while waiting.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of ending the wait early without notice.
				throw new IllegalStateException(e);
			}
		}
		// Fails if no foreground notification appeared within those 10 s.
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		return service;
	}

	/** Runs until the state is reached, with as little player time as it takes. */
	private void expect(int state) {
		// The 1000 ms limit bounds how far a wait may run the clip on when a toggle never lands.
		assertTrue(host.runUntil(() -> PlayerService.playState == state, 1000));
	}

	private static View notificationView(PlayerService service) {
		// Each call builds a fresh view from the latest foreground notification, so it reflects
		// any notification the service posted since the last call.
		Notification notification = shadowOf(service).getLastForegroundNotification();
		return notification.contentView.apply(service, new FrameLayout(service));
	}

	private void headsetKey() {
		// Sends a headset-hook key-up inside ACTION_MEDIA_BUTTON, addressed to the app's own
		// package so only its receivers get it.
		host.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(host.app.getPackageName())
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)));
	}

	@Test
	public void playsTappedClipAndPausesFromPanelNotificationAndHeadset() {
		// The panel counts real seconds while the clip plays and its resumes seek there: a long clip
		// keeps the seconds a slow machine spends on the steps below inside it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		ActivityBase main = host.launchToMain(null);
		ListView list = host.openRow(main, "脱口秀");
		host.download(list, "小笑话", 102);
		PlayerService service = tap(list, "小笑话");
		// tap already waited for playState 0 and the notification, so the player is started by
		// this point.
		assertTrue(service.mediaPlayer.isPlaying());
		// The volume setting is at its default, 100.
		assertEquals(1f, shadowOf(service.mediaPlayer).getLeftVolume(), 0f);
		// Host.texts holds a single entry: the clip name with its description in parentheses.
		assertEquals("[小笑话(一个小笑话)]", Host.texts(notificationView(service)).toString());
		// The notification's button toggles in the service itself; the headset key and the panel's
		// button go through PlayerPanel, whose resume seeks to the position the panel counted.
		notificationView(service).findViewById(R.id.notiPlayerControl).performClick();
		// Each click flips the state: 1 is paused, 0 is playing again.
		expect(1);
		assertFalse(service.mediaPlayer.isPlaying());
		notificationView(service).findViewById(R.id.notiPlayerControl).performClick();
		expect(0);
		assertTrue(service.mediaPlayer.isPlaying());

		// The headset hook toggles the same two states through the broadcast.
		headsetKey();
		expect(1);
		headsetKey();
		expect(0);

		// The panel's own button gives the same pause and resume.
		View panelButton = main.findViewById(R.id.playerControl);
		panelButton.performClick();
		expect(1);
		panelButton.performClick();
		expect(0);
	}

	@Test
	public void seekIsKeptInHistoryAndCompletionPlaysNextDownloadedClip() {
		// Both clips are downloaded, 102 then 103, so the end of 102 has a next downloaded clip to
		// move on to.
		ActivityBase main = host.launchToMain(null);
		ListView list = host.openRow(main, "脱口秀");
		host.download(list, "小笑话", 102);
		host.download(list, "结束语", 103);
		PlayerService service = tap(list, "小笑话");
		View panelButton = main.findViewById(R.id.playerControl);
		// Pausing first means the seek lands on a paused player, so playState stays 1 after it.
		panelButton.performClick();
		expect(1);

		// The user drags the bar to its end (1 s, the clip's length).
		SeekBar bar = (SeekBar) main.findViewById(R.id.playerProgressBar);
		// The listener is driven by hand with start and stop touch around setProgress, as a drag
		// does; progress 1 ends up as 1000 ms.
		SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
		seek.onStartTrackingTouch(bar);
		bar.setProgress(1);
		seek.onStopTrackingTouch(bar);
		// A condition that never holds and a zero limit only let pending work run, so that the
		// seek takes effect.
		host.runUntil(() -> false, 0);
		assertEquals(1000, service.mediaPlayer.getCurrentPosition());
		assertEquals(1, PlayerService.playState);
		// The seek is written to history: the newest entry, index 0, is clip 102 at 1000 ms.
		TingClip played = TingListManager.getInstance().getHistoryClips().get(0);
		assertEquals(102, played.id);
		assertEquals(1000, played.curDuration);

		// Resuming at the clip's end completes it, and completion starts the next downloaded clip,
		// 103.
		panelButton.performClick();
		assertTrue(host.runUntil(() -> PlayerService.currentClip.id == 103 && PlayerService.playState == 0
				&& service.mediaPlayer.isPlaying(), 30000));
		// The service may be between its notifications while the next clip takes over.
		host.runUntil(() -> shadowOf(service).getLastForegroundNotification() != null
				&& Host.texts(notificationView(service)).toString().equals("[结束语(下次再见)]"), 1000);
		// The wait above is not asserted; this line is what fails if the notification text never
		// arrived.
		assertEquals("[结束语(下次再见)]", Host.texts(notificationView(service)).toString());
	}

	/** Completion moves on to the next downloaded clip, whose file is gone; a clip tapped then plays. */
	@Test
	public void clipTappedWhileTheNextClipWaitsForItsFilePlays() {
		ActivityBase main = host.launchToMain(null);
		ListView list = host.openRow(main, "脱口秀");
		host.download(list, "小笑话", 102);
		// Deleting 103's file right after its download leaves the next clip without a file when
		// 102 completes.
		assertTrue(FileUtils.getLocalFile(host.download(list, "结束语", 103).getCont_url()).delete());
		PlayerService service = tap(list, "小笑话");
		// currentClip moves to 103 even though it has no file to play.
		assertTrue(host.runUntil(() -> PlayerService.currentClip.id == 103, 30000));
		// Tapping 102 again must take over from the clip still waiting for its file.
		tap(list, "小笑话");
		assertEquals(102, PlayerService.currentClip.id);
		assertTrue(service.mediaPlayer.isPlaying());
	}

	/**
	 * No screen streams a clip yet, so the service's cache task is run here on a clip whose download
	 * goes on: reads that find no new data do not count as cached.
	 */
	@Test
	public void streamedClipStillDownloadingCountsOnlyTheCopiedData() throws Exception {
		ActivityBase main = host.launchToMain(null);
		ListView list = host.openRow(main, "脱口秀");
		TingClip clip = host.download(list, "小笑话", 102);
		PlayerService service = tap(list, "小笑话");
		// isOnline, together with byteSofar one byte short of fsz, makes the task treat the clip
		// as still downloading; both are shared statics or fields, so they are restored after the
		// join.
		PlayerService.isOnline = true;
		clip.byteSofar = clip.fsz - 1;
		// download blocks while it waits for more data, so it runs on its own thread.
		Thread copy = new Thread(() -> new CacheDownloadTask(service, clip).download());
		copy.start();
		// The file's one read, then an empty read after the 2 s wait.
		Thread.sleep(3500);
		// lastPosition holds the playable seconds the task has counted; with only the file's data
		// copied, it must not exceed the clip's duration.
		int playable = PlayerService.lastPosition;
		// Setting newClipLoaded is how the test ends the task, so the join can return.
		service.newClipLoaded = true;
		copy.join();
		PlayerService.isOnline = false;
		clip.byteSofar = clip.fsz;
		// On failure, the message shows the counted seconds.
		assertTrue(playable + " s", playable <= clip.dur);
	}

	/** Closing the screen ends its sleep countdown. */
	@Test
	public void sleepTimerStopsWhenTheScreenCloses() {
		ActivityBase main = host.launchToMain(null);
		View page = main.findViewById(R.id.viewflow);
		TextView left = (TextView) page.findViewById(R.id.textSleepTimeLeft);
		// Starts the countdown, closes the screen, then runs 200 ms.
		page.findViewById(R.id.btnAddSleepTimer).performClick();
		main.finish();
		host.run(200);
		String shown = left.getText().toString();
		host.launchToMain(null);
		// The old screen's label must read the same after the relaunch as it did right after the
		// close.
		assertEquals(shown, left.getText().toString());
	}

	/**
	 * The sleep timer on the operations page counts down in real seconds from 10 minutes at least;
	 * for the ten minutes to zero the test stands in for the clock: it stops the view's Timer and
	 * runs the view's own countdown task once a second's tick.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void sleepTimerOnOperationsPageCountsDownAndPausesPlaybackAtZero() throws Exception {
		ActivityBase main = host.launchToMain(null);
		ListView list = host.openRow(main, "脱口秀");
		host.download(list, "小笑话", 102);
		PlayerService service = tap(list, "小笑话");
		// The clip lasts 1.4 s of the looper's time: the steps below move it as little as they can.
		main.findViewById(R.id.btnHeaderShare).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, main.viewFlow.getSelectedItemPosition());
		View page = main.findViewById(R.id.viewflow);
		TextView left = (TextView) page.findViewById(R.id.textSleepTimeLeft);
		page.findViewById(R.id.btnAddSleepTimer).performClick();
		// One press of add sets 10 minutes, shown as minutes and seconds.
		assertEquals("定时停止：10:00", left.getText().toString());
		// 1.5 s of real time gives the real Timer one or two ticks, hence 9:59 or 9:58.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(left.getText().toString(), left.getText().toString().matches("定时停止：9:5[89]"));
		// One press of minus from under 10 minutes takes the countdown to 0:00.
		page.findViewById(R.id.btnMinusSleepTimer).performClick();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("定时停止：0:00", left.getText().toString());
		// Reaching 0:00 through the minus button does not pause playback.
		assertTrue(service.mediaPlayer.isPlaying());

		View sleepTimer = left;
		// Walks up the parents from the label to the enclosing SleepTimer view.
		while (!(sleepTimer instanceof SleepTimer)) {
			sleepTimer = (View) sleepTimer.getParent();
		}
		((Timer) ReflectionHelpers.getField(sleepTimer, "timer")).cancel();
		// After the real Timer is cancelled, the package-private SleepCountdownTask is built by
		// reflection with the same SleepTimer and label, so the test decides when each second
		// passes.
		TimerTask tick = ReflectionHelpers.callConstructor(
				(Class<TimerTask>) Class.forName(SleepTimer.class.getPackage().getName() + ".SleepCountdownTask"),
				ClassParameter.from(SleepTimer.class, sleepTimer), ClassParameter.from(TextView.class, left));
		// Restarts at 10:00; 599 ticks then take the 600 s down to 0:01 without moving the
		// player's time.
		page.findViewById(R.id.btnAddSleepTimer).performClick();
		for (int second = 1; second < 600; second++) {
			tick.run();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("定时停止：0:01", left.getText().toString());
		assertTrue(service.mediaPlayer.isPlaying());
		// The 600th tick reaches zero and pauses playback, which gives state 1.
		tick.run();
		expect(1);
		assertFalse(service.mediaPlayer.isPlaying());
		assertEquals("定时停止：0:00", left.getText().toString());
	}
}
