// Stand-in for the DeepShare SDK, on this machine alone: it reads the link that started the activity (its intent
// data) and hands its query parameters on, and it counts the opens of links that carry this install's share id
// (deepshare_id) until they are acknowledged. An install through such a link cannot happen on the install that made
// it, so no installs are reported.
package com.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.share.deeplink.DeepShareHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepShare {
    private static final String OPENS = "opens";
    private static int reported;

    public static void init(Activity activity, String appKey, com.a.a.a.InappDataListener listener) {
        DeepShareHelper.prefs = activity.getApplicationContext().getSharedPreferences("deepshare", Context.MODE_PRIVATE);
        Intent intent = activity.getIntent();
        Uri link = intent.getData();
        // onStart runs again for the same intent: each link is read once.
        if (link == null || !link.isHierarchical() || intent.getBooleanExtra("deepshare_read", false)) return;
        intent.putExtra("deepshare_read", true);
        JSONObject data = new JSONObject();
        try {
            for (String name : link.getQueryParameterNames()) data.put(name, link.getQueryParameter(name));
        } catch (JSONException e) {
            listener.onFailed(e.toString());
            return;
        }
        if (DeepShareHelper.getShareId().equals(link.getQueryParameter("deepshare_id"))) {
            SharedPreferences prefs = DeepShareHelper.prefs;
            prefs.edit().putInt(OPENS, prefs.getInt(OPENS, 0) + 1).commit();
        }
        listener.onInappDataReturned(data);
    }

    /** Ends the activity's session; nothing is held for it. */
    public static void onStop() {
    }

    public static void getNewUsage(com.a.a.a.NewUsageListener listener) {
        reported = DeepShareHelper.prefs.getInt(OPENS, 0);
        listener.onNewUsage(0, reported);
    }

    public static void clearNewUsage(com.a.a.a.ClearUsageListener listener) {
        SharedPreferences prefs = DeepShareHelper.prefs;
        if (!prefs.edit().putInt(OPENS, prefs.getInt(OPENS, 0) - reported).commit()) {
            listener.onFailed("not saved");
            return;
        }
        reported = 0;
    }
}
