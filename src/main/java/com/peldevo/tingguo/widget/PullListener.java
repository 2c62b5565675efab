/*
 * Callbacks for the start and the release of a pull.
 */
package com.peldevo.tingguo.widget;

public interface PullListener {
    void onPullStart();
    void onPullRelease();
}
