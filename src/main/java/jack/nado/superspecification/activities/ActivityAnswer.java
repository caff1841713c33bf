/*
 * Lets the user write an answer to a question and post it. The question id arrives in the
 * "question_id" extra. The submit button calls AddAnswer, which posts the question id, the current
 * user's id and the typed text through the shared Volley queue, then shows a toast with the
 * result. The screen stays open after a successful post; only the back icon closes it.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAnswer extends Activity {
    private ImageView iv_back;
    private TextView tv_submit;
    private EditText et_answer;
    /**
     * Kept as the raw extra. If the extra is missing it is null, and null + "" makes the request
     * send the text "null".
     */
    private String question_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.answer);
        initViews();
        initDatas();
        initEvents();
    }

    private void initViews() {
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        et_answer = (EditText) findViewById(R.id.et_answer);
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    private void initDatas() {
        question_id = getIntent().getStringExtra("question_id");
    }

    private void initEvents() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap sends its own request; the button stays enabled while one is in
                // flight.
                AddAnswer();
            }
        });
    }

    private void AddAnswer() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.app-service.example/index.php?g=Admin&m=app&a=AddAnswer", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    // Code 0 shows success and code 1 shows failure; any other code shows nothing.
                    if (code == 0) {
                        Toast.makeText(ActivityAnswer.this, "发布成功！", Toast.LENGTH_SHORT).show();
                    } else if (code == 1) {
                        Toast.makeText(ActivityAnswer.this, "发布失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ActivityAnswer.this, "发布失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("question_id",question_id+"");
                map.put("customer_id", FragmentUser.user.getId() + "");
                map.put("content", et_answer.getText() + "");

                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }
}
