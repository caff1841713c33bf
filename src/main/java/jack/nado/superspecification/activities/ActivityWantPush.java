/*
 * Shows a screen with two image buttons: one opens the push management screen and the other closes
 * this one. initDatas loads nothing, so the screen keeps no state of its own.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import jack.nado.superspecification.R;

public class ActivityWantPush extends Activity {
    private ImageView iv_manage;
    private ImageView iv_exit;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitywantpush);
        initViews();
        initDatas();
        initEvents();
    }


    private void initViews(){

        iv_manage = (ImageView) findViewById(R.id.iv_manage);
        iv_exit = (ImageView) findViewById(R.id.iv_exit);
    }

    private void initDatas(){
    }


    private void initEvents(){
        iv_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The management screen is started on top of this one, so closing it returns here.
                Intent intent = new Intent(ActivityWantPush.this,ActivityWantPushManagement.class);
                startActivity(intent);
            }
        });
        iv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
