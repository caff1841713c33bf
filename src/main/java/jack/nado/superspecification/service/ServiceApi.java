package jack.nado.superspecification.service;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络服务：请求队列、图片加载器及参数签名
 */
public class ServiceApi {
    public static RequestQueue queue;
    public static ImageLoader imageLoader;
    public static final String APP_KEY = "superspecification";

    /**
     * 去掉空值，加上时间戳和签名
     */
    public static Map<String, String> getSigAndParam(Map<String, String> map) {
        Map<String, String> result = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getValue() != null) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        result.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        List<String> keys = new ArrayList<String>(result.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key).append("=").append(result.get(key));
        }
        sb.append(APP_KEY);
        result.put("sig", md5(sb.toString()));
        return result;
    }

    private static String md5(String str) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
