// Stand-in for the DeepShare SDK's in-app data listener: onInappDataReturned(JSONObject) gets the parameters of the
// link that started the activity, onFailed(String) a failure.
package com.a.a.a;

import org.json.JSONObject;

public interface InappDataListener {
    void onFailed(String error);

    void onInappDataReturned(JSONObject data);
}
