/*
 * Pager adapter whose pages are the supplied views themselves. instantiateItem adds the view at
 * that position to the container and returns the same view as the page key. isViewFromObject then
 * matches by identity, and destroyItem removes the view again. The list is held by reference, so
 * the page count follows its current size.
 */
package jack.nado.superspecification.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager的适配器，页面为给定的View
 */
public class AdapterPageView extends PagerAdapter {
    private List<? extends View> listView;

    public AdapterPageView(List<? extends View> listView) {
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return listView.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(listView.get(position));
        return listView.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view is required because a view can have only one parent; without it,
        // adding the view back later would fail.
        container.removeView((View) object);
    }
}
