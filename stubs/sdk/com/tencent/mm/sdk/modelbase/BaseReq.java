// Stand-in for the WeChat SDK: a request an app sends to WeChat.
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
    public String transaction;
}
