// Stand-in for the Alibaba (Taobao) SDK used by this app: no real sign-in or trade.
package com.alibaba.sdk.android.session.model;

public class Session {
    private User user;

    public Session(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
