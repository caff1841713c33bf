package jack.nado.superspecification.utils;

/**
 * 全局常量
 */
public class UtilStatic {
    public static String applicationDir;      //应用私有目录
    public static String applicationSDDir;    //应用SD卡目录
}
