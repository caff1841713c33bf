package jack.nado.superspecification.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 图片工具类：Volley图片内存缓存及本地图片压缩
 */
public class UtilBitmap implements ImageLoader.ImageCache {
    public static LruCache<String, Bitmap> cache;

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }

    /**
     * 按屏幕大小压缩读取本地图片
     */
    public static Bitmap getBitmapAfterScale(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int scale = 1;
        while (options.outWidth / scale > UtilDisplay.screenWidth
                || options.outHeight / scale > UtilDisplay.screenHeight) {
            scale *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(path, options);
    }
}
