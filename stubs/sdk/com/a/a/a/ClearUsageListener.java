// Stand-in for the DeepShare SDK's listener for the acknowledgement of reported installs and opens; onFailed(String)
// gets a failure.
package com.a.a.a;

public interface ClearUsageListener {
    void onFailed(String error);
}
