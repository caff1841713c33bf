// Stand-in for the Alibaba (Taobao) SDK used by this app: no real sign-in or trade.
package com.alibaba.sdk.android.session.model;

public class User {
    public String id;
    public String nick;
    public String avatarUrl;
}
