package jack.nado.superspecification.utils;

import android.content.Context;

/**
 * 屏幕尺寸工具类
 */
public class UtilDisplay {
    public static int screenWidth;
    public static int screenHeight;

    /**
     * dp转px
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
