/*
 * Runs once per process start and fills static fields that other classes read: screen size in
 * UtilDisplay, the Volley request queue and image loader in ServiceApi, a bitmap cache in
 * UtilBitmap, and directory paths in UtilStatic. It also restores a saved user from shared
 * preferences into FragmentUser.user and re-posts that user's phone and password to the login
 * endpoint. A response with code 0 overwrites the user's profile fields and writes the re-encoded
 * user back to preferences. The queue must exist before initLogin adds its request, so the
 * initialisation order in onCreate has to be kept.
 */
package jack.nado.superspecification.application;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import jack.nado.superspecification.entities.EntityUser;
import jack.nado.superspecification.fragments.FragmentUser;
import jack.nado.superspecification.service.ServiceApi;
import jack.nado.superspecification.utils.UtilBitmap;
import jack.nado.superspecification.utils.UtilDialog;
import jack.nado.superspecification.utils.UtilDisplay;
import jack.nado.superspecification.utils.UtilFile;
import jack.nado.superspecification.utils.UtilMethord;
import jack.nado.superspecification.utils.UtilSP;
import jack.nado.superspecification.utils.UtilStatic;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义Application类
 */
public class ApplicationCustomer extends Application {
    @Override
    public void onCreate() {
        // initRequestQueue must stay ahead of initLogin, because initLogin ends by adding a
        // request to ServiceApi.queue.
        super.onCreate();
        //初始化屏幕大小
        getScreenSize();
        //初始化网络请求队列
        initRequestQueue();
        //检查本地保存的登录信息
        initLogin();
        //初始化应用文件目录
        initApplicationDir();
    }

    /**
     * 获取及保存屏幕高宽
     */
    private void getScreenSize() {
        // Read once at startup, so the values match the orientation the device has at that moment.
        UtilDisplay.screenWidth = getResources().getDisplayMetrics().widthPixels;
        UtilDisplay.screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获取一个队列请求
     */
    private void initRequestQueue() {
        // One queue serves both the login request below and the image loader built at the end of
        // this method.
        ServiceApi.queue = Volley.newRequestQueue(getApplicationContext());              //新建请求队列

        // maxMemory returns bytes as a long; for a 256 MB heap this is 268435456, giving a cache
        // of 33554432 bytes (32 MB).
        int maxMemory = (int) Runtime.getRuntime().maxMemory();                         //可用内存大小
        // Capacity is counted in bytes because sizeOf returns each bitmap's byte count, so least
        // recently used bitmaps are evicted once their total passes one eighth of the heap.
        UtilBitmap.cache = new LruCache<String,Bitmap>(maxMemory / 8){                 //取八分之一作图片缓存
            @Override
            protected int sizeOf(String key, Bitmap value) {                            //按字节计算缓存大小

                return value.getByteCount();                                           //返回目标图片的大小
            }
        };

        // Needs the queue created above; a new UtilBitmap instance is handed to the loader as its
        // image cache.
        ServiceApi.imageLoader = new ImageLoader(ServiceApi.queue,new UtilBitmap());     //新建图片加载器
    }

    /**
     * 创建应用所需的文件目录
     */
    private void initApplicationDir() {
        // The private data directory is created only when it is absent.
        File dir = new File("/data/data/com.nado.superspecification");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The stored path ends with a slash so callers can append file names directly.
        UtilStatic.applicationDir = "/data/data/com.nado.superspecification/";

        // applicationSDDir is assigned only when a card is mounted; otherwise this method leaves
        // it untouched.
        if (UtilFile.isSDCardMounted()) {
            File sdDir = new File(Environment.getExternalStorageDirectory().toString() + "/superspecification");
            if (!sdDir.exists()) {
                sdDir.mkdirs();
            }
            UtilStatic.applicationSDDir = Environment.getExternalStorageDirectory().toString() + "/superspecification/";
        }
    }

    /**
     * 初始化登录信息
     */
    private void initLogin() {
        // The empty-string default means no saved user; any other value is treated as a
        // Base64-serialised EntityUser.
        String userBase64 = (String) UtilSP.get(getApplicationContext(), "user", "");
        if (!"".equals(userBase64)) {
            // The cached user is published at once, so it is available before the server answers;
            // the request then refreshes it in place.
            FragmentUser.user = (EntityUser) UtilMethord.base64Str2Object(userBase64);
            requestLoginByPhoneAndPwd(FragmentUser.user);
        }
    }

    /**
     * 向服务器请求验证信息
     */
    private void requestLoginByPhoneAndPwd(final EntityUser user) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.app-server.example/index.php?g=Admin&m=app&a=Login", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Called for every successful response, whatever its code.
                UtilDialog.closeDialogProcess();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    // Only code 0 changes anything; other codes, JSON errors and network errors
                    // (the error listener is empty) leave the cached user as loaded.
                    if (code == 0) {
                        JSONObject jsonObjectUser = jsonObject.getJSONObject("data");
                        // Writes go to FragmentUser.user rather than the user parameter; the two
                        // are the same object when the call comes from initLogin.
                        FragmentUser.user.setId(jsonObjectUser.getLong("id"));              //从网络得到id
                        FragmentUser.user.setName(jsonObjectUser.getString("nicename"));    //得到昵称
                        FragmentUser.user.setPhone(jsonObjectUser.getString("phone"));      //得到手机号
                        FragmentUser.user.setRegisterDate(jsonObjectUser.getString("createtime"));  //注册日期
                        FragmentUser.user.setImageUrl(jsonObjectUser.getString("avatar"));  //得到头像
                        // The password is never overwritten here, so the re-encoded copy keeps the
                        // one from the cached user.
                        UtilSP.put(getApplicationContext(), "user", UtilMethord.object2Base64Str(FragmentUser.user));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the POST body, so phone and password are read
                // from the captured user at send time.
                Map<String, String> map = new HashMap<String, String>();
                map.put("phone", user.getPhone());
                map.put("password", user.getPassword());
                // The map returned by getSigAndParam is what Volley sends as the form body.
                return ServiceApi.getSigAndParam(map);              //得到签名后的参数
            }
        };
        // Sending is asynchronous, so onCreate finishes before any response arrives.
        ServiceApi.queue.add(request);      //加入请求队列，发出请求
    }
}
