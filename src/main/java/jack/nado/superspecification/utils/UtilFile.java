package jack.nado.superspecification.utils;

import android.os.Environment;

/**
 * 文件工具类
 */
public class UtilFile {

    /**
     * SD卡是否已挂载
     */
    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
