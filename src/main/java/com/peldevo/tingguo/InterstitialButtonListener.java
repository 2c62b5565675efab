/*
 * Click handler for the interstitial button. Whether anything shows is left to AdsManager's
 * network and config checks.
 */
package com.peldevo.tingguo;

import android.view.View;

class InterstitialButtonListener implements View.OnClickListener {
    final ActivityBase activity;

    InterstitialButtonListener(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Any click shows the interstitial through the shared AdsManager instance.
        AdsManager.getInstance().showInterstitial();
    }
}
