/*
 * Shows a form for sending a complaint about a specification. The user picks the tvZan or the
 * tvUnzan toggle, may pick one of two sub-tabs under tvUnzan and types text, and tvSend posts it
 * all with Volley. The click handlers share two ints: commentType (0 none, 1 tvZan, 2 tvUnzan) and
 * complainType (0 or a sub-tab). The handlers only change those ints and the view colours, and
 * nothing is sent until AddComplain runs. The request reads those fields, the intent's
 * specificationId and the text when Volley builds its body, and the JSON code in the reply decides
 * which toast appears.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import jack.nado.superspecification.R;
import jack.nado.superspecification.fragments.FragmentUser;
import jack.nado.superspecification.service.ServiceApi;
import jack.nado.superspecification.utils.UtilDialog;
import jack.nado.superspecification.utils.UtilLog;
import jack.nado.superspecification.views.TextViewDrawableCenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySpecifacationComplain extends Activity{
    private TextView tvBack, tvSend;
    private TextViewDrawableCenter tvZan, tvUnzan;
    private TextView tvNrts, tvBtyj;
    private EditText etComment;
    /**
     * Which toggle is selected: 1 for tvZan, 2 for tvUnzan, 0 for neither. It starts at 1 and is
     * sent as the type parameter.
     */
    private int commentType = 1;
    /**
     * 0 means no sub-choice. The tvNrts and tvBtyj handlers set it, and selecting tvZan sets it
     * back to 0.
     */
    private int complainType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before initEvents, because the listeners are registered on the fields
        // it fills. findViewById only finds the views after this layout is set.
        setContentView(R.layout.specifacationcomplain);
        initViews();
        initDatas();
        initEvents();
    }

    private void initViews(){
        tvBack = (TextView) findViewById(R.id.tv_comment_back);
        tvSend = (TextView) findViewById(R.id.tv_comment_send);
        tvNrts = (TextView) findViewById(R.id.tv_layout_comment_unzan_tab_1);
        tvBtyj = (TextView) findViewById(R.id.tv_layout_comment_unzan_tab_2);
        tvZan = (TextViewDrawableCenter) findViewById(R.id.tv_activity_want_buy_specification_detail_zan_count);
        tvUnzan = (TextViewDrawableCenter) findViewById(R.id.tv_activity_want_buy_specification_detail_unzan_count);
        etComment = (EditText) findViewById(R.id.et_activity_user_name_content);
    }

    private void initDatas(){}

    private void initEvents(){
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddComplain();
            }
        });
        tvZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When tvZan is not selected, a tap selects it, greys tvUnzan and clears the
                // sub-tabs. When tvZan is already selected, a tap sets commentType to 0 and greys
                // only tvZan, since tvUnzan is already grey in state 1. For example, from 2 a tap
                // gives 1 with complainType reset to 0, and from 1 a tap gives 0.
                if (commentType != 1) {
                    commentType = 1;
                    Drawable drawable1 = getResources().getDrawable(R.drawable.zan_orange);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its minimum size first. Without setBounds the icon would have zero size
                    // and would not show.
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    tvZan.setCompoundDrawables(drawable1, null, null, null);
                    tvZan.setTextColor(getResources().getColor(R.color.text_orange));

                    Drawable drawable2 = getResources().getDrawable(R.drawable.unzan);
                    drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                    tvUnzan.setCompoundDrawables(drawable2, null, null, null);
                    tvUnzan.setTextColor(getResources().getColor(R.color.text_gray_1));

                    // The sub-tabs are greyed out and their choice is dropped.
                    tvNrts.setTextColor(getResources().getColor(R.color.text_gray_1));
                    tvBtyj.setTextColor(getResources().getColor(R.color.text_gray_1));
                    tvNrts.setBackgroundResource(R.drawable.corners_0_bg_gray);
                    tvBtyj.setBackgroundResource(R.drawable.corners_0_bg_gray);
                    complainType = 0;
                } else {
                    commentType = 0;
                    Drawable drawable1 = getResources().getDrawable(R.drawable.zan);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    tvZan.setCompoundDrawables(drawable1, null, null, null);
                    tvZan.setTextColor(getResources().getColor(R.color.text_gray_1));
                }
            }
        });

        tvUnzan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting tvUnzan greys tvZan but leaves the sub-tabs and complainType
                // untouched, so the user still has to tap tvNrts or tvBtyj. Deselecting it sets
                // commentType to 0 and also keeps complainType. For example, from state 2 with
                // complainType 1, a second tap leads to type 0 being sent with option_type 1.
                if (commentType != 2) {
                    commentType = 2;
                    Drawable drawable1 = getResources().getDrawable(R.drawable.unzan_orange);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    tvUnzan.setCompoundDrawables(drawable1, null, null, null);
                    tvUnzan.setTextColor(getResources().getColor(R.color.text_orange));

                    Drawable drawable2 = getResources().getDrawable(R.drawable.zan);
                    drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                    tvZan.setCompoundDrawables(drawable2, null, null, null);
                    tvZan.setTextColor(getResources().getColor(R.color.text_gray_1));
                } else {
                    commentType = 0;
                    Drawable drawable1 = getResources().getDrawable(R.drawable.unzan);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    tvUnzan.setCompoundDrawables(drawable1, null, null, null);
                    tvUnzan.setTextColor(getResources().getColor(R.color.text_gray_1));
                }
            }
        });

        tvNrts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sub-tabs react only while tvUnzan is selected (commentType 2), and any other tap
                // is ignored. tvNrts maps to complainType 1 and tvBtyj to 2. Each tap paints the
                // chosen tab orange and the other grey, so only one looks chosen.
                if (commentType == 2){
                    tvNrts.setTextColor(getResources().getColor(R.color.text_orange));
                    tvBtyj.setTextColor(getResources().getColor(R.color.text_gray_1));
                    tvNrts.setBackgroundResource(R.drawable.corners_0_bg_orange);
                    tvBtyj.setBackgroundResource(R.drawable.corners_0_bg_gray);
                    complainType = 1;
                }
            }
        });

        tvBtyj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler does the same as the tvNrts one, but chooses complainType 2.
                if (commentType == 2){
                    tvBtyj.setTextColor(getResources().getColor(R.color.text_orange));
                    tvNrts.setTextColor(getResources().getColor(R.color.text_gray_1));
                    tvBtyj.setBackgroundResource(R.drawable.corners_0_bg_orange);
                    tvNrts.setBackgroundResource(R.drawable.corners_0_bg_gray);
                    complainType = 2;
                }
            }
        });
    }

    /**
     * Builds and queues the POST straight away. Unlike the comment screen, it does not check
     * commentType or the text first. Volley delivers both callbacks on the main thread.
     */
    private void AddComplain(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.app-backend.example/index.php?g=Admin&m=app&a=AddComplain", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UtilLog.d("----->", "AddReport", response);
                // The process dialog is closed before parsing, so it goes away even when the body
                // is not JSON or has no code.
                UtilDialog.closeDialogProcess();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");

                    // Only a code of 0 counts as success. The screen stays open either way, so the
                    // user can send again.
                    if (code == 0) {
                        Toast.makeText(ActivitySpecifacationComplain.this, "提交成功！", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(ActivitySpecifacationComplain.this, "提交失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that has no int code, ends here with only a
                    // stack trace and no toast.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilLog.d("----->", "AddComment", "error");
                // Network and HTTP failures are logged and close the dialog, but show no toast.
                UtilDialog.closeDialogProcess();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parms = new HashMap<>();
                Intent intent = getIntent();

                // A missing specificationId extra gives the default -1, which is sent as "-1". The
                // "" + prefix turns each number into its decimal text.
                parms.put("manual_id", "" + intent.getLongExtra("specificationId", -1));
                parms.put("type", "" + commentType);
                parms.put("customer_id", "" + FragmentUser.user.getId());
                parms.put("content", etComment.getText().toString());
                // option_type is always sent, 0 included. For example, after tvZan is chosen the
                // body holds type 1 with option_type 0.
                parms.put("option_type", "" + complainType);
                // The map goes through ServiceApi.getSigAndParam, and its result is what gets
                // posted.
                return ServiceApi.getSigAndParam(parms);
            }
        };
        ServiceApi.queue.add(stringRequest);
    }
}
