/*
 * Shows an address detail screen: initViews finds the back icon and the edit label, then
 * initEvents makes the back icon close the screen and the edit label open ActivityEditAddress.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jack.nado.superspecification.R;

public class ActivityAddressDetail extends Activity {
    private ImageView ivBack;
    private TextView tvEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_detail);

        initViews();
        initDatas();
        initEvents();
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_activity_address_detail_back);
        tvEdit = (TextView) findViewById(R.id.tv_activity_address_detail_edit);
    }

    private void initDatas() {

    }

    private void initEvents() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the editor with no extras and leaves this screen on the back stack, so
                // returning from the editor lands back here.
                Intent intent = new Intent(ActivityAddressDetail.this, ActivityEditAddress.class);
                startActivity(intent);
            }
        });
    }
}
