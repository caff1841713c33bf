/*
 * Shows the rules layout as a static screen and closes it when the back icon is tapped; it loads
 * no data.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import jack.nado.superspecification.R;

/**
 * 等级规则页面
 */
public class ActivityRule extends Activity {

    private ImageView ivBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityrule);
        ivBack = (ImageView) findViewById(R.id.iv_activity_questiondetail_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
