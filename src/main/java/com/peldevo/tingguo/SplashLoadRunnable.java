package com.peldevo.tingguo;

/*package*/class SplashLoadRunnable implements Runnable {

    final ActivitySplash splash;
    private final boolean visible;

    SplashLoadRunnable(ActivitySplash activity, boolean flag) {
        splash = activity;
        visible = flag;
    }

    @Override
    public void run() {
        // Passes the flag given at construction to openMainActivity unchanged.
        splash.openMainActivity(visible);
    }

}
