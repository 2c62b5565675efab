// Stand-in for the DeepShare SDK's listener for the acknowledgement of reported installs and opens; a(String) gets a
// failure.
package com.a.a.a;

public interface a_2 {
    void a(String error);
}
