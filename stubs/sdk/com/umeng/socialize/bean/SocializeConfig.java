// Stand-in for the Umeng social SDK: the service's settings (SSO handlers by request code, toast switch).
package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.controller.UMSsoHandler;

public class SocializeConfig {
    private final SparseArray<UMSsoHandler> ssoHandlers = new SparseArray<UMSsoHandler>();
    boolean showToast = true;

    public void setSsoHandler(UMSsoHandler handler) {
        ssoHandlers.put(handler.requestCode, handler);
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return ssoHandlers.get(requestCode);
    }

    public void closeToast() {
        showToast = false;
    }
}
