/*
 * Starts the panel's spinning circle animation; PreDrawListener posts it with a 500 ms delay once
 * the layout has been measured.
 */
package com.peldevo.tingguo;

class CircleStartRunnable implements Runnable {
    final PreDrawListener preDrawListener;

    CircleStartRunnable(PreDrawListener preDrawListener) {
        this.preDrawListener = preDrawListener;
    }

    @Override
    public void run() {
        preDrawListener.panel.startCircleAnimation();
    }
}
