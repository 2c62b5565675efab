/*
 * Covers the main screen from a real launch: navigation among the home list, folders, side-menu
 * entries and page 1; every back path; the long-press row menu; the menu-key exit dialog; the
 * history, shared and collected lists; two widgets, the overscroll footer and the gesture
 * detector; and an offline start. Each test begins with Host.launchToMain and ends by finishing
 * the activity and pumping it away, because FunctionListFragment's fragments are static and must
 * leave the old screen before the next test adds them. The helpers follow every click and key with
 * a second of looper time, so the screen settles before anything is asserted.
 */
package com.peldevo.tingguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevo.tingguo.download.services.DownloadService;
import com.peldevo.tingguo.widget.OverscrollListView;
import com.peldevo.tingguo.widget.SimpleGestureDetector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The main screen's jobs, run from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final Host host = new Host();
	private ActivityBase main;

	@Before
	public void start() {
		main = host.launchToMain(null);
	}

	/** Leaves the app, so the next test's start finds its static fragments out of the old screen. */
	@After
	public void leave() {
		main.finish();
		host.run(500);
	}

	private String header() {
		return ((TextView) main.findViewById(R.id.headerTitle)).getText().toString();
	}

	private ListView list() {
		// The list the view flow currently shows, found depth-first.
		return Host.findShown(main.findViewById(R.id.viewflow), ListView.class);
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		// Each click gets a second of looper time before the next step.
		host.run(1000);
	}

	private void key(int code) {
		// Both down and up are dispatched, as a key press sends them.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		host.run(1000);
	}

	/** Opens the side menu with the header button and picks entry i; returns the menu list. */
	private ListView menu(int i) {
		click(R.id.btnZhan);
		// The header button opens the menu; checked so a pick never lands on a closed menu.
		assertTrue(main.getSlidingMenu().isMenuShowing());
		ListView menu = ((FunctionListFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_frame))
				.getListView();
		// Children are indexed from the first visible position, so i is turned into a child index;
		// the picked row must be laid out.
		menu.performItemClick(menu.getChildAt(i - menu.getFirstVisiblePosition()), i, i);
		host.run(1000);
		return menu;
	}

	@Test
	public void homeListShowsCatalogueAndEachBackPathReturnsFromAFolder() {
		String home = main.getString(R.string.app_name);
		assertEquals(home, header());
		assertTrue(Host.rows(list()).contains("脱口秀 | 轻松一笑"));
		assertTrue(Host.rows(list()).contains("谈话 | 日常谈话"));

		host.tap(list(), "谈话");
		assertEquals("谈话", header());
		assertNotNull(Host.row(list(), "早安"));
		// Inside a folder the header button returns to the home list.
		click(R.id.btnZhan);
		assertEquals(home, header());
		assertNotNull(Host.row(list(), "脱口秀"));

		host.tap(list(), "脱口秀");
		assertEquals("脱口秀", header());
		assertNotNull(Host.row(list(), "开场白"));
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(home, header());
		assertNotNull(Host.row(list(), "谈话"));

		host.tap(list(), "脱口秀");
		// A fast 300 px swipe to the right over the list also leaves the folder, without closing
		// the app.
		host.touch(main, list(), 300);
		assertEquals(home, header());
		assertNotNull(Host.row(list(), "谈话"));
		assertFalse(main.isFinishing());
	}

	@Test
	public void eachMenuEntryShowsItsScreenTitleAndHighlight() {
		// Home (0) comes last, so the test ends on the list its final assertion reads.
		for (int i : new int[] { 1, 2, 3, 4, 5, 6, 7, 0 }) {
			ListView menu = menu(i);
			assertFalse(main.getSlidingMenu().isMenuShowing());
			assertEquals(menu.getAdapter().getItem(i), header());
			Object shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			// Entry 0 shows ClipDetailFragment; every other entry shows the static fragment
			// FunctionListFragment keeps for it.
			assertTrue(i == 0 ? shown instanceof ClipDetailFragment : shown == FunctionListFragment.getFragment(i));
			assertNotNull(((android.support.v4.app.Fragment) shown).getView());
			for (int j = 0; j < menu.getChildCount(); j++) {
				// Each row's background is a GradientDrawable; j plus the first visible position
				// gives the adapter position, and only the picked row has the activated colour.
				int color = ((GradientDrawable) menu.getChildAt(j).getBackground()).getColor().getDefaultColor();
				assertEquals("entry " + j + " after picking " + i, j + menu.getFirstVisiblePosition() == i,
						color == 0xFF4CAF50); // function_item_activated_bg
			}
		}
		assertNotNull(Host.row(list(), "脱口秀"));
	}

	@Test
	public void page1OpensFromHeaderShareAndBackReturns() {
		click(R.id.btnHeaderShare);
		// The header share button switches the view flow to page 1.
		assertEquals(1, main.viewFlow.getSelectedItemPosition());
		assertEquals(main.getString(R.string.operation), header());
		assertTrue(main.findViewById(R.id.btnQiandao).isShown());
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(0, main.viewFlow.getSelectedItemPosition());
		assertEquals(main.getString(R.string.app_name), header());
		assertNotNull(Host.row(list(), "脱口秀"));

		click(R.id.btnHeaderShare);
		// The header button on page 1 also returns to page 0.
		click(R.id.btnZhan);
		assertEquals(0, main.viewFlow.getSelectedItemPosition());
		assertEquals(main.getString(R.string.app_name), header());
	}

	@Test
	public void longPressOpensRowMenuAndCollectAddsToCollected() {
		host.tap(list(), "脱口秀");
		View row = Host.row(list(), "开场白");
		// dx 0 is a long press, which shows the row's own menu with a collect button.
		host.touch(main, row, 0);
		View collect = row.findViewById(R.id.btnCollect);
		assertNotNull(collect);
		assertTrue(Host.texts(row).contains(main.getString(R.string.collect)));
		collect.performClick();
		host.run(1000);
		key(KeyEvent.KEYCODE_BACK);

		// Entry 4 is the collected list; only the collected clip may appear there.
		menu(4);
		assertEquals(main.getString(R.string.collected), header());
		assertNotNull(Host.row(list(), "开场白"));
		assertNull(Host.row(list(), "小笑话"));
	}

	@Test
	public void menuKeyDialogExits() {
		main.openOptionsMenu(); // what the system does on the menu key
		host.run(1000);
		assertNotNull(Host.dialog());
		GridView grid = Host.dialog().findViewById(R.id.gridview);
		assertEquals(main.getString(R.string.exit), Host.texts(grid.getChildAt(0)).get(0));
		// The first grid cell is exit.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		host.run(1000);
		assertTrue(main.isFinishing());
		// Null means pump destroyed the download service once the app exited.
		assertNull(host.service(DownloadService.class));
	}

	@Test
	public void backTwiceOnHomeExitsAndBackElsewhereGoesHome() {
		menu(7);
		// From settings, back goes home rather than exiting.
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(main.getString(R.string.app_name), header());
		assertFalse(main.isFinishing());
		// The first back on home does not finish the app; the second does.
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(main.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(main.isFinishing());
	}

	@Test
	public void historyShownEmptyListsAClipPlayedAfterwards() {
		host.tap(list(), "脱口秀"); // the folder's clips become known, as SettingsTest does
		key(KeyEvent.KEYCODE_BACK);
		menu(2);
		// History starts with only the two textless rows.
		assertEquals("[, ]", Host.rows(list()).toString());
		TingClip.get(101).saveHistoryDB(0); // a play elsewhere, as the app records it
		((HistoryFragment) FunctionListFragment.getFragment(2)).refreshData();
		// refreshData rereads the history into the shown fragment.
		host.run(500);
		assertNotNull(Host.row(list(), "开场白"));
	}

	@Test
	public void clipOfAnotherTypeGetsAClipRow() {
		TingClip clip = new TingClip();
		// A type no folder uses must still produce a row carrying the clip's name.
		clip.type = 2;
		clip.name = "新类型";
		View row = new ClipListAdapter<TingClip>(Collections.singletonList(clip)).getView(0, null, list());
		assertTrue(Host.texts(row).contains("新类型"));
	}

	/** Shared and Collected each keep their own list under the folders opened from them. */
	@Test
	public void backFromAFolderInSharedOrCollectedReturnsToThatList() {
		List<String> rows = Host.rows(list());
		// rows() reads the adapter in order, so a row's index is also its adapter position.
		TingClip folder = (TingClip) list().getAdapter().getItem(rows.indexOf("脱口秀 | 轻松一笑"));
		// Marks the folder both collected and shared, so it appears in both lists.
		folder.changeCollectDB();
		folder.saveSharedDB(true);
		// Alternating shared (3) and collected (4) twice shows that each list keeps its place
		// after a visit to the other.
		for (int i : new int[] { 3, 4, 3, 4 }) {
			menu(i);
			// These lists show the folder under its description.
			host.tap(list(), "轻松一笑");
			assertEquals("脱口秀", header());
			key(KeyEvent.KEYCODE_BACK);
			assertTrue("entry " + i, main.getSupportFragmentManager().findFragmentById(R.id.content_frame)
					== FunctionListFragment.getFragment(i));
		}
	}

	/** A list laid out below a 100 px header rests its footer in the gap under its own last row. */
	@Test
	public void overscrollFooterFillsTheGapOfAListBelowAHeader() {
		FrameLayout parent = new FrameLayout(main);
		// 100 px of top padding leaves 700 px for the list in the 800 px parent.
		parent.setPadding(0, 100, 0, 0);
		OverscrollListView view = new OverscrollListView(main);
		view.setAdapter(new ArrayAdapter<>(main, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		parent.addView(view);
		parent.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		parent.layout(0, 0, 480, 800);
		view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
		View footer = view.getChildAt(view.getChildCount() - 1);
		// The footer reaches from its own top to the list's bottom at 700: with its top at 120 it
		// would be 580 px tall.
		assertEquals(700 - footer.getTop(), footer.getLayoutParams().height);
	}

	/** A tap is confirmed with its down event after the wait; two quick taps on one spot are a double tap. */
	@Test
	public void gestureDetectorConfirmsSingleTapsAndTellsDoubleTaps() {
		List<String> calls = new ArrayList<>();
		// One proxy implements both listener interfaces; only the two callbacks under test are
		// recorded, each with whether its event was non-null.
		Object listener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {
				SimpleGestureDetector.GestureListener.class, SimpleGestureDetector.DoubleTapListener.class },
				(proxy, method, args) -> {
					if (method.getName().matches("onSingleTapConfirmed|onDoubleTap")) {
						calls.add(method.getName() + " " + (args[0] != null));
					}
					// Boolean callbacks answer false; the void ones get null.
					return method.getReturnType() == boolean.class ? false : null;
				});
		SimpleGestureDetector detector = new SimpleGestureDetector(main, (SimpleGestureDetector.GestureListener) listener);
		long t = SystemClock.uptimeMillis();
		detector.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		detector.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		// A second of looper time lets the lone tap's confirmation fire.
		host.run(1000);
		t = SystemClock.uptimeMillis();
		detector.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		detector.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		// The second down comes 150 ms after the first and 2 px away, close enough in time and
		// place to count as a double tap.
		detector.onTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 52, 50, 0));
		detector.onTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 52, 50, 0));
		host.run(1000);
		// The double tap must not also confirm a single tap, so exactly two calls are recorded.
		assertEquals("[onSingleTapConfirmed true, onDoubleTap true]", calls.toString());
	}

	@Test
	public void offlineStartWithTheSplashAdOffOpensTheMainScreenOnce() {
		main.finish();
		host.run(500);
		// Turns the splash ad off through its stored config before the launch reads it.
		App.instance.getPrefs().edit().putString("adsconfigsplash", "{\"spladsta\":0,\"code\":0}").commit();
		Host.stopServer();
		// No active network as well as no server.
		shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		host.launch(null);
		// Idles the looper directly, without pump, so the activities the splash starts stay queued
		// and can be counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		int opened = 0;
		for (Intent intent; (intent = shadowOf(host.app).getNextStartedActivity()) != null;) {
			opened += intent.getComponent().getClassName().equals(ActivityBase.class.getName()) ? 1 : 0;
		}
		// Started again before the assertion, so later tests find the server running even if the
		// count is wrong.
		Host.server();
		assertEquals(1, opened);
	}
}
