/*
 * Base for every UI test. Before each test the backend is restarted, static app state is cleared
 * and onCreate is rerun with storage mounted; after each test every queued request is cancelled
 * and the queue stopped. Subclasses drive screens through the static helpers. These build
 * activities with Robolectric, click views and drain the main looper after each click, and poll
 * with UiWait until text, toasts or pictures appear. Screens are chained with next, which consumes
 * the intent the previous screen started.
 */
package jack.nado.superspecification;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;

import com.android.volley.NetworkDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Backend;
import jack.nado.superspecification.activities.ActivityMain;
import jack.nado.superspecification.entities.EntityUser;
import jack.nado.superspecification.fragments.FragmentAlreadyBuy;
import jack.nado.superspecification.fragments.FragmentNewFind;
import jack.nado.superspecification.fragments.FragmentUser;
import jack.nado.superspecification.fragments.FragmentWantBuy;
import jack.nado.superspecification.service.ServiceApi;
import jack.nado.superspecification.utils.UtilMethord;
import jack.nado.superspecification.utils.UtilSP;

import static org.robolectric.Shadows.shadowOf;

/** 各个用例的共同准备：干净的后端替身、未登录的应用，以及在界面上点按、等待的办法。 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void resetApp() {
        // The backend comes first so any request sent from onCreate, such as the saved-login check
        // restoreLogin depends on, finds it running.
        Backend.start();
        // Robolectric 在同一个沙箱里复用类，应用的静态状态要手动复原
        FragmentUser.user = null;
        FragmentWantBuy.listModel.clear();
        FragmentAlreadyBuy.listModel.clear();
        FragmentNewFind.listModel.clear();
        ActivityMain.isHaveNew = false;
        // 像挂着 SD 卡的手机：Robolectric 默认没有挂载，而它在用例之前已经跑过应用的 onCreate
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // onCreate runs only after the statics above are cleared, so whatever it sets up for this
        // test is not wiped afterwards.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** 上一个用例还在路上的请求不能把应答送进下一个用例 */
    @After
    public void cancelRequests() {
        // The match-everything filter drops every pending request, and stop halts the queue's
        // dispatcher threads so none of them delivers a late answer.
        ServiceApi.queue.cancelAll(request -> true);
        ServiceApi.queue.stop();
    }

    /** 像保存过登录的手机那样启动应用：应用读出保存的用户并向后端重新验证。 */
    protected static void restoreLogin(String phone, String password) throws InterruptedException {
        EntityUser saved = new EntityUser();
        saved.setPhone(phone);
        saved.setPassword(password);
        Application app = RuntimeEnvironment.getApplication();
        // The user is stored in shared preferences under the key "user" as a Base64 string, and
        // onCreate then runs again so the app reads it as at a fresh start.
        UtilSP.put(app, "user", UtilMethord.object2Base64Str(saved));
        app.onCreate();
        // Only phone and password were saved, so the name can only come from the backend's answer;
        // a non-null name shows re-validation finished, not just that the saved user was read.
        UiWait.until(() -> FragmentUser.user != null && FragmentUser.user.getName() != null);
    }

    /** 像手机那样按清单的入口启动应用，停在四个标签的主界面。 */
    protected static ActivityMain launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class is fixed while the intent comes from the manifest's launcher entry;
        // setup takes the screen to resumed and visible.
        return Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
    }

    /** 点按主界面的第 index 个标签（0 想购买、1 已购买、2 新发现、3 我的）。 */
    protected static void tab(ActivityMain main, int index) {
        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(index).performClick();
        // Idling runs the work the tab click posted, so the new tab's views exist when this
        // returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** 点击一个界面打开的下一个界面，按它收到的 Intent 启动它。 */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each call moves to the next
        // started screen; null means nothing was started and is printed as null in the failure.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("应当打开 " + expected.getSimpleName() + "，实际是 " + intent);
        }
        return open(expected, intent);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static String shown(Activity activity) {
        return UiWait.texts(activity.getWindow().getDecorView());
    }

    protected static void waitShows(final Activity activity, final String text) throws InterruptedException {
        UiWait.until(() -> shown(activity).contains(text));
    }

    protected static void waitToast(final String text) throws InterruptedException {
        // Only the latest toast counts and it must match exactly, so an earlier toast with this
        // text no longer matches once another has been shown.
        UiWait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static View view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * The https proxy port in force before networkDown; networkUp before any networkDown would
     * pass null to setProperty, which throws.
     */
    private static String tunnelPort;

    /** 断网：应用的 https 请求连不上 */
    protected static void networkDown() {
        tunnelPort = System.getProperty("https.proxyPort");
        // Only the https port is changed, so https connections go to port 1 instead of the working
        // port, while plain http is left as it was.
        System.setProperty("https.proxyPort", "1");
    }

    protected static void networkUp() {
        System.setProperty("https.proxyPort", tunnelPort);
    }

    /**
     * 列表滚动时复用行：等显示第 from 项的行把图片 imageId 显示出来，再拿这一行显示第 to 项，
     * 返回这一行上 imageId 显示的图片（没有为 null）；之后这一行又显示回第 from 项。
     */
    protected static Bitmap reusedRowPicture(ListView list, int from, int to, int imageId) throws InterruptedException {
        // ListView children are only the visible rows, so the child index is the adapter position
        // minus the first visible one; with item 0 at the top and from 1, this is child 1.
        View row = list.getChildAt(from - list.getFirstVisiblePosition());
        UiWait.until(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // 图片加载器攒 100 毫秒再显示
            return picture(row.findViewById(imageId)) != null;
        });
        // Passing row as convertView makes the adapter rebind that same view, as scrolling does;
        // the bitmap is read before the next line rebinds it again.
        Bitmap shown = picture(list.getAdapter().getView(to, row, list).findViewById(imageId));
        // Binding back to from leaves the list showing what it showed before, so later lookups
        // still find item from in this row.
        list.getAdapter().getView(from, row, list);
        return shown;
    }

    /** 一个 ImageView 显示的图片，没有为 null */
    protected static Bitmap picture(View image) {
        Drawable drawable = ((ImageView) image).getDrawable();
        // A missing drawable or any drawable that is not a BitmapDrawable, such as a placeholder,
        // counts as no picture.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** 进程里 Volley 的网络线程数：每个请求队列 4 个 */
    protected static long networkDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }
}
