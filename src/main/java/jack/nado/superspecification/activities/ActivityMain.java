/*
 * Hosts the app's four main sections in a FragmentTabHost, one tab per index of the parallel
 * arrays fragments, tabTexts and tabImages. The selected tab is tinted with tab_bg and the others
 * are white. onResume shows a red dot on the third tab while the static isHaveNew flag is set.
 * Going back sends the whole task to the background instead of closing this activity.
 */
package jack.nado.superspecification.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import jack.nado.superspecification.R;
import jack.nado.superspecification.fragments.FragmentAlreadyBuy;
import jack.nado.superspecification.fragments.FragmentNewFind;
import jack.nado.superspecification.fragments.FragmentUser;
import jack.nado.superspecification.fragments.FragmentWantBuy;

public class ActivityMain extends FragmentActivity {
    //是否有新消息的标志
    public static boolean isHaveNew = false;
    public static int sp_type = 0;
    public static int term_id = 0;
    private FragmentTabHost mTabHost;
    private LayoutInflater layoutInflater;
    /**
     * Index i of these three arrays describes one tab: its fragment class, its tag and label, and
     * its icon. The arrays must keep the same length and order.
     */
    private Class fragments[] = {FragmentWantBuy.class, FragmentAlreadyBuy.class, FragmentNewFind.class, FragmentUser.class};
    private String tabTexts[] = {"想购买", "已购买", "新发现", "我的"};
    private int tabImages[] = {R.drawable.tab_want_buy, R.drawable.tab_already_buy, R.drawable.tab_new_find, R.drawable.tab_user};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mTabHost != null) {
            // Index 2 is the third tab, built from FragmentNewFind. The dot is refreshed on every
            // resume, so a flag changed elsewhere shows up when the user returns.
            View view = mTabHost.getTabWidget().getChildAt(2);
            if (view != null) {
                //如果收到消息，则显示红点，否则隐藏红点
                if (ActivityMain.isHaveNew) {
                    view.findViewById(R.id.iv_view_tab_item_tag).setVisibility(View.VISIBLE);
                } else if (!ActivityMain.isHaveNew) {
                    view.findViewById(R.id.iv_view_tab_item_tag).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void finish() {
        // Overridden without calling super, so a back press or any finish() call moves the task to
        // the background and this activity stays alive.
        moveTaskToBack(true);
    }

    private void initViews() {
        this.mTabHost = (FragmentTabHost) findViewById(R.id.ft_activity_main_tab_host);
        this.layoutInflater = LayoutInflater.from(this);
        this.mTabHost.setup(this, getSupportFragmentManager(), R.id.fl_activity_main_content);

        for (int i = 0; i < fragments.length; i++) {
            // The label text is also the tab tag that onTabChanged receives.
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tabTexts[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, fragments[i], null);

            // Tab 0 is the current tab after setup, so it starts with the selected tint.
            if (i == 0) {
                mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.color.tab_bg);
            } else {
                mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(android.R.color.white);
            }
        }

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Every tab is reset to white and then only the current one is tinted, so exactly
                // one tab is highlighted.
                for (int i = 0; i < fragments.length; i++) {
                    mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(android.R.color.white);
                }
                mTabHost.getCurrentTabView().setBackgroundResource(R.color.tab_bg);
            }
        });

    }

    private View getTabItemView(int index) {
        // Inflated with a null parent, so the root layout parameters in view_tab_item are ignored
        // and the tab widget sizes the view.
        View view = layoutInflater.inflate(R.layout.view_tab_item, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.iv_view_tab_item);
        imageView.setImageResource(tabImages[index]);

        TextView textView = (TextView) view.findViewById(R.id.tv_view_tab_item);
        textView.setText(tabTexts[index]);

        return view;
    }
}
