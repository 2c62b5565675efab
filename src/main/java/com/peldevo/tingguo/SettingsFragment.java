/*
 * Settings screen that keeps three switches in shared preferences, clears downloads or listening
 * history after a confirming dialog, and logs two share accounts in or out. onCreateView wires the
 * buttons to this fragment, whose onClick dispatches by view id. It also registers the fragment as
 * a ShareListener and fills two maps that link each account to its row view and back.
 * onShareSelected uses those maps to show an account's login state, and onLogInOutClicked uses
 * them to find which account a button belongs to.
 */
package com.peldevo.tingguo;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.peldevo.tingguo.download.services.DownloadManager;
import com.peldevo.tingguo.share.ShareMediaBase;
import com.peldevo.tingguo.util.FileUtils;
import com.peldevo.tingguo.util.NetworkUtils;

import java.io.File;
import java.util.HashMap;

public class SettingsFragment extends Fragment implements View.OnClickListener, ShareListener {
	static int selectedIndex = -1;
	private HashMap<ShareMediaBase, View> accountViews;
	private HashMap<View, ShareMediaBase> accountByView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container, null is returned and nothing is registered or bound.
		View view = null;
		if (container != null) {
			view = inflater.inflate(R.layout.fragment_settings, null);
			view.findViewById(R.id.btnTakeLook).setOnClickListener(this);
			view.findViewById(R.id.btnClear).setOnClickListener(this);
			view.findViewById(R.id.btnClearHistory).setOnClickListener(this);
			// autoupdate and audioeffect default to true when never stored; the wifi-only box is
			// set in onStart instead.
			boolean autoUpdate = App.instance.getPrefs().getBoolean("autoupdate", true);
			((CheckBox)view.findViewById(R.id.cbAutoUpdate)).setChecked(autoUpdate);
			view.findViewById(R.id.cbAutoUpdate).setOnClickListener(this);
			boolean audioeffect = App.instance.getPrefs().getBoolean("audioeffect", true);
			((CheckBox)view.findViewById(R.id.cbAudioEffect)).setChecked(audioeffect);
			view.findViewById(R.id.cbAudioEffect).setOnClickListener(this);
			view.findViewById(R.id.cbWifiOnly).setOnClickListener(this);
			// Registered before the maps below are filled; onShareSelected ignores any account
			// with no bound view.
			ShareMediaBase.addListener(this);
			
			accountViews = new HashMap<ShareMediaBase, View>();
			accountByView = new HashMap<View, ShareMediaBase>();
			bindAccountView(ShareManager.getInstance().sinaShare, view.findViewById(R.id.shareSina));
			bindAccountView(ShareManager.getInstance().qqShare, view.findViewById(R.id.shareTencentWeibo));
		}
		return view;
	}

	@Override
	public void onStart() {
		// The wifi-only box is refreshed on every start, so a value changed elsewhere through
		// setWifiOnly shows when the screen returns.
		super.onStart();
		((CheckBox)getView().findViewById(R.id.cbWifiOnly)).setChecked(isWifiOnly());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// onCreateView has already run by this point, so the listener and the account maps exist
		// before shares are notified.
		ShareManager.getInstance().notifyAllShares();
	}

	public void openFaq(View view) {
		Uri uri = Uri.parse("http://app-help.example/site/qa/");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		startActivity(intent);
	}

	/**
	 * Runs after the click has toggled the box, so isChecked gives the new state, which is
	 * committed at once; onAudioEffectClicked works the same way.
	 */
	public void onAutoUpdateClicked(View view) {
		boolean cbAutoUpdateChecked = ((CheckBox)getView().findViewById(R.id.cbAutoUpdate)).isChecked();
		App.instance.getPrefs().edit().putBoolean("autoupdate", cbAutoUpdateChecked).commit();
	}
	
	public void onAudioEffectClicked(View view) {
		boolean cbAudioEffectChecked = ((CheckBox)getView().findViewById(R.id.cbAudioEffect)).isChecked();
		App.instance.getPrefs().edit().putBoolean("audioeffect", cbAudioEffectChecked).commit();
	}

	private void onWifiOnlyClicked(View view) {
		boolean checked = ((CheckBox)getView().findViewById(R.id.cbWifiOnly)).isChecked();
		// wifionly is stored as 1 or 0, while -1 is left for never set, which hasWifiOnlySetting
		// detects.
		int wifionly = checked ? 1 : 0;
		App.instance.getPrefs().edit().putInt("wifionly", wifionly).commit();
		// The download service is told only while a network is up; it gets type 11 when wifi-only
		// is turned on and 10 when it is turned off.
		if (NetworkUtils.isNetworkAvailable(ActivityBase.instance)) {
			Intent intent = new Intent("com.peldevo.tingguo.download.services.IDownloadService");
			intent.putExtra("type", checked ? 11 : 10);
			intent.setPackage(ActivityBase.instance.getPackageName());
			ActivityBase.instance.startService(intent);
		}
	}
	
	public static boolean isAudioEffectEnabled() {
		return App.instance.getPrefs().getBoolean("audioeffect", true);
	}
	
	public static boolean isAutoUpdateEnabled() {
		return App.instance.getPrefs().getBoolean("autoupdate", true);
	}

	public static boolean isWifiOnly() {
		// Unset (-1) and off (0) both read as false; only a stored 1 is true.
		return App.instance.getPrefs().getInt("wifionly", -1) > 0;
	}

	public static void setWifiOnly(boolean wifiOnly) {
		int wifionly = wifiOnly ? 1 : 0;
		App.instance.getPrefs().edit().putInt("wifionly", wifionly).commit();
	}
	
	public static boolean hasWifiOnlySetting() {
		// Tells never set apart from explicitly off, since isWifiOnly reads both as false.
		return App.instance.getPrefs().getInt("wifionly", -1) != -1;
	}

	/**
	 * Clears the player panel and the download manager before touching records, then resets every
	 * downloaded row, then deletes the downloaded files; ClearAllConfirmListener runs it.
	 */
	final void resetDownloads() {
		PlayerPanel.getInstance().clear();
		DownloadManager.getInstance().clearAll();
		SQLiteDatabase db = TingDatabase.getInstance().getWritableDatabase();
		// All row rewrites commit together; if anything throws before setTransactionSuccessful,
		// endTransaction rolls them back.
		db.beginTransaction();
		try {
			Cursor c = db.query("downloaded", null, null, null, null, null, null);
			if (c.getCount() != 0) {
				while (c.moveToNext()) {
					int id = c.getInt(c.getColumnIndex("id"));
					TingClip clip = TingClip.get(id);
					// Ids with no known clip are skipped, and their rows are left as they are.
					if (clip != null) {
						// Both the cached clip and its row go back to the default status, so
						// in-memory state and later database reads agree.
						clip.downloadStatus = TingClip.STATUS_DEFAULT;
						clip.downloadId = -1;
						clip.byteSofar = 0;
						
						ContentValues values = new ContentValues();
						values.put("id", id);
						values.put("download_status", TingClip.STATUS_DEFAULT);
						values.put("disk_path", clip.discPath);
						// Rewrites the row with its id, the default status and the clip's disk
						// path.
						db.replace("downloaded", null, values);
					}
				}
			}				
			c.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Without external storage there is no folder, and an unreadable one lists nothing.
		File dir = getActivity().getExternalFilesDir(FileUtils.DOWNLOAD_DIR);
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			// Only direct entries are deleted; File.delete does not remove a non-empty subfolder.
			for (File f : files) {
				f.delete();
			}
		}

		((ActivityBase)getActivity()).showToastSuccess();		
	}

	/**
	 * Confirming runs resetDownloads through ClearAllConfirmListener; the negative button changes
	 * nothing.
	 */
	public void onClearClicked(View view) {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setMessage(getResources().getText(R.string.settings_clear_all));
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.settings_no), new ClearAllCancelListener(this));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.settings_yes), new ClearAllConfirmListener(this));
		alertDialog.show();
	}

	/**
	 * Confirming clears the history table through ClearHistoryConfirmListener.
	 */
	private void onClearHistoryClicked(View view) {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setMessage(getResources().getText(R.string.settings_clear_all_history));
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.settings_no), new ClearHistoryCancelListener(this));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.settings_yes), new ClearHistoryConfirmListener(this));
		alertDialog.show();
	}

	/**
	 * Does nothing without a network. The account is found from the button's parent, so
	 * btnLogInOut must be a direct child of a row passed to bindAccountView. A logged-in account
	 * gets a logout confirmation; otherwise login starts at once.
	 */
	private void onLogInOutClicked(View view) {
		if (ActivityBase.instance.checkNetworkAvailable()) {
			final ShareMediaBase share = accountByView.get(view.getParent());
			if (share.isOauthed()) {
				AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
				alertDialog.setMessage(getResources().getText(R.string.settings_asklogout));
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.settings_no), new LogoutCancelListener(this));
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.settings_yes), new LogoutConfirmListener(this, share));
				alertDialog.show();
			} else {
				share.startOauth();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cbAutoUpdate:
			onAutoUpdateClicked(v);
			break;
		case R.id.cbAudioEffect:
			onAudioEffectClicked(v);
			break;
		case R.id.cbWifiOnly:
			onWifiOnlyClicked(v);
			break;
		case R.id.btnLogInOut:
			onLogInOutClicked(v);
			break;
		case R.id.btnTakeLook:
			openFaq(v);
			break;
		case R.id.btnClear:
			onClearClicked(v);
			break;
		case R.id.btnClearHistory:
			onClearHistoryClicked(v);
			break;
		}
	}

	/**
	 * Keeps both directions: accountViews serves onShareSelected, and accountByView serves
	 * onLogInOutClicked.
	 */
	private void bindAccountView(ShareMediaBase share, View view) {
		accountViews.put(share, view);
		accountByView.put(view, share);
		view.findViewById(R.id.btnLogInOut).setOnClickListener(this);
	}

	@Override
	public void onShareSelected(ShareMediaBase share) {
		// Ignored while the fragment has no view, either before creation or after destruction.
		if (getView() == null) return;
		boolean authed = share.isOauthed();
		String name = share.getScreenName();
		View view = accountViews.get(share);
		if (view != null) {
			// Logged in, the button offers logout and the name shows when the account has one; a
			// null screen name hides the label. Logged out, the button offers login and the name
			// is hidden.
			if (authed) {
				((Button)view.findViewById(R.id.btnLogInOut)).setText(R.string.settings_logout);
				if (name == null) {
					view.findViewById(R.id.textViewName).setVisibility(View.GONE);
				} else {
					view.findViewById(R.id.textViewName).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.textViewName)).setText(name);
				}
			} else {
				((Button)view.findViewById(R.id.btnLogInOut)).setText(R.string.settings_login);
				view.findViewById(R.id.textViewName).setVisibility(View.GONE);
			}
		}
	}

}
