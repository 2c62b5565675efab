// Stand-in for the InMobi SDK: set-up calls; the stand-in has nothing to set up.
package com.inmobi.commons;

import android.app.Activity;

public class InMobi {
    public enum LOG_LEVEL {
        NONE, DEBUG
    }

    public static void initialize(Activity activity, String appId) {
    }

    public static void setLogLevel(LOG_LEVEL level) {
    }
}
