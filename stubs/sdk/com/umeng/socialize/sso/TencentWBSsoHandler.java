// Stand-in for the Umeng social SDK: Tencent (QQ) weibo single sign-on handler.
package com.umeng.socialize.sso;

import com.umeng.socialize.controller.UMSsoHandler;

public class TencentWBSsoHandler extends UMSsoHandler {
    public TencentWBSsoHandler() {
        super(0x5102);
    }
}
