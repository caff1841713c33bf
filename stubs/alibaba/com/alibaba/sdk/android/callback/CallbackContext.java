// Stand-in for the Alibaba (Taobao) SDK used by this app: no real sign-in or trade.
package com.alibaba.sdk.android.callback;

import android.content.Intent;

public class CallbackContext {

    /** 替身没有自己的界面，无事可做 */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
