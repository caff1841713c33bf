/*
 * Shows a gold list built entirely in memory, with no network request. initDatas fills listGold
 * with ten default-constructed EntityGold objects and attaches the adapter. The adapter's convert
 * binds nothing, so every row shows adapter_my_gold exactly as inflated.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import jack.nado.superspecification.R;
import jack.nado.superspecification.entities.EntityGold;
import jack.nado.superspecification.utils.UtilCommonAdapter;
import jack.nado.superspecification.utils.UtilViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ActivityMyGold extends Activity {

    private ImageView ivBack;
    private ListView lvGold;

    private UtilCommonAdapter adapter = null;
    private List<EntityGold> listGold = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gole);

        initViews();
        initDatas();
        initEvents();
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_activity_my_gold_back);
        lvGold = (ListView) findViewById(R.id.lv_activity_my_gold);
    }

    private void initDatas() {
        // Each of the ten new objects produces one list row.
        for (int i = 0;i < 10;i ++) {
            EntityGold gold = new EntityGold();
            listGold.add(gold);
        }

        showListView();
    }

    private void initEvents() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showListView() {
        // On the first call this builds the adapter over listGold; on later calls it only
        // refreshes it.
        if (adapter == null) {
            adapter = new UtilCommonAdapter<EntityGold>(ActivityMyGold.this, listGold, R.layout.adapter_my_gold) {
                @Override
                public void convert(UtilViewHolder holder, final EntityGold gold) {

                }
            };

            lvGold.setAdapter(adapter);
        } else {
            adapter.onDataChange(listGold);
        }
    }
}
