// Stand-in for the DeepShare SDK's share id: this install's own id, made on first use and kept in SharedPreferences.
// com.a.a.DeepShare opens the preferences when the first activity starts.
package com.share.deeplink;

import android.content.SharedPreferences;

import java.util.UUID;

public class DeepShareHelper {
    public static SharedPreferences prefs;

    public static String getShareId() {
        String id = prefs.getString("share_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("share_id", id).commit();
        }
        return id;
    }
}
