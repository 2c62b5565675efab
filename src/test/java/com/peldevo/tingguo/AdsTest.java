/*
 * Robolectric tests that drive the app through Host against a local TingServer. They check what
 * the ad views show, when the countdown appears, and how GuoheManager's count changes when the
 * user comes back. Rewards are checked by reading the count, simulating leaving and returning with
 * pause and then resume, and reading it again; a second return must add nothing. Tests share
 * process-wide state, so the @After methods clear singletons and stop any server a test started.
 */
package com.peldevo.tingguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import stubs.server.TingServer;

/** Ads: the banner strip, page 1's interstitial button, the splash ad and the welcome-back reward. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * Launches activities and advances time with run and runUntil; external holds the intents sent
	 * outside the app.
	 */
	private final Host host = new Host();
	/**
	 * Set only by launchWithSelfAd, so stopOwnServer does nothing in the other tests.
	 */
	private TingServer server;

	/** The ad manager and the navigator outlive the test's activities and have no reset of their own. */
	@After
	public void resetSingletons() {
		// setStaticField clears the private static field by reflection, so the next test cannot
		// see this test's objects.
		ReflectionHelpers.setStaticField(AdsManager.class, "instance", null);
		ReflectionHelpers.setStaticField(FragmentNavigator.class, "instance", null);
	}

	@After
	public void stopOwnServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Launches with a server in the stand-in's place that answers as it does, but with this self ad; the banner strip. */
	private ViewGroup launchWithSelfAd(String body) throws IOException {
		Path from = Paths.get("stubs/server/data");
		Path data = Files.createTempDirectory(Paths.get("target"), "server").resolve("data");
		try (Stream<Path> files = Files.walk(from)) {
			// Files.walk yields the root first (which maps to data itself) and each folder before
			// its contents, so every copy's parent already exists.
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.copy(f, data.resolve(from.relativize(f).toString()));
			}
		}
		Files.write(data.resolve("ad/16.json"), body.getBytes(StandardCharsets.UTF_8));
		// The default server is stopped first so the new one can bind the same port, taken from
		// the URL property.
		Host.stopServer();
		server = TingServer.start(Uri.parse(System.getProperty(TingServer.URL_PROPERTY)).getPort(),
				data.toFile(), new File("target/feedback.txt"));
		ViewGroup strip = host.launchToMain(null).findViewById(R.id.adItem);
		// Two seconds lets the self-ad fetch and apply its config before the caller inspects the
		// strip.
		host.run(2000);
		return strip;
	}

	@Test
	public void bannerStripShowsConfiguredBannersAndClickRewardsOnce() {
		ActivityBase main = host.launchToMain(null);
		ViewGroup strip = main.findViewById(R.id.adItem);
		host.runUntil(() -> Host.findShown(strip, com.b.a.a.NetworkImageView.class) != null, 5000);
		// ad_conf.php?slot_id=2 configures the self-served banner (16), InMobi (2) and AdMob (0).
		assertEquals(3, strip.getChildCount());
		com.b.a.a.NetworkImageView image = Host.findShown(strip, com.b.a.a.NetworkImageView.class);
		assertNotNull(image);
		View banner = (View) image.getParent();
		// The highest priority (the config's first entry, the self-served banner) is on top.
		assertEquals(banner, strip.getChildAt(strip.getChildCount() - 1));

		// Clicking opens the link outside the app; 1.5 s later the banner is hidden.
		image.performClick();
		host.run(1500);
		assertEquals("http://app-help.example/site/qa/", host.external.get(0).getDataString());
		assertEquals(View.GONE, banner.getVisibility());
		// The other banners are still ready, so no countdown text shows over them.
		assertEquals(View.GONE, main.findViewById(R.id.adCountdown).getVisibility());

		// The user comes back from the advertiser's page: rewarded once.
		int before = GuoheManager.getInstance().getCount();
		// Pausing and resuming the top activity simulates coming back. The second round checks
		// that no second reward is given.
		host.activities.get(host.activities.size() - 1).pause().resume();
		host.run(300);
		assertEquals(before + 50, GuoheManager.getInstance().getCount());
		host.activities.get(host.activities.size() - 1).pause().resume();
		host.run(300);
		assertEquals(before + 50, GuoheManager.getInstance().getCount());
	}

	@Test
	public void countdownShowsWhenEveryBannerIsHidden() {
		ActivityBase main = host.launchToMain(null);
		ViewGroup strip = main.findViewById(R.id.adItem);
		host.runUntil(() -> Host.findShown(strip, com.b.a.a.NetworkImageView.class) != null, 5000);
		// Hides banners one at a time. After two are hidden, AdMob still shows, so the countdown
		// stays gone; after the third, nothing is left.
		Host.findShown(strip, com.b.a.a.NetworkImageView.class).performClick();
		Host.findShown(strip, com.inmobi.monetization.IMBanner.class).performClick();
		host.run(500);
		TextView countdown = main.findViewById(R.id.adCountdown);
		assertEquals(View.GONE, countdown.getVisibility());
		Host.findShown(strip, com.google.android.gms.ads.AdView.class).performClick();
		host.run(1500);
		assertEquals(View.VISIBLE, countdown.getVisibility());
		for (int i = 0; i < strip.getChildCount(); i++) {
			assertEquals(View.GONE, strip.getChildAt(i).getVisibility());
		}
		// The soonest back is the self-served banner's 20 s.
		assertTrue(countdown.getText().toString(), countdown.getText().toString().matches(".*0:(1\\d|20).*"));
	}

	@Test
	public void interstitialButtonShowsAdUntilNoneIsReady() {
		ActivityBase main = host.launchToMain(null);
		// Opens the screen that holds btnInterstitialAd.
		main.findViewById(R.id.btnHeaderShare).performClick();
		host.run(500);
		View button = main.findViewById(R.id.btnInterstitialAd);
		// Each shown interstitial is opened (left for the advertiser), which hides it for its countdown.
		for (int shown = 0; shown < 2; shown++) {
			button.performClick();
			// runUntil returns whether its condition became true in time, so the assert fails on a
			// timeout.
			assertTrue(host.runUntil(() -> Host.dialog() != null, 2000));
			clickDialogContent();
			host.run(500);
			// Back from the advertiser: the click after an interstitial's dismissal gives 40.
			int before = GuoheManager.getInstance().getCount();
			host.activities.get(host.activities.size() - 1).pause().resume();
			host.run(300);
			assertEquals(before + 40, GuoheManager.getInstance().getCount());
		}
		// None is ready: the button is disabled, and a click that still reaches it only tells so.
		assertFalse(button.isEnabled());
		button.performClick();
		host.run(500);
		// shownToast matches on the toast's view, here a TextView holding the load-error string.
		assertTrue(host.shownToast(v -> v instanceof TextView
				&& ((TextView) v).getText().toString().equals(main.getString(R.string.share_interstitial_ad_load_error))));
	}

	@Test
	public void storedConfigsThatDoNotParseOrNameNoAdStillShowAds() {
		// Saved by an earlier start; the server can't be reached this time.
		App.instance.getPrefs().edit().putString("adsconfig", "[{\"typ_id\":16,")
				.putString("adsconfiginterstitial", "[{\"typ_id\":16,\"hid_cd\":20},{\"typ_id\":9,\"hid_cd\":20}]").commit();
		Host.stopServer();
		ActivityBase main = host.launchToMain(null);
		// The default banners: the self-served one and AdMob.
		assertEquals(2, main.<ViewGroup>findViewById(R.id.adItem).getChildCount());
		main.findViewById(R.id.btnHeaderShare).performClick();
		host.run(500);
		main.findViewById(R.id.btnInterstitialAd).performClick();
		// An interstitial still shows, so a config that parses but holds no usable ad still yields
		// one.
		assertTrue(host.runUntil(() -> Host.dialog() != null, 2000));
	}

	@Test
	public void selfAdThatDoesNotParseIsNotShown() throws IOException {
		// An HTML body is not JSON. The strip keeps its three slots but shows no network image.
		ViewGroup strip = launchWithSelfAd("<html>busy</html>");
		assertEquals(3, strip.getChildCount());
		assertNull(Host.findShown(strip, com.b.a.a.NetworkImageView.class));
	}

	@Test
	public void selfAdWithLinkButNoImageIsNotShown() throws IOException {
		// Valid JSON with a link but no image field.
		ViewGroup strip = launchWithSelfAd("{\"id\":16,\"lnk\":\"http://app-help.example/site/qa/\",\"prs\":0,\"code\":0}");
		assertEquals(3, strip.getChildCount());
		assertNull(Host.findShown(strip, com.b.a.a.NetworkImageView.class));
	}

	private void clickDialogContent() {
		// Returns quietly when no dialog is open, so a timed-out wait shows up in the test's own
		// assertions.
		if (Host.dialog() == null) return;
		// Clicks the first child of the dialog's content view, which is the ad's own layout.
		View content = ((ViewGroup) Host.dialog().getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
		content.performClick();
	}

	@Test
	public void welcomeBackAfterSplashAdShowsImageAndRewards10Once() {
		host.launch(null);
		// Waits up to 30 s for the splash ad dialog.
		host.runUntil(() -> Host.dialog() != null, 30000);
		int before = GuoheManager.getInstance().getCount();
		// Moves on to the main screen without touching the ad.
		ActivityBase main = host.toMain();
		host.run(3000);
		assertEquals(before + 10, GuoheManager.getInstance().getCount());
		// Five more seconds with no change shows that the reward is given only once.
		host.run(5000);
		assertEquals(before + 10, GuoheManager.getInstance().getCount());
		assertTrue(host.shownToast(v -> v instanceof ImageView
				&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.welcomeback));
	}

	@Test
	public void splashAdOpenedGivesWelcomeBackReward50() {
		host.launch(null);
		host.runUntil(() -> Host.dialog() != null, 30000);
		int before = GuoheManager.getInstance().getCount();
		clickDialogContent();
		// Waits until an ActivityBase is on top again, then gives the reward time to arrive.
		host.runUntil(() -> host.top() instanceof ActivityBase, 5000);
		host.run(6000);
		// An opened splash ad gives 50, compared with 10 when the user simply moves on.
		assertEquals(before + 50, GuoheManager.getInstance().getCount());
	}
}
