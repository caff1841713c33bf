/*
 * Checks that the manifest's application class is used, and that ActivityMain builds four labelled
 * tabs after a restored login and lists the user's wanted model from Backend.store.
 */
package jack.nado.superspecification;

import android.content.Context;
import android.widget.TabWidget;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jack.nado.superspecification.activities.ActivityMain;
import jack.nado.superspecification.application.ApplicationCustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void startsFromManifestOnFourTabsAndFirstTabShowsBackendModels() throws Exception {
        restoreLogin("13800000001", "123456");
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof ApplicationCustomer);

        ActivityMain main = launch();
        TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        // The labels arrive in tab order, each followed by a newline, as texts() joins them.
        assertEquals("想购买\n已购买\n新发现\n我的\n", UiWait.texts(tabs));
        // 用户 1 在后端替身的种子数据里想购买「清风空气净化器」
        waitShows(main, "清风空气净化器");
    }
}
