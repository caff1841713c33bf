/*
 * Shows a bottom popup that lists model entries, lets the user pick one, and on confirm opens the
 * sellers screen for it. The constructor inflates the layout, binds the list through a
 * UtilCommonAdapter whose convert styles each row by its check flag, and wires the row, OK and
 * touch listeners; show() then displays the popup. Selection state lives in the caller's own list:
 * row clicks rewrite every entry's check flag, and the OK handler scans that same list for the
 * checked entry.
 */
package jack.nado.superspecification.views;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import jack.nado.superspecification.R;
import jack.nado.superspecification.activities.ActivitySellersOfGood;
import jack.nado.superspecification.entities.EntityModelNum;
import jack.nado.superspecification.utils.UtilCommonAdapter;
import jack.nado.superspecification.utils.UtilViewHolder;

import java.util.List;

public class WinSelectGoodModel {
    private PopupWindow popWin;
    private Context context;
    private View view;
    private TextView tvOk;
    private ListView listView;
    private UtilCommonAdapter adapter;
    private LayoutInflater inflater;


    //region 构造
    public WinSelectGoodModel(Context context, final List<EntityModelNum> listModelNum) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.view_select_good_model, null, false);
        listView = (ListView) view.findViewById(R.id.lv_view_select_good_model);
        adapter = new UtilCommonAdapter<EntityModelNum>(context, listModelNum, R.layout.adapter_select_good_model) {
            @Override
            public void convert(UtilViewHolder holder, EntityModelNum item) {
                holder.setText(R.id.tv_adapter_select_good_model, item.getName());
                // Checked rows get the orange background and orange text; all others get gray with
                // black text, so only the flag decides the look.
                if (item.isCheck()) {
                    holder.setBackground(R.id.tv_adapter_select_good_model, R.drawable.corners_0_bg_orange);
                    holder.setTextColor(R.id.tv_adapter_select_good_model, context.getResources().getColor(R.color.text_orange));
                } else {
                    holder.setBackground(R.id.tv_adapter_select_good_model, R.drawable.corners_0_bg_gray);
                    holder.setTextColor(R.id.tv_adapter_select_good_model, context.getResources().getColor(android.R.color.black));
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps a single selection: tapping position 2 in a four-item list leaves index 2
                // checked and indexes 0, 1 and 3 unchecked.
                for (int i = 0; i < listModelNum.size(); i++) {
                    if (i == position) {
                        listModelNum.get(i).setCheck(true);
                    } else {
                        listModelNum.get(i).setCheck(false);
                    }
                }
                // Rebinds the adapter so convert runs again and the new check flags show as
                // colours.
                adapter.onDataChange(listModelNum);
            }
        });
        tvOk = (TextView) view.findViewById(R.id.tv_view_select_good_model_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This blank entity is kept when no list entry is checked, so the isCheck test
                // below chooses between opening the sellers screen and showing the toast.
                EntityModelNum modelNum = new EntityModelNum();
                for (int i = 0; i < listModelNum.size(); i++) {
                    if (listModelNum.get(i).isCheck()) {
                        modelNum = listModelNum.get(i);
                        break;
                    }
                }
                if (modelNum.isCheck()) {
                    Intent intent = new Intent(context, ActivitySellersOfGood.class);
                    // putExtra needs EntityModelNum to be Serializable or Parcelable for this
                    // overload to compile.
                    intent.putExtra("modelNum", modelNum);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "请选择一个型号！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Full width, content height, and focusable, so the window takes input while shown.
        popWin = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWin.setAnimationStyle(R.style.win_in_from_bottom_style);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch that reaches the root content view dismisses the window; returning false
                // leaves the event unconsumed.
                if (popWin != null && popWin.isShowing()) {
                    popWin.dismiss();
                    popWin = null;
                }
                return false;
            }
        });
    }
    //endregion

    public void show(View parent) {
        // Anchors the popup to the bottom of the parent's window with no offset.
        popWin.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
