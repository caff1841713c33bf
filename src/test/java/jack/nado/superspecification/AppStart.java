/*
 * Boots the app the way a phone does from its launcher and prints what its first screen shows. The
 * backend is started, external storage is marked mounted and the application's onCreate runs
 * again. Then the manifest's launcher activity is built, given three seconds to settle, and all
 * text in its window is printed.
 */
package jack.nado.superspecification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import backend.Backend;

/** 应用的启动：起后端替身，按清单启动入口界面，打印首屏显示的文字。由 README 的启动命令运行。 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Backend.start();
        // 像挂着 SD 卡的手机：Robolectric 默认没有挂载，而它已经跑过应用的 onCreate
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RuntimeEnvironment.getApplication().onCreate();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the package manager's launch intent rather than being fixed, so
        // this follows whichever activity the manifest marks as the entry.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        UiWait.idle(3000);
        System.out.println(UiWait.texts(activity.getWindow().getDecorView()));
    }
}
