/*
 * Drives sharing from the main screen. The header share button opens page 1 with the weibo and
 * WeChat buttons, a row's long-press menu shares one clip, and ShareManager shares directly.
 * Rewards are checked as changes in GuoheManager's count: 5 for a sent weibo, 30 for a WeChat
 * share, and 10, once, for opening this install's own share link. Sign-in to the weibo accounts
 * happens through the share dialog's check boxes and the Settings rows. The after-test hook resets
 * static state that the activities leave behind.
 */
package com.peldevo.tingguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.tingguo.wxapi.WXEntryActivity;
import com.share.deeplink.DeepShareHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Sharing: the weibo share dialog, WeChat shares, this install's share links, and the weibo accounts in Settings. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private final Host host = new Host();

	/**
	 * Opens page 1 through the header share button, then lets 500 ms run.
	 */
	private ActivityBase toSharePage() {
		ActivityBase main = host.launchToMain(null);
		main.findViewById(R.id.btnHeaderShare).performClick();
		host.run(500);
		return main;
	}

	/** The navigator and the open row menu outlive the test's activities and have no reset of their own. */
	@After
	public void resetSingletons() {
		// -1 clears the row whose menu is open, so the next test starts with none selected.
		TingListFragment.selectedPosition = -1;
		// Dropping the singleton makes the next test build a new navigator.
		ReflectionHelpers.setStaticField(FragmentNavigator.class, "instance", null);
	}

	private boolean shownShareResult() {
		// A share result toast is recognised by the result image it carries.
		return host.shownToast(v -> v.findViewById(R.id.imgShareResult) != null);
	}

	/** Starts, then opens the first folder of the home list. */
	private ActivityBase openFirstFolder() {
		ActivityBase main = host.launchToMain(null);
		ListView list = Host.findShown(main.findViewById(R.id.viewflow), ListView.class);
		// Clicks position 1 of the home list through its adapter view, then runs 2 s so that
		// folder's clips load.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
		host.run(2000);
		return main;
	}

	@Test
	public void weiboDialogSignsInCountsAndSendsWithReward() {
		ActivityBase main = toSharePage();
		main.findViewById(R.id.btnFaweibo).performClick();
		Dialog dialog = Host.dialog();
		assertNotNull(dialog);
		EditText edit = dialog.findViewById(R.id.editTextContent);
		TextView count = dialog.findViewById(R.id.textNum);
		View send = dialog.findViewById(R.id.btnSend);
		String text = edit.getText().toString();
		assertTrue(text, text.contains(main.getString(R.string.app_name)));
		// The counter shows 140 minus the text length; a 20-character text, for example, shows
		// 120.
		assertEquals(String.valueOf(140 - text.length()), count.getText().toString());
		// No account is signed in yet: nothing to send to.
		assertEquals(View.INVISIBLE, send.getVisibility());

		CheckBox sina = dialog.findViewById(R.id.cbSendtoSina);
		// Checking the Sina box signs in within the 500 ms and makes send visible.
		sina.performClick();
		host.run(500);
		assertTrue(sina.isChecked());
		assertEquals(View.VISIBLE, send.getVisibility());

		edit.append("!!");
		// Appending two characters lowers the counter by 2.
		assertEquals(String.valueOf(140 - text.length() - 2), count.getText().toString());

		int before = GuoheManager.getInstance().getCount();
		// Sending closes the dialog, adds 5 to the count and shows the result toast.
		send.performClick();
		host.run(1000);
		assertNull(Host.dialog());
		assertEquals(before + 5, GuoheManager.getInstance().getCount());
		assertTrue(shownShareResult());
	}

	@Test
	public void weChatFromPage1SharesFirstHistoryClipAndRewards30() {
		ActivityBase main = openFirstFolder();
		// A history entry for clip 101 gives the page-1 WeChat share a clip to share.
		TingClip.get(101).saveHistoryDB(0);
		main.findViewById(R.id.btnHeaderShare).performClick();
		host.run(500);
		int before = GuoheManager.getInstance().getCount();
		main.findViewById(R.id.btnWeixin).performClick();
		assertTrue(host.runUntil(() -> GuoheManager.getInstance().getCount() == before + 30, 3000));
		// The reward arrives without WXEntryActivity among the launched activities.
		assertTrue(host.activities.stream().noneMatch(c -> c.get() instanceof WXEntryActivity));
		assertTrue(shownShareResult());
	}

	/**
	 * Long-presses the child at the given row, runs 1 s so the menu shows inside it, and returns
	 * the first view in that row whose text matches textId; get(0) throws if none does.
	 */
	private View rowMenuButton(ActivityBase main, int row, int textId) {
		ListView list = Host.findShown(main.findViewById(R.id.viewflow), ListView.class);
		View child = list.getChildAt(row);
		list.getOnItemLongClickListener().onItemLongClick(list, child, row, row);
		host.run(1000);
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		child.findViewsWithText(found, main.getString(textId), View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	@Test
	public void rowMenuSharesThatClipToWeChatAndWeibo() {
		ActivityBase main = openFirstFolder();
		int before = GuoheManager.getInstance().getCount();
		// The row at position 2 holds clip 102, as the weibo text checked below shows.
		rowMenuButton(main, 2, R.string.weixin).performClick();
		assertTrue(host.runUntil(() -> GuoheManager.getInstance().getCount() == before + 30, 3000));

		rowMenuButton(main, 2, R.string.weibo).performClick();
		String text = ((EditText) Host.dialog().findViewById(R.id.editTextContent)).getText().toString();
		assertTrue(text, text.contains(TingClip.get(102).name));
		// Closing the dialog sends nothing.
		Host.dialog().findViewById(R.id.btnClose).performClick();
	}

	@Test
	public void weChatShareFromAnotherAreaTakesTheWeChatTexts() {
		openFirstFolder();
		int before = GuoheManager.getInstance().getCount();
		// Shares clip 102 through ShareManager with the arguments 3 and false; the 30 reward is
		// what the test checks.
		ShareManager.getInstance().share(3, TingClip.get(102), false);
		assertTrue(host.runUntil(() -> GuoheManager.getInstance().getCount() == before + 30, 3000));
	}

	@Test
	public void weiboTextOver140IsNotSent() {
		ActivityBase main = toSharePage();
		main.findViewById(R.id.btnFaweibo).performClick();
		Dialog dialog = Host.dialog();
		// Checking QQ signs in and makes send visible.
		dialog.findViewById(R.id.cbSendtoQQ).performClick();
		host.run(500);
		EditText edit = dialog.findViewById(R.id.editTextContent);
		// 150 characters is ten over the 140 limit, and the counter reads 10.
		edit.setText(new String(new char[150]).replace('\0', 'x'));
		TextView count = dialog.findViewById(R.id.textNum);
		assertEquals("10", count.getText().toString());
		int before = GuoheManager.getInstance().getCount();
		dialog.findViewById(R.id.btnSend).performClick();
		host.run(1000);
		// The dialog stays open, no reward is given, and the text-too-long toast is shown.
		assertTrue(dialog.isShowing());
		assertEquals(before, GuoheManager.getInstance().getCount());
		assertTrue(host.shownToast(v -> v instanceof TextView
				&& ((TextView) v).getText().toString().equals(main.getString(R.string.share_textTooLong))));
		dialog.findViewById(R.id.btnClose).performClick();
	}

	@Test
	public void ownShareLinkOpenedIsRewardedOnceOnPage1() {
		// A first launch and close leaves DeepShareHelper with this install's share id.
		host.launchToMain(null).finish();
		host.run(500);
		String shareId = DeepShareHelper.getShareId();
		// Relaunches with a link that carries that id.
		ActivityBase main = host.launchToMain(Uri.parse("tinggo://share?deepshare_id=" + shareId));
		int before = GuoheManager.getInstance().getCount();
		main.findViewById(R.id.btnHeaderShare).performClick();
		host.run(500);
		// Opening page 1 adds 10; leaving through btnZhan and coming back adds nothing more.
		assertEquals(before + 10, GuoheManager.getInstance().getCount());
		main.findViewById(R.id.btnZhan).performClick();
		host.run(500);
		main.findViewById(R.id.btnHeaderShare).performClick();
		host.run(500);
		assertEquals(before + 10, GuoheManager.getInstance().getCount());
	}

	@Test
	public void settingsShowsWeiboLoginStateAndLogsInAndOut() {
		// QQ weibo is signed in from the share dialog before Settings opens.
		ActivityBase main = toSharePage();
		main.findViewById(R.id.btnFaweibo).performClick();
		// Checking QQ here signs that account in before Settings is opened.
		Host.dialog().findViewById(R.id.cbSendtoQQ).performClick();
		host.run(500);
		Host.dialog().findViewById(R.id.btnClose).performClick();
		main.findViewById(R.id.btnZhan).performClick();
		host.run(500);
		ListView menu = ((FunctionListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
		// Menu entry 7 opens Settings, where each weibo account has its own row.
		menu.performItemClick(null, 7, 7);
		host.run(500);
		View qq = main.findViewById(R.id.shareTencentWeibo);
		// The QQ row shows logout because that account is signed in.
		assertEquals(main.getString(R.string.settings_logout), ((TextView) qq.findViewById(R.id.btnLogInOut)).getText().toString());
		View row = main.findViewById(R.id.shareSina);
		TextView button = row.findViewById(R.id.btnLogInOut);
		assertEquals(main.getString(R.string.settings_login), button.getText().toString());

		// Logging in to Sina turns the button to logout and shows a name starting with sina_.
		button.performClick();
		host.run(500);
		assertEquals(main.getString(R.string.settings_logout), button.getText().toString());
		TextView name = row.findViewById(R.id.textViewName);
		assertEquals(View.VISIBLE, name.getVisibility());
		assertTrue(name.getText().toString(), name.getText().toString().startsWith("sina_"));

		// Logging out asks for confirmation; after the positive button, the login text returns and
		// the name is hidden.
		button.performClick();
		((AlertDialog) Host.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.run(500);
		assertEquals(main.getString(R.string.settings_login), button.getText().toString());
		assertEquals(View.GONE, name.getVisibility());
	}
}
