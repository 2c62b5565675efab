/*
 * Runnable that, when run, asks the shared AdsManager to load interstitial ads.
 */
package com.peldevo.tingguo;

class AdsLoadRunnable implements Runnable {
    final ActivityBase activity;

    AdsLoadRunnable(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        AdsManager.getInstance().loadInterstitialAds();
    }
}
