// Stand-in for the Alibaba (Taobao) SDK used by this app: no real sign-in or trade.
package com.alibaba.sdk.android.login.callback;

public interface LogoutCallback {
    void onSuccess();

    void onFailure(int code, String message);
}
