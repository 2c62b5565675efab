// Stand-in for the Umeng social SDK: the platforms the app signs in to and posts to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, TENCENT, WEIXIN_CIRCLE
}
