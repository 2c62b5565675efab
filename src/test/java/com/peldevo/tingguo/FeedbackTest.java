/*
 * Fills in the feedback page opened from menu entry 6, sends it, and reads what TingServer
 * appended to its feedback file to check the uuid, score and fdbk fields. It also checks that the
 * form resets after success, and that an unreachable server brings the network-error toast while
 * the input stays. Each test notes the file's length before sending, so only the bytes added by
 * its own post are compared.
 */
package com.peldevo.tingguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The feedback form: Send only with input, the form sent to custom.php, and the network error. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	private final Host host = new Host();

	@After
	public void tearDown() {
		host.finishAll();
		// Starts the server again if a test stopped it, so later tests find it running.
		Host.server();
	}

	/**
	 * Returns the text added after the given byte offset; a missing file reads as empty.
	 */
	private static String feedbackFrom(long offset) throws Exception {
		File file = Host.server().feedback;
		byte[] all = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
		return new String(all, (int) offset, all.length - (int) offset, StandardCharsets.UTF_8);
	}

	@Test
	public void feedbackIsSentAndTheFormReset() throws Exception {
		long offset = Host.server().feedback.length();
		ActivityBase main = host.launchToMain(null);
		host.openMenuEntry(main, 6);
		View send = main.findViewById(R.id.btnSend);
		assertFalse(send.isEnabled());
		// Answering one question is enough to enable Send.
		main.findViewById(R.id.fbHowMany2).performClick();
		assertTrue(send.isEnabled());
		EditText comments = main.findViewById(R.id.fbComments);
		comments.setText("more news please");
		RadioGroup howMany = main.findViewById(R.id.fbHowMany);

		send.performClick();
		// Success is seen as a toast whose image comes from R.drawable.toast_success.
		assertTrue(host.runUntil(() -> Host.toastImage() == R.drawable.toast_success, 10000));
		String sent = feedbackFrom(offset);
		assertTrue(sent, sent.contains("uuid=" + App.instance.getDeviceUuid()));
		assertTrue(sent, sent.contains("score="));
		// All whitespace is stripped, so the JSON comparison ignores formatting and the typed
		// "more news please" appears as "morenewsplease".
		String fdbk = sent.substring(sent.indexOf("fdbk=") + 5).replaceAll("\\s", "");
		assertTrue(fdbk, fdbk.startsWith("[{\"id\":39},{\"id\":\"\"},{\"id\":7,\"txt\":\"morenewsplease\"},{\"id\":9,\"txt\":\"\"}]"));
		// After success the form clears and the header returns to the app name.
		assertEquals("", comments.getText().toString());
		assertEquals(-1, howMany.getCheckedRadioButtonId());
		assertEquals(main.getString(R.string.app_name), main.<android.widget.TextView>findViewById(R.id.headerTitle).getText().toString());
	}

	@Test
	public void unreachableServerGivesNetworkError() throws Exception {
		ActivityBase main = host.launchToMain(null);
		host.openMenuEntry(main, 6);
		EditText email = main.findViewById(R.id.fbEmail);
		email.setText("a@example.com");
		View send = main.findViewById(R.id.btnSend);
		// Text in the email field alone also enables Send.
		assertTrue(send.isEnabled());
		long offset = Host.server().feedback.length();
		Host.stopServer();

		send.performClick();
		assertTrue(host.runUntil(() -> Host.toastImage() == R.drawable.network_error, 15000));
		// After the failure the button can be tapped again and the typed email is kept.
		assertTrue(send.isClickable());
		assertEquals("a@example.com", email.getText().toString());
		// Started again before reading, so the file can be read; nothing may have been added while
		// the server was down.
		Host.server();
		assertEquals("", feedbackFrom(offset));
	}
}
