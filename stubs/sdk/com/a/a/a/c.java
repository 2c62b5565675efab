// Stand-in for the DeepShare SDK's listener for the installs and opens of this install's share links; a(String)
// gets a failure.
package com.a.a.a;

public interface c {
    void a(String error);

    void a(int newInstall, int newOpen);
}
