/*
 * Shows the activityalreadypushmanagement layout and binds no views, data or events.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.os.Bundle;

import jack.nado.superspecification.R;

public class ActivityAlreadyPushManagement extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityalreadypushmanagement);
    }
}
