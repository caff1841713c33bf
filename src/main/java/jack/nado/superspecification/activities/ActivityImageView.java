/*
 * Full-screen pager over the image strings passed in the "images" extra, opening at the "index"
 * extra, where pages can be deleted. Each string becomes a scaled-bitmap ImageView; listImageUrl
 * and listImageView are kept in parallel so one index removes both a string and its view. finish()
 * is overridden so every exit, including finish(View), returns RESULT_OK with the remaining
 * strings.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jack.nado.superspecification.R;
import jack.nado.superspecification.adapters.AdapterPageImageView;
import jack.nado.superspecification.utils.UtilBitmap;

import java.util.ArrayList;
import java.util.List;

public class ActivityImageView extends Activity {
    private ViewPager viewPager;
    private AdapterPageImageView adapter;
    private List<ImageView> listImageView = new ArrayList<ImageView>();
    private TextView tvIndex;
    /**
     * Kept in step with the pager through onPageScrolled and used by deleteImage to pick what to
     * remove.
     */
    private int index;//当前页面ImageView的下标
    private ArrayList<String> listImageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageview);

        initViews();
        initDatas();
        initEvents();
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // Sends back the same list received from the intent, minus any deleted entries.
        intent.putStringArrayListExtra("images", listImageUrl);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    private void initViews() {
        tvIndex = (TextView) findViewById(R.id.tv_activity_imageview_index);
        viewPager = (ViewPager) findViewById(R.id.vp_activity_imageview);
    }

    private void initDatas() {
        Intent intent = getIntent();
        listImageUrl = intent.getStringArrayListExtra("images");
        index = intent.getIntExtra("index", 0);
        // Shown one-based: opening at index 0 with three images displays "1 / 3".
        tvIndex.setText(index + 1 + " / " + listImageUrl.size());
        for (int i = 0; i < listImageUrl.size(); i++) {
            listImageView.add(getImageView(listImageUrl.get(i)));
        }
        adapter = new AdapterPageImageView(listImageView);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(index);
    }

    private void initEvents() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires repeatedly while dragging with the leftmost visible page,
                // so index and the counter follow the swipe as it moves.
                index = position;
                tvIndex.setText(position + 1 + " / " + listImageUrl.size());
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler, and goes through the overridden finish so
     * the result is still set.
     */
    public void finish(View view) {
        finish();
    }

    public void deleteImage(View view) {
        if (listImageUrl.isEmpty()) {   //图片已全部删除
            return;
        }
        // Removing the same index from both lists keeps strings and views aligned.
        listImageUrl.remove(index);
        listImageView.remove(index);
        // Deleting the last page steps back: with three images at index 2, the lists shrink to
        // two, index becomes 1 and "2 / 2" is shown.
        if (index == listImageUrl.size()) {
            index--;
        }
        // A new adapter is set instead of notifying the old one, rebuilding the pager from the
        // shortened view list.
        adapter = new AdapterPageImageView(listImageView);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(index);
        tvIndex.setText(index + 1 + " / " + listImageUrl.size());
    }

    private ImageView getImageView(String imageUrl) {
        ImageView imageView = new ImageView(ActivityImageView.this);
        imageView.setImageBitmap(UtilBitmap.getBitmapAfterScale(imageUrl));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

}
