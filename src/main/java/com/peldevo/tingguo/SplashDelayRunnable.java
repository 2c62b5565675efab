/*
 * Adds 10 to the guohe delta, or 50 once after welcomeShownFlag was set, clearing the flag so the
 * next run adds 10 again.
 */
package com.peldevo.tingguo;

/*package*/class SplashDelayRunnable implements Runnable {

    final ActivityBase activity;

    SplashDelayRunnable(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int delta = 10;
        if (ActivityBase.welcomeShownFlag) {
            delta = 50;
            ActivityBase.welcomeShownFlag = false;
        }
        GuoheManager.getInstance().addGuoheDelta(delta, true);
    }
}
