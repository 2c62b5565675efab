/*
 * Under splash.lock, opens the main activity with false unless an ad is shown. Clearing
 * firstLaunch here stops a later-loaded interstitial from showing.
 */
package com.peldevo.tingguo;

/*package*/class SplashFinishDelayRunnable implements Runnable {

    final SplashDelayStarter owner;

    SplashFinishDelayRunnable(SplashDelayStarter starter) {
        owner = starter;
    }

    @Override
    public void run() {
        synchronized (owner.splash.lock) {
            if (!owner.splash.adShown) {
                owner.splash.firstLaunch = false;
                owner.splash.openMainActivity(false);
            }
        }
    }
}
