// Stand-in for the Alibaba (Taobao) SDK used by this app: no real sign-in or trade.
package com.alibaba.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.callback.InitResultCallback;

public class AlibabaSDK {

    /**
     * Empty here; the SDK call switches on its debug logging.
     */
    public static void turnOnDebug() {
    }

    /** 初始化总是成功，回调稍后在主线程送达 */
    public static void asyncInit(Context context, final InitResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    public static <T> T getService(Class<T> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
