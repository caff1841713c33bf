/*
 * Runs Robolectric's paused main looper in a loop so that Volley replies posted from network
 * threads reach the UI, polls conditions against that, and flattens visible text into
 * newline-joined strings that tests search with contains.
 */
package jack.nado.superspecification;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

/** 等待 Volley 的应答送到主线程，并读出界面上显示的文字。 */
public final class UiWait {

    public interface Condition {
        boolean met();
    }

    /** 反复处理主线程消息，直到条件成立；超过 10 秒则失败。 */
    public static void until(Condition condition) throws InterruptedException {
        // The deadline is 10 seconds. The condition is checked after every drain, so a condition
        // that is already true returns after a single pass.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("界面在 10 秒内没有显示预期的内容");
            }
            // The 20 ms pause gives network threads time to post their replies before the next
            // drain.
            Thread.sleep(20);
        }
    }

    /** 处理主线程消息一段时间，让进行中的请求都得到应答。 */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last drain delivers anything posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 一个界面上所有可见文字，按界面顺序，一行一个。 */
    public static String texts(View view) {
        StringBuilder builder = new StringBuilder();
        collect(view, builder);
        return builder.toString();
    }

    private static void collect(View view, StringBuilder builder) {
        // A view that is not VISIBLE is skipped along with its whole subtree, so hidden rows and
        // panels never reach the text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped, so the output never has blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            builder.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), builder);
            }
        }
    }
}
