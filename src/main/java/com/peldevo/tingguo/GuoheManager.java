/*
 * Keeps the app-wide Guohe count. The count is loaded once from the "Guohe" preference, defaulting
 * to 500, into an AtomicInteger. addGuoheDelta applies a change, writes the new total back,
 * refreshes every registered Refreshable, and can post a toast of the change to the UI thread.
 * canSpend only checks a cost against the current count; addGuoheDelta itself does not stop the
 * total going below zero. The same count is also reported in the parameter list that
 * buildRequestParams assembles with device and app details.
 */
package com.peldevo.tingguo;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.peldevo.tingguo.widget.Refreshable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GuoheManager {
    /**
     * Current total, kept in step with the "Guohe" preference after every non-zero change.
     */
    private AtomicInteger count;
    private static GuoheManager instance;
    private ArrayList<Refreshable> listeners;
    private ImageView notEnoughImage;
    /**
     * Package-visible so that GuoheDeltaRunnable can inflate its toast layout with it.
     */
    LayoutInflater inflater;

    private GuoheManager() {
        // The constructor reads preferences and builds views through App.instance, so App.instance
        // must exist before the first getInstance call.
        int guoheCount = App.instance.getPrefs().getInt("Guohe", 500);
        count = new AtomicInteger(guoheCount);
        listeners = new ArrayList<Refreshable>();
        notEnoughImage = new ImageView(App.instance);
        notEnoughImage.setImageResource(R.drawable.guohe_notenough);
        inflater = (LayoutInflater) App.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static synchronized GuoheManager getInstance() {
        if (instance == null) {
            instance = new GuoheManager();
        }
        return instance;
    }

    public void addListener(Refreshable listener) {
        // A listener that is already registered is not added again, so each change refreshes it
        // only once.
        if (listeners.contains(listener) == false) {
            listeners.add(listener);
        }
    }

    public ImageView getNotEnoughImage() {
        return notEnoughImage;
    }

    /**
     * Gains always pass. A cost passes only if the count stays at zero or above: with a count of
     * 3, a delta of -5 gives false and -3 gives true.
     */
    public boolean canSpend(int delta) {
        if (delta >= 0)
            return true;

        int count = this.count.intValue();
        return count + delta >= 0;
    }

    public void addGuoheDelta(final int delta, boolean showMessage) {
        // A zero delta does nothing: no sound, no write, no refresh and no toast.
        if (delta == 0) {
            return;
        }
        if (delta > 0) {
            SoundPlayer.getInstance().play(SoundPlayer.SOUND_SCORE);
        }
        // addAndGet returns the new total, and that value is what gets stored. For example, 500
        // plus 20 stores 520.
        int guoheCount = count.addAndGet(delta);
        // commit writes the preference synchronously on the calling thread.
        App.instance.getPrefs().edit().putInt("Guohe", guoheCount).commit();
        for (Refreshable listener : listeners) {
            if (listener != null)
                listener.refresh();
        }
        if (showMessage) {
            // The toast is posted to the UI thread of ActivityBase.instance, while the listener
            // refreshes above run on the calling thread.
            ActivityBase.instance.runOnUiThread(new GuoheDeltaRunnable(this, delta));
        }
    }

    public int getCount() {
        return count.get();
    }

    public List<NameValuePair> buildRequestParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", App.instance.getDeviceUuid()));
        // The device model is sent as BRAND-DEVICE.
        params.add(new BasicNameValuePair("dvcmdl", new StringBuilder(Build.BRAND).append("-").append(Build.DEVICE).toString()));
        params.add(new BasicNameValuePair("osver", String.valueOf(Build.VERSION.SDK_INT)));
        params.add(new BasicNameValuePair("appver", App.instance.getVersionName()));
        params.add(new BasicNameValuePair("regdate", App.instance.getRegDate()));
        params.add(new BasicNameValuePair("locale", Locale.getDefault().getDisplayName()));
        // score is the count at the moment the list is built.
        params.add(new BasicNameValuePair("score", count.toString()));
        params.add(new BasicNameValuePair("carrier", App.instance.getChannel()));
        return params;
    }
}
