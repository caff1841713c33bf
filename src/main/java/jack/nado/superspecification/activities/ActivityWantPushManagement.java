/*
 * Shows a push settings screen with a close button and an on/off image that flips on each tap. The
 * on/off choice lives only in the ifpush field, which starts at true. It is neither loaded nor
 * saved here, so it resets whenever the screen is created again.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jack.nado.superspecification.R;

public class ActivityWantPushManagement extends Activity {
    private ImageView iv_close;
    private TextView tv_zf_num;
    private ImageView iv_if_push;
    /**
     * Each tap flips this flag. Turning it false shows the close drawable, and turning it true
     * shows the open drawable.
     */
    private boolean ifpush = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitywantpushmanagement);
        initViews();
        initDatas();
        initEvents();
    }

    private void initViews(){

        iv_close = (ImageView) findViewById(R.id.iv_close);
        tv_zf_num = (TextView) findViewById(R.id.tv_zf_num);
        iv_if_push = (ImageView) findViewById(R.id.iv_if_push);
    }

    private void initDatas(){

    }

    private void initEvents(){
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tapping the count text does nothing.
        tv_zf_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        iv_if_push.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ifpush){
                    iv_if_push.setImageResource(R.drawable.close);
                    ifpush = false;
                }else{
                    iv_if_push.setImageResource(R.drawable.open);
                    ifpush = true;
                }
            }
        });
    }
}
