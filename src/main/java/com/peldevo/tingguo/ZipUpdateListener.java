/*
 * Callback that receives whether a zip import into jsonfiles succeeded.
 */
package com.peldevo.tingguo;

public interface ZipUpdateListener {
    void onUpdateResult(boolean isSuccess);
}
