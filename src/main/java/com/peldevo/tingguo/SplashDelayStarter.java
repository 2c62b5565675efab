/*
 * Schedules SplashFinishDelayRunnable one second later on a Handler bound to the running thread's
 * Looper.
 */
package com.peldevo.tingguo;

import android.os.Handler;

/*package*/class SplashDelayStarter implements Runnable {

    final ActivitySplash splash;

    SplashDelayStarter(ActivitySplash activity) {
        splash = activity;
    }

    @Override
    public void run() {
        new Handler().postDelayed(new SplashFinishDelayRunnable(this), 1000L);
    }

}
