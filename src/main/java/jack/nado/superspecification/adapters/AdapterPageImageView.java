/*
 * Pager adapter over a fixed list of ImageViews, taking all page handling from AdapterPageView
 * unchanged.
 */
package jack.nado.superspecification.adapters;

import android.widget.ImageView;

import java.util.List;

/**
 * 图片预览ViewPager的适配器
 */
public class AdapterPageImageView extends AdapterPageView {

    public AdapterPageImageView(List<ImageView> listImageView) {
        super(listImageView);
    }
}
