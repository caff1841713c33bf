// Stand-in for the Alibaba (Taobao) SDK used by this app: no real sign-in or trade.
package com.alibaba.sdk.android.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.login.callback.LogoutCallback;
import com.alibaba.sdk.android.session.model.Session;
import com.alibaba.sdk.android.session.model.User;

public class LoginService {

    /** 登录总是成功，得到同一个替身淘宝账号 */
    public void showLogin(Activity activity, final LoginCallback callback) {
        // No login page opens and the activity is ignored, unlike the SDK.
        final User user = new User();
        user.id = "2088000000000001";
        user.nick = "淘宝测试用户";
        user.avatarUrl = "http://img.taobao.example/avatar.png";
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new Session(user)));
    }

    public void logout(Activity activity, final LogoutCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }
}
