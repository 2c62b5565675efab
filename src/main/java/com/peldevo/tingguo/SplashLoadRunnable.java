/*
 * Opens the main activity with the welcomeBack flag fixed at construction, without taking the lock
 * or checking adShown.
 */
package com.peldevo.tingguo;

/*package*/class SplashLoadRunnable implements Runnable {

    final ActivitySplash splash;
    private final boolean welcomeBack;

    SplashLoadRunnable(ActivitySplash activity, boolean welcomeBack) {
        splash = activity;
        this.welcomeBack = welcomeBack;
    }

    @Override
    public void run() {
        splash.openMainActivity(welcomeBack);
    }

}
