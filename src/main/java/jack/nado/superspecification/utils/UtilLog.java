package jack.nado.superspecification.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class UtilLog {
    private static final String TAG = "superspecification";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String method, String msg) {
        Log.d(tag, method + ": " + msg);
    }
}
