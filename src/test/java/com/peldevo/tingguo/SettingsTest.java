package com.peldevo.tingguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.peldevo.tingguo.download.services.DownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings screen: check boxes kept across starts, clearing, and the FAQ link. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Host host = new Host();

	@After
	public void tearDown() {
		host.finishAll();
	}

	@Test
	public void checkBoxesAreKeptAndTheFaqOpens() {
		ActivityBase main = host.launchToMain(null);
		host.openMenuEntry(main, 7);
		CheckBox autoUpdate = main.findViewById(R.id.cbAutoUpdate);
		CheckBox audioEffect = main.findViewById(R.id.cbAudioEffect);
		CheckBox wifiOnly = main.findViewById(R.id.cbWifiOnly);
		assertTrue(autoUpdate.isChecked());
		assertTrue(audioEffect.isChecked());
		assertFalse(wifiOnly.isChecked());

		autoUpdate.performClick();
		audioEffect.performClick();
		wifiOnly.performClick();
		Intent told = shadowOf(host.app).peekNextStartedService();
		assertEquals(11, told.getIntExtra("type", -1));
		host.run(500);
		assertNotNull(host.service(DownloadService.class));
		assertFalse(SettingsFragment.isAutoUpdateEnabled());
		assertFalse(SettingsFragment.isAudioEffectEnabled());
		assertTrue(SettingsFragment.isWifiOnly());

		main.findViewById(R.id.btnTakeLook).performClick();
		host.run(200);
		Intent faq = host.external.get(host.external.size() - 1);
		assertEquals(Intent.ACTION_VIEW, faq.getAction());
		assertEquals("http://app-help.example/site/qa/", faq.getDataString());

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
}
