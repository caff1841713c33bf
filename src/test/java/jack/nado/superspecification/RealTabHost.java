/*
 * Empty shadows for TabHost and TabSpec, registered in robolectric.properties, so Robolectric runs
 * the platform TabHost code and ActivityMain's tabs really fill and switch.
 */
package jack.nado.superspecification;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric 自带的 TabHost 影子不把标签放进 TabWidget，也不切换标签。
 * 这两个空影子替换它，让 ActivityMain 的 FragmentTabHost 按真实的 TabHost 运行（在 robolectric.properties 里登记）。
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
