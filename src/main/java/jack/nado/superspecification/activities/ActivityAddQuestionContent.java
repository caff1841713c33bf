/*
 * Handles the second step of asking a question. It receives the title and modelId from the intent,
 * lets the user write the body, and POSTs all three with the user's id to the AddQuestion endpoint
 * through the shared ServiceApi queue. The reply's JSON code decides the outcome: 0 shows success
 * and closes, 1 shows failure and stays, and network errors show a retry message.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddQuestionContent extends Activity {

    private EditText ed_content;
    private TextView tv_submit;

    private String title;
    /**
     * Defaults to -1, which is sent as term_id "-1" when the intent has no modelId.
     */
    private long modelId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addquestioncontent);
        initViews();
        initDatas();
        initEvents();

    }

    public void initViews() {
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        ed_content = (EditText) findViewById(R.id.et_question_content);

    }

    public void initDatas() {
        Intent intent = getIntent();
        // title is null if the intent carries no "title" extra.
        title = intent.getStringExtra("title");
        modelId = intent.getLongExtra("modelId", -1);
    }

    public void initEvents() {
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no check on the body here, so an empty content is still sent.
                AddQuestion();

            }
        });

    }

    public void AddQuestion() {// 添加问题
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.api-host.example/index.php?g=Admin&m=app&a=AddQuestion",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        UtilDialog.closeDialogProcess();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // Codes other than 0 and 1 fall through with no toast, and a reply
                            // that is not JSON is only printed.
                            if (code == 0) {
                                Toast.makeText(ActivityAddQuestionContent.this, "发布成功！",
                                        Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (code == 1) {
                                Toast.makeText(ActivityAddQuestionContent.this, "发布失败！",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Closes the shared UtilDialog progress dialog before telling the user to check
                // the network.
                UtilDialog.closeDialogProcess();
                Toast.makeText(ActivityAddQuestionContent.this, "发布失败，请检测网络重试！",
                        Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // FragmentUser.user must be non-null when Volley builds the body, or getId throws.
                params.put("customer_id", "" + FragmentUser.user.getId());
                params.put("title", title);
                // Content is sent as typed, with no trimming. The map that
                // ServiceApi.getSigAndParam returns is what actually gets sent.
                params.put("content", "" + ed_content.getText().toString());
                params.put("term_id", "" + modelId);
                return ServiceApi.getSigAndParam(params);
            }
        };
        ServiceApi.queue.add(stringRequest);
    }
}
