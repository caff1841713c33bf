/*
 * Lets the user send a forward of one specification, with an optional comment, to the server. The
 * layout is inflated in onCreate, then the views are bound and the click listeners attached, so
 * the views exist before any listener uses them. Pressing send calls ForwardManual, which queues a
 * signed POST on the shared ServiceApi queue. The reply is handled on the main thread with a
 * toast. The id of the specification comes from the launching Intent, and the id of the sender
 * comes from the logged-in user held in FragmentUser.user.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.Intent;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySpecificationForward extends Activity {

    private TextView tvBack;
    //提交按钮-提交转发内容
    private TextView tvSend;
    private EditText etComment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityspecificationforward);

        initViews();
        initDatas();
        initEvents();
    }

    /**
     * 初始化-页面上的控件
     */
    private void initViews() {
        tvBack = (TextView) findViewById(R.id.tv_comment_back);
        tvSend = (TextView) findViewById(R.id.tv_comment_send);
        etComment = (EditText) findViewById(R.id.et_activity_user_name_content);
    }

    /**
     * 初始化-页面上的数据
     */
    private void initDatas() {

    }

    /**
     * 初始化-绑定需要的点击事件
     */
    private void initEvents(){
        //返回按钮点击事件
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //提交按钮点击事件-转发说明书
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardManual();
            }
        });
    }

    /**
     * 转发说明书
     */
    private void ForwardManual(){

        // The request is only built here and then queued; the response and error listeners run
        // later, after this method has returned.
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://www.docs-app.example/index.php?g=Admin&m=app&a=ForwardManual", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UtilLog.d("----->", "ForwardManual", response);
                UtilDialog.closeDialogProcess();

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");

                    // Any code other than 0 gets the failure toast. The screen stays open in both
                    // cases, so the user can press send again.
                    if (code == 0) {

                        Toast.makeText(ActivitySpecificationForward.this, "提交成功！", Toast.LENGTH_SHORT).show();

                    }else {

                        Toast.makeText(ActivitySpecificationForward.this, "提交失败！", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A reply that is not JSON, or has no integer "code", lands here and shows no
                    // toast at all.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                UtilLog.d("----->", "AddComment", "error");
                UtilDialog.closeDialogProcess();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley calls getParams when it builds the request body, so the comment text is
                // read at that moment and not when send was pressed.
                Map<String, String> map = new HashMap<>();

                Intent intent = getIntent();

                // If the launcher gave no "specificationId" extra, the server receives the string
                // "-1".
                map.put("manual_id", "" + intent.getLongExtra("specificationId", -1));
                map.put("customer_id", "" + FragmentUser.user.getId());
                map.put("content", etComment.getText().toString());
                map.put("is_dongtai","1");
                // The plain parameters are handed to ServiceApi.getSigAndParam, and the map it
                // returns is what gets posted.
                return ServiceApi.getSigAndParam(map);
            }
        };

        // 执行请求
        ServiceApi.queue.add(request);
    }

}
