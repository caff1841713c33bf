/*
 * Lets the signed-in user type feedback and send it to the server as a signed POST. Tapping send
 * with a non-empty box queues a Volley request on the shared ServiceApi queue. Volley then calls
 * getParams to build the body and passes the reply to the listener, which finishes the activity
 * only when the JSON code is 0. The back text simply closes the screen.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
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

public class ActivityAddFeedback extends Activity {
    private EditText et_content;
    private TextView tv_send, tv_back;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activityaddfeedback);
        initViews();
        initDatas();
        initEvents();
    }

    private void initViews() {
        tv_send = (TextView) findViewById(R.id.tv_comment_send);
        tv_back = (TextView) findViewById(R.id.tv_comment_back);
        et_content = (EditText) findViewById(R.id.et_activity_user_name_content);
    }

    private void initDatas() {

    }

    private void initEvents() {
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box is ignored silently, with no toast and no request.
                if (et_content.getText().length() > 0) {
                    AddFeedback();
                }
            }
        });
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void AddFeedback() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://www.api-host.example/index.php?g=Admin&m=app&a=AddFeedback",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        UtilLog.d("----->", "AddFeedback", response);
                        // The shared progress dialog in UtilDialog is closed on both the success
                        // path and the error path.
                        UtilDialog.closeDialogProcess();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // Only code 0 is handled. Any other code leaves the screen open with
                            // no message, and text that is not JSON is only printed as a stack
                            // trace.
                            if (code == 0) {
                                Toast.makeText(ActivityAddFeedback.this, "提交成功！", Toast.LENGTH_SHORT).show();
                                finish();
                                }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilLog.d("----->", "AddFeedback", "error");
                UtilDialog.closeDialogProcess();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the body, so FragmentUser.user must be set
                // by then. If it is null, getId throws.
                params.put("customer_id", "" + FragmentUser.user.getId());
                params.put("content", et_content.getText().toString());
                // The map returned by ServiceApi.getSigAndParam, not the raw map, becomes the form
                // body.
                return ServiceApi.getSigAndParam(params);
            }
        };
        ServiceApi.queue.add(stringRequest);
    }
}
