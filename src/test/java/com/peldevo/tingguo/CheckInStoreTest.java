/*
 * Drives the main screen through Host to check that the daily check-in adds 60 guohe once per
 * calendar day, stays spent after a restart and returns after the clock moves a day. It also
 * checks that the store's three purchases ask for confirmation, charge only on the positive
 * button, persist across restarts and change later behaviour. GuoheManager's count is read before
 * and after each action, so most assertions compare deltas rather than absolute balances; one test
 * instead seeds the balance through the "Guohe" preference before launch.
 */
package com.peldevo.tingguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Button;

import com.peldevo.tingguo.download.services.DownloadManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Check-in on page 1 and the store's three purchases paid in guohe. */
@RunWith(RobolectricTestRunner.class)
public class CheckInStoreTest {

	/**
	 * JUnit builds a new instance for each test method, so every test gets its own Host and its
	 * own activity stack and service map.
	 */
	private final Host host = new Host();

	@After
	public void tearDown() {
		// Finishing and pumping come first, so the activities are destroyed before the singleton
		// behind them is cleared.
		host.finishAll();
		// GuoheManager keeps its count in a singleton that outlives Robolectric's reset; the
		// extra-task purchase raises a static limit.
		ReflectionHelpers.setStaticField(GuoheManager.class, "instance", null);
		DownloadManager.maxConcurrent = 1;
	}

	@Test
	public void checkInGives60OncePerDay() {
		ActivityBase main = host.launchToMain(null);
		host.run(1500); // the welcome-back bonus comes 4 s after the main screen's start
		// Read only after the welcome-back bonus has landed: toMain already gave 3000 ms and
		// run(1500) adds 1550 ms of looper time, over the 4 s, so the delta below measures only
		// the check-in's 60.
		int before = GuoheManager.getInstance().getCount();
		Button checkIn = main.findViewById(R.id.btnQiandao);
		assertTrue(checkIn.isEnabled());
		checkIn.performClick();
		host.run(500);
		assertEquals(before + 60, GuoheManager.getInstance().getCount());
		assertFalse(checkIn.isEnabled());
		assertEquals(main.getString(R.string.shares_qiandaoed), checkIn.getText().toString());

		// The same day, after the app is started again, the button stays disabled.
		main.finish();
		// Pumping destroys the finished activity; otherwise Host would hand the old ActivityBase a
		// new intent instead of building a new screen.
		host.run(500);
		main = host.launchToMain(null);
		checkIn = main.findViewById(R.id.btnQiandao);
		assertFalse(checkIn.isEnabled());
		assertEquals(main.getString(R.string.shares_qiandaoed), checkIn.getText().toString());

		// The next day it is offered again.
		main.finish();
		host.run(500);
		// Robolectric's clock moving a day is the only change from the previous start, yet the
		// button must come back enabled.
		ShadowSystemClock.advanceBy(Duration.ofDays(1));
		main = host.launchToMain(null);
		host.run(1500);
		// Read again after this start's own welcome-back bonus, which would otherwise be counted
		// as part of the check-in.
		before = GuoheManager.getInstance().getCount();
		checkIn = main.findViewById(R.id.btnQiandao);
		assertTrue(checkIn.isEnabled());
		checkIn.performClick();
		host.run(500);
		assertEquals(before + 60, GuoheManager.getInstance().getCount());
	}

	@Test
	public void storePurchasesAreConfirmedPaidAndKept() {
		// Seeded before launch so GuoheManager loads it: 20000 covers the two purchases made here
		// (1200 + 12000 = 13200), leaving 6800.
		App.instance.getPrefs().edit().putInt("Guohe", 20000).commit();
		ActivityBase main = host.launchToMain(null);
		host.run(1500);
		int start = GuoheManager.getInstance().getCount();
		// Menu entry 5 is the store page holding the three purchase buttons.
		host.openMenuEntry(main, 5);
		Button qiandao = main.findViewById(R.id.btnQiandaoGuohe);
		Button moreTask = main.findViewById(R.id.btnMoreTask);
		assertTrue(qiandao.getText().toString().contains("1200"));
		assertTrue(main.<Button>findViewById(R.id.btnAdsGuohe).getText().toString().contains("8000"));
		assertTrue(moreTask.getText().toString().contains("12000"));

		qiandao.performClick();
		host.run(200);
		// Cancelling spends nothing.
		((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		host.run(200);
		// The negative button closes the dialog without charging, and the item stays on sale.
		assertEquals(start, GuoheManager.getInstance().getCount());
		assertTrue(qiandao.isEnabled());

		qiandao.performClick();
		host.run(200);
		((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(200);
		assertEquals(start - 1200, GuoheManager.getInstance().getCount());
		assertFalse(qiandao.isEnabled());
		assertEquals(main.getString(R.string.store_has_bought), qiandao.getText().toString());

		moreTask.performClick();
		host.run(200);
		((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(200);
		// 1200 for the check-in item plus 12000 for the extra-task item.
		assertEquals(start - 13200, GuoheManager.getInstance().getCount());
		// The extra-task purchase raises the static download limit to 3.
		assertEquals(3, DownloadManager.maxConcurrent);

		// After the check-in purchase a check-in gives 120.
		main.<Button>findViewById(R.id.btnQiandao).performClick();
		host.run(500);
		// The bought check-in pays double: start - 13200 + 120 = start - 13080.
		assertEquals(start - 13080, GuoheManager.getInstance().getCount());

		// Bought stays bought in the next start.
		main.finish();
		host.run(500);
		main = host.launchToMain(null);
		host.openMenuEntry(main, 5);
		assertFalse(main.findViewById(R.id.btnQiandaoGuohe).isEnabled());
		assertFalse(main.findViewById(R.id.btnMoreTask).isEnabled());
		// The ads item was never bought, so it alone stays enabled.
		assertTrue(main.findViewById(R.id.btnAdsGuohe).isEnabled());
	}

	@Test
	public void tooFewGuoheIsRefused() {
		// No balance is seeded here, so the count GuoheManager starts with must be below the 8000
		// the ads item costs.
		ActivityBase main = host.launchToMain(null);
		host.openMenuEntry(main, 5);
		int before = GuoheManager.getInstance().getCount();
		assertTrue(before < 8000);
		Button ads = main.findViewById(R.id.btnAdsGuohe);
		ads.performClick();
		host.run(200);
		// Without enough guohe no confirmation dialog opens; the refusal is a toast whose view is
		// GuoheManager's not-enough image itself.
		assertNull(Host.dialog());
		assertSame(GuoheManager.getInstance().getNotEnoughImage(), ShadowToast.getLatestToast().getView());
		assertEquals(before, GuoheManager.getInstance().getCount());
		assertTrue(ads.isEnabled());
	}
}
