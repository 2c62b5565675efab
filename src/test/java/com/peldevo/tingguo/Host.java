/*
 * Test harness that runs the whole app under Robolectric: since Robolectric only records the
 * activities and services the program starts, pump() drains those records and builds, starts,
 * stops and destroys the matching components itself. Time moves only through run and runUntil,
 * which advance the main looper in 50 ms steps, pump at every step and let background threads run
 * between steps, so every helper that clicks or launches is followed by one of them. The server is
 * a static shared by the whole JVM; the activity stack, service map and external intents belong to
 * one Host per test. The view helpers read rows and texts from the view tree as a user sees them.
 */
package com.peldevo.tingguo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.server.TingServer;

/**
 * The system's part of running the app under Robolectric, which records started activities and
 * services without creating them: it starts the server stand-in on loopback and points the app at
 * it, launches the manifest's launcher activity, creates each activity and service the program
 * starts (resolved through the manifest), moves time on the main looper while background threads
 * run, and plays the media files it is given (the device's part).
 */
final class Host {

	/**
	 * Shared by every test in the JVM; null after stopServer until server() runs again.
	 */
	private static TingServer server;

	/**
	 * Starts the server stand-in once per JVM at the address the app is pointed at (the build sets
	 * the property before App loads).
	 */
	static synchronized TingServer server() {
		// The port comes from the URL property the app reads, so the server listens where the app
		// sends its requests.
		if (server == null) {
			try {
				server = TingServer.start(Uri.parse(System.getProperty(TingServer.URL_PROPERTY)).getPort());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Activity stack, oldest first; the last entry is top().
	 */
	final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
	/**
	 * One controller per service class; insertion order keeps the start order for the self-stop
	 * scan in pump.
	 */
	final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	/**
	 * Intents that resolve to no class of the app are kept here for assertions and never run.
	 */
	final List<Intent> external = new ArrayList<>();
	/**
	 * Raised on every start command, so each onStartCommand receives a new start id.
	 */
	private int startId;

	Host() {
		// Makes sure the server runs before anything in the app can contact it.
		server();
		// The device plays any file or resource it is handed; a WAV file lasts as long as its data.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration(source), 0));
	}

	private static int duration(DataSource source) {
		// DataSource keeps its path in a private field, read by reflection.
		String path = ReflectionHelpers.getField(source, "dataSource");
		File file = path == null ? null : new File(path);
		// Resources and missing files get one second; for a file, 16044 bytes gives (16044 - 44) *
		// 1000 / 16000 = 1000 ms, 80044 gives 5000 ms, and anything shorter is raised to 1000.
		if (file == null || !file.isFile()) {
			return 1000;
		}
		// 8 kHz, 16-bit mono after a 44-byte header, as the stand-in's clips are made.
		return (int) Math.max(1000, (file.length() - 44) * 1000 / 16000);
	}

	/** Launches the app as the launcher does, optionally from a shared link. */
	ActivitySplash launch(Uri link) {
		// The splash is named explicitly, so the launch needs no intent resolution; a shared link
		// rides as the intent data.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, ActivitySplash.class.getName()).setData(link);
		// Goes through startActivity, so the splash joins the stack like any other screen.
		return (ActivitySplash) startActivity(intent);
	}

	/** Launches the app, closes the splash's ad as a user does, and runs until the main screen shows. */
	ActivityBase launchToMain(Uri link) {
		launch(link);
		return toMain();
	}

	/** Closes the splash's ad as a user does, and runs until the main screen shows. */
	ActivityBase toMain() {
		// Waits for either the main screen or the splash's ad dialog; only a showing dialog is
		// cancelled, so a start without an ad passes straight through.
		if (runUntil(() -> top() instanceof ActivityBase || dialog() != null, 30000) && dialog() != null) {
			// Prints the ad's texts to the test log.
			System.out.println("splash ad: " + texts(dialog().getWindow().getDecorView()));
			dialog().cancel();
		}
		runUntil(() -> top() instanceof ActivityBase, 30000);
		// Gives the new main screen 3 s of looper time for its start-up work.
		run(3000);
		return (ActivityBase) top();
	}

	/** Runs the program for the given time of its main looper. */
	void run(long millis) {
		// A condition that never holds runs the full time: millis / 50 + 1 steps.
		runUntil(() -> false, millis);
	}

	/** Runs the program until the condition holds or the time is up; true if it holds. */
	boolean runUntil(BooleanSupplier condition, long millis) {
		// Each step pumps, checks, then advances the main looper 50 ms; with millis 1000 that is
		// 21 steps, 1050 ms of looper time if the condition never holds.
		for (long t = 0; t <= millis; t += 50) {
			pump();
			if (condition.getAsBoolean()) {
				return true;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				// The short real sleep lets background threads, such as download workers, progress
				// between looper steps.
				Thread.sleep(2);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// A last pump and check, so work posted during the final idle is seen.
		pump();
		return condition.getAsBoolean();
	}

	/** Does what the system does for the intents the program has sent since the last call. */
	void pump() {
		Intent intent;
		// Stops are applied before starts, so a service stopped and started again since the last
		// call ends up running with a new controller.
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			stopService(resolveService(intent));
		}
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			startService(intent);
		}
		// Copied, because stopService removes entries from the map during the scan.
		for (ServiceController<? extends Service> controller : new ArrayList<>(services.values())) {
			if (shadowOf(controller.get()).isStoppedBySelf()) {
				stopService(controller.get().getClass());
			}
		}
		// Activities are handled after services, so a screen started from a service's start
		// command is created in the same call.
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			startActivity(intent);
		}
		// Finishing activities leave the stack and go through pause, stop and destroy, as finish()
		// leads to on a device.
		for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
			if (controller.get().isFinishing()) {
				activities.remove(controller);
				controller.pause().stop().destroy();
			}
		}
	}

	private Activity startActivity(Intent intent) {
		// An explicit component wins; otherwise the package manager is asked which manifest
		// activity matches.
		Class<?> cls = resolve(intent.getComponent() != null ? intent.getComponent().getClassName()
				: activityName(app.getPackageManager().resolveActivity(intent, 0)));
		if (cls == null) {
			// Nothing is started for an unresolved intent.
			external.add(intent);
			return null;
		}
		for (ActivityController<? extends Activity> controller : activities) {
			// Only ActivityBase is reused: a second start reaches the running instance through
			// onNewIntent instead of creating another.
			if (controller.get().getClass() == cls && cls == ActivityBase.class) {
				controller.newIntent(intent);
				return controller.get();
			}
		}
		if (!activities.isEmpty()) {
			// The current top is paused before the new screen is set up.
			activities.get(activities.size() - 1).pause();
		}
		// setup() takes the new activity through create, start, resume and visible.
		@SuppressWarnings("unchecked")
		ActivityController<? extends Activity> controller =
				Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup();
		activities.add(controller);
		return controller.get();
	}

	private void startService(Intent intent) {
		Class<?> cls = resolveService(intent);
		// A service class is created only once; later starts reuse its controller.
		ServiceController<? extends Service> controller = services.get(cls);
		if (controller == null) {
			@SuppressWarnings("unchecked")
			ServiceController<? extends Service> created =
					Robolectric.buildService((Class<? extends Service>) cls, intent).create();
			controller = created;
			services.put(cls, controller);
		}
		// Every start, the first included, delivers onStartCommand with the intent and a new start
		// id.
		controller.withIntent(intent).startCommand(0, ++startId);
	}

	private void stopService(Class<?> cls) {
		// Removing first makes a repeated stop do nothing.
		ServiceController<? extends Service> controller = services.remove(cls);
		if (controller != null) {
			controller.destroy();
		}
	}

	/**
	 * Explicit intents resolve by class name, implicit ones through the manifest; null when
	 * nothing matches.
	 */
	private Class<?> resolveService(Intent intent) {
		if (intent.getComponent() != null) {
			return resolve(intent.getComponent().getClassName());
		}
		ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		return resolve(info == null ? null : info.serviceInfo.name);
	}

	private static String activityName(ResolveInfo info) {
		// Null when the package manager finds no activity.
		return info == null || info.activityInfo == null ? null : info.activityInfo.name;
	}

	private static Class<?> resolve(String name) {
		try {
			// Null for a null name or an unknown class; startActivity then treats the intent as
			// external.
			return name == null ? null : Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** The dialog on screen, if any. */
	static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed or cancelled dialog counts as none, so callers can test for null.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	Activity top() {
		// Null when no activity is alive.
		return activities.isEmpty() ? null : activities.get(activities.size() - 1).get();
	}

	/**
	 * Null when the class was never started or pump has destroyed it.
	 */
	@SuppressWarnings("unchecked")
	<T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> controller = services.get(cls);
		return controller == null ? null : (T) controller.get();
	}

	/** Saves what the top activity shows as a PNG under target/. */
	File screenshot(String name) throws IOException {
		// Measured and laid out at a fixed 480 x 800, whatever the window's size.
		View root = top().getWindow().getDecorView();
		int width = 480;
		int height = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Relative to the working directory; missing parent directories are created.
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The texts of the rows of the first shown list under the view. */
	static List<String> rows(View view) {
		// Only the first visible ListView found depth-first is read.
		ListView list = findShown(view, ListView.class);
		List<String> rows = new ArrayList<>();
		if (list != null) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Every adapter row is built fresh, so rows off screen count too; a list whose two
				// rows carry no text prints as "[, ]".
				View row = list.getAdapter().getView(i, null, list);
				rows.add(String.join(" | ", texts(row)));
			}
		}
		return rows;
	}

	/**
	 * Visible, non-empty TextView texts in depth-first order; only each TextView's own visibility
	 * is checked, not its parents'.
	 */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	static <T extends View> T findShown(View view, Class<T> type) {
		// A view that is not visible prunes its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The view itself is returned when it is of the type.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = findShown(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// --- Helpers for the check-in, store, feedback, settings and update tests ---

	/** Opens the sliding menu's entry at the position as a user taps it, and runs a moment. */
	void openMenuEntry(ActivityBase main, int position) {
		// The row is built from the adapter rather than taken from the laid-out children, and the
		// position doubles as the item id.
		ListView menu = ((FunctionListFragment) main.getSupportFragmentManager()
				.findFragmentById(R.id.menu_frame)).getListView();
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
		run(500);
	}

	/**
	 * Closes the app's screens at the end of a test, so the menu's static fragments leave their
	 * fragment manager before the next test's activity adds them.
	 */
	void finishAll() {
		for (ActivityController<? extends Activity> controller : activities) {
			// finish() only marks each activity; the run below pumps, which destroys them.
			controller.get().finish();
		}
		run(200);
	}

	/** Stops the server stand-in, so the app finds it unreachable; server() starts it again. */
	static synchronized void stopServer() {
		if (server != null) {
			server.stop();
			// Cleared, so the next server() call starts a new one.
			server = null;
		}
	}

	/** Whether a toast with a view of its own that passes the test has shown. */
	boolean shownToast(java.util.function.Predicate<View> view) {
		// Scans every toast shown so far, not only the latest; toasts without a view of their own
		// are skipped.
		return shadowOf(app).getShownToasts().stream().anyMatch(t -> t.getView() != null && view.test(t.getView()));
	}

	/** The drawable resource of the image the latest toast shows, or 0. */
	static int toastImage() {
		android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
		// 0 when there is no toast or its view is not an ImageView; otherwise the resource the
		// image's drawable was created from.
		return toast != null && toast.getView() instanceof android.widget.ImageView
				? shadowOf(((android.widget.ImageView) toast.getView()).getDrawable()).getCreatedFromResId() : 0;
	}

	// Main-screen helpers: rows and touches as a user gives them.

	/** The laid-out row of the list that shows the text, or null. */
	static View row(ListView list, String text) {
		// Only laid-out children are searched, so a row scrolled out of view gives null; the text
		// must equal one of the row's texts.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps the row that shows the text, as the list does for a tap. */
	void tap(ListView list, String text) {
		View row = row(list, text);
		// The position is taken from the view, so the click reaches the adapter item a tap on that
		// row would.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		run(1000);
	}

	/** A finger moving over the view from its centre by dx (a fast swipe), or held still for a long press (dx 0). */
	void touch(Activity activity, View view, float dx) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The finger starts half of dx left of centre and lifts half of dx right of it: with dx
		// 300 it goes from centre - 150 to centre + 150 in four 75 px moves 10 ms apart, lifting
		// at t + 50.
		float x = at[0] + view.getWidth() / 2f - dx / 2;
		float y = at[1] + view.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		if (dx == 0) {
			// For a hold, a second of looper time passes between down and up.
			run(1000);
		} else {
			for (int i = 1; i <= 4; i++) {
				activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10,
						android.view.MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
			}
		}
		// A hold lifts at the clock's time after the wait; a swipe lifts 50 ms after its down.
		long up = dx == 0 ? android.os.SystemClock.uptimeMillis() : t + 50;
		activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, up, android.view.MotionEvent.ACTION_UP, x + dx, y, 0));
		run(1000);
	}

	// --- Helpers for the download and player tests ---

	/** Taps the list row that shows the name; returns the list then shown. */
	ListView openRow(Activity main, String name) {
		tap(findShown(main.findViewById(R.id.viewflow), ListView.class), name);
		// A user looks at the list for a moment: TingClip's save queue, which wakes once a second,
		// writes the listed clips to the "ting" table, where DownloadManager looks their URLs up.
		try {
			// Real time, not looper time, because the save queue runs on its own thread.
			Thread.sleep(1500);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Looked up again, since the tap replaced the list shown.
		return findShown(main.findViewById(R.id.viewflow), ListView.class);
	}

	/**
	 * Clears all downloads from the settings page (menu item 7), goes back to the home list and
	 * closes the app as a user does, so that the clips, fragments and navigation kept in App's
	 * statics (they outlive a test) carry no download, open folder or live activity into the next.
	 */
	void clearAndClose() {
		// Entry 7 is the settings page; its clear button asks for confirmation, answered yes.
		FunctionListFragment.selectItem(7);
		run(1000);
		top().findViewById(R.id.btnClear).performClick();
		((android.app.AlertDialog) dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		FunctionListFragment.selectItem(0);
		run(1000);
		// At most three backs, stopping once the header shows the app name, the title of the home
		// list.
		for (int i = 0; i < 3 && !((TextView) top().findViewById(R.id.headerTitle)).getText().toString()
				.equals(app.getString(R.string.app_name)); i++) {
			top().onBackPressed();
			run(1000);
		}
		// Finishing and pumping destroy the screen, so the next test's launch builds a new one.
		top().finish();
		run(500);
	}

	/** Taps the row's download button, answers the mobile-network question with yes and waits. */
	TingClip download(ListView list, String name, int id) {
		row(list, name).findViewById(R.id.btnDownload).performClick();
		// The network question does not always appear, so yes is given only when a dialog shows.
		if (dialog() != null) {
			((android.app.AlertDialog) dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		}
		TingClip clip = TingClip.get(id);
		// The status is not checked here; the clip is returned whatever state it reached within 10
		// s.
		runUntil(() -> clip.downloadStatus == TingClip.STATUS_SUCCESS, 10000);
		return clip;
	}
}
