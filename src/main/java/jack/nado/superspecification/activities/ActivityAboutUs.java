/*
 * Displays a fixed about screen and closes itself when the back image is tapped. It holds no data
 * and makes no requests.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import jack.nado.superspecification.R;

public class ActivityAboutUs extends Activity {

    private ImageView iv_activity_questiondetail_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityaboutus);
        iv_activity_questiondetail_back = (ImageView)findViewById(R.id.iv_activity_questiondetail_back);
        // finish() pops this activity, which returns the user to whichever screen started it.
        iv_activity_questiondetail_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

}
