// Stand-in for the Umeng social SDK: a platform's single sign-on handler. The stand-in service signs in
// without starting the platform's app, so no activity result ever comes back for it.
package com.umeng.socialize.controller;

import android.content.Intent;

public abstract class UMSsoHandler {
    public final int requestCode;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
