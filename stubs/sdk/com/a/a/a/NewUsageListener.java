// Stand-in for the DeepShare SDK's listener for the installs and opens of this install's share links; onFailed(String)
// gets a failure, onNewUsage(int, int) the counts.
package com.a.a.a;

public interface NewUsageListener {
    void onFailed(String error);

    void onNewUsage(int newInstall, int newOpen);
}
