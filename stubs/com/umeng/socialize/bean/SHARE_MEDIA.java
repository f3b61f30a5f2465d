// Stand-in for Umeng share's SHARE_MEDIA (the platforms the app lists in its share panel).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
