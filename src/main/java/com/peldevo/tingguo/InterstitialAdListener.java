/*
 * Drives the splash screen from interstitial ad events, sharing splash.lock, adShown and
 * firstLaunch with the splash finish runnables.
 */
package com.peldevo.tingguo;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/*package*/class InterstitialAdListener extends AdListener {

    final ActivitySplash splash;
    private final InterstitialAd interstitialAd;

    InterstitialAdListener(ActivitySplash activity, InterstitialAd interstitial) {
        splash = activity;
        interstitialAd = interstitial;
    }

    @Override
    public void onAdLoaded() {
        // Under the lock, the ad shows only if no finish runnable has already cleared firstLaunch.
        // Setting adShown then stops SplashFinishRunnable and SplashFinishDelayRunnable from
        // opening the main activity.
        synchronized (splash.lock) {
            if (splash.firstLaunch) {
                interstitialAd.show();
                splash.adShown = true;
            }
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onAdClosed() {
        splash.openMainActivity(true);
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdLeftApplication() {
        // welcomeShownFlag makes the next SplashDelayRunnable run add 50 instead of 10.
        splash.configLoaded = true;
        ActivityBase.welcomeShownFlag = true;
        Log.d("Splash Clicked", "onLeaveApplication");
    }

}
