/*
 * Serves drawn photos as the device's media store. photos writes n all-black PNG files, keeps them
 * in a static array and registers this provider under the MediaStore authority. After that, every
 * query returns one row per file holding its path, in drawing order, whatever its URI, selection
 * or sort order.
 */
package jack.nado.superspecification;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** 测试用的手机相册：代替媒体库，选图界面查询时得到这里画出的照片，先画的排在前面。 */
public class Gallery extends ContentProvider {
    /**
     * Shared by every instance of the provider; query throws a NullPointerException if it runs
     * before photos has been called.
     */
    private static File[] photos;

    /** 在 dir 里画 n 张 width×height 的照片，放进相册。 */
    static File[] photos(File dir, int n, int width, int height) throws IOException {
        dir.mkdirs();
        photos = new File[n];
        for (int i = 0; i < n; i++) {
            photos[i] = new File(dir, "photo" + i + ".png");
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", photos[i]);
        }
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        return photos;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
        // Each row carries exactly one value, so the caller's projection must name exactly one
        // column, or addRow rejects the row.
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i < photos.length; i++) {
            cursor.addRow(new Object[]{photos[i].getPath()});
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
