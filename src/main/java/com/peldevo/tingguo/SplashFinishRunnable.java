/*
 * Same locked check as the delayed version: if no ad is shown, firstLaunch is cleared and the main
 * activity opens with false.
 */
package com.peldevo.tingguo;

/*package*/class SplashFinishRunnable implements Runnable {

    final ActivitySplash splash;

    SplashFinishRunnable(ActivitySplash activity) {
        splash = activity;
    }

    @Override
    public void run() {
        synchronized (splash.lock) {
            if (!splash.adShown) {
                splash.firstLaunch = false;
                splash.openMainActivity(false);
            }
        }
    }
}
