// Stand-in for the DeepShare SDK's in-app data listener: a(JSONObject) gets the parameters of the link that started
// the activity, a(String) a failure.
package com.a.a.a;

import org.json.JSONObject;

public interface b_2 {
    void a(String error);

    void a(JSONObject data);
}
