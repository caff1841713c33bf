package jack.nado.superspecification.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 常用方法工具类
 */
public class UtilMethord {

    /**
     * 打开一个界面
     */
    public static void startActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    /**
     * 对象序列化后转成Base64字符串
     */
    public static String object2Base64Str(Object object) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(object);
            oos.close();
            return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Base64字符串还原成对象
     */
    public static Object base64Str2Object(String str) {
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
            Object object = ois.readObject();
            ois.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 是否为11位手机号
     */
    public static boolean isMobile(String phone) {
        return phone.matches("^1[3-9]\\d{9}$");
    }

    /**
     * json值转成字符串
     */
    public static String getJsonObject(Object object) {
        return String.valueOf(object);
    }
}
