/*
 * Lets the user report a manual by picking one of three radio options and submitting it to the
 * AddReport endpoint. The caller passes a "reportfrom" extra that decides which detail screen's
 * static specification is the subject: "1" means ActivityWantBuySpecificationDetail, any other
 * value ActivityAlreadyBuySpecificationDetail. Submit turns the checked button into selectIndex 1
 * to 3, shows a progress dialog and sends the request, and getParams then reads selectIndex and
 * the chosen specification. On code 0 that same specification is marked with isReport 1 so the
 * detail screen reflects the report, and this screen closes.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWantBuyReport extends Activity {

    private ImageView ivBack;
    private TextView tvCancel, tvSubmit;
    private RadioGroup radioGroup;
    private RadioButton rb1, rb2, rb3;

    /**
     * 0 until submit; set to 1, 2 or 3 just before the request is queued, so getParams, which runs
     * when the queue sends it, puts the matching option_type in the body.
     */
    private int selectIndex = 0;

    /**
     * Read once in initDatas and compared with equals in both getParams and the success handler,
     * so the caller must supply the extra; without it this field stays null.
     */
    private String reportfrom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_want_buy_report);
        initViews();
        initDatas();
        initEvents();
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_activity_want_buy_report_back);
        tvCancel = (TextView) findViewById(R.id.tv_activity_want_buy_report_cancel);
        radioGroup = (RadioGroup) findViewById(R.id.rg_activity_want_buy_report);
        rb1 = (RadioButton) findViewById(R.id.rb_activity_want_buy_report_1);
        rb2 = (RadioButton) findViewById(R.id.rb_activity_want_buy_report_2);
        rb3 = (RadioButton) findViewById(R.id.rb_activity_want_buy_report_3);
        tvSubmit = (TextView) findViewById(R.id.tv_activity_want_buy_report_submit);
    }

    private void initDatas() {
        // Tells which caller started this screen; "1" selects the want-buy detail, any other value
        // the already-bought detail.
        reportfrom = getIntent().getStringExtra("reportfrom");
    }

    private void initEvents() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are tested in order 1, 2, 3 and the first checked one wins; with
                // none checked a toast asks for a choice and neither the dialog nor the request is
                // started.
                if (rb1.isChecked()) {
                    selectIndex = 1;
                    // The dialog opened here is closed first thing in both response listeners, so
                    // every reply, success, failure or unparsable, dismisses it.
                    UtilDialog.showDialogProcess(ActivityWantBuyReport.this);
                    reprot();
                } else if (rb2.isChecked()) {
                    selectIndex = 2;
                    UtilDialog.showDialogProcess(ActivityWantBuyReport.this);
                    reprot();
                } else if (rb3.isChecked()) {
                    selectIndex = 3;
                    UtilDialog.showDialogProcess(ActivityWantBuyReport.this);
                    reprot();
                } else {
                    Toast.makeText(ActivityWantBuyReport.this, "请选择一项内容！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void reprot() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.manual-service.example/index.php?g=Admin&m=app&a=AddReport", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UtilLog.d("----->", "说明书举报：", response);
                UtilDialog.closeDialogProcess();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // Uses the same reportfrom test as getParams, so the specification marked
                        // here is the one whose id was sent.
                        if (reportfrom.equals("1")) {
                            ActivityWantBuySpecificationDetail.specification.setIsReport(1);
                        } else {
                            ActivityAlreadyBuySpecificationDetail.specification.setIsReport(1);
                        }
                        Toast.makeText(ActivityWantBuyReport.this, "举报成功！", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(ActivityWantBuyReport.this, "举报失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the dialog is closed; the screen stays open with the
                // selection intact.
                UtilLog.d("----->", "说明书举报：", "");
                UtilDialog.closeDialogProcess();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // type is fixed at 1; option_type carries the chosen reason, so for example the
                // second radio button sends "2".
                map.put("type", "1");
                map.put("customer_id", "" + FragmentUser.user.getId());
                if (reportfrom.equals("1")) {
                    map.put("manual_id", "" + ActivityWantBuySpecificationDetail.specification.getId());
                } else {
                    map.put("manual_id", "" + ActivityAlreadyBuySpecificationDetail.specification.getId());
                }
                map.put("option_type", "" + selectIndex);
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(stringRequest);
    }
}
