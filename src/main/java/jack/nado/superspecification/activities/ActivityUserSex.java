/*
 * Lets the user pick one of two sex options and save it: tapping tv0 or tv1 highlights that choice
 * and records "0" or "1" in the sex field, and OK posts that value to the UpdateUsersex endpoint
 * through ServiceApi's shared Volley queue. The sex field is the state shared by the click
 * handlers, the request parameters and the success handler. On code 0 the value is parsed to an
 * integer and written into FragmentUser.user before the screen closes, so other screens reading
 * that object see the change.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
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
import jack.nado.superspecification.utils.UtilDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityUserSex extends Activity {

    private ImageView ivBack;
    private TextView tvOK,tv0,tv1;

    /**
     * Empty until an option is tapped, which lets OK refuse a save with nothing chosen; the only
     * values ever stored are "0" and "1", so Integer.valueOf on success cannot fail.
     */
    private String sex = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_sex);
        initViews();
        initDatas();
        initEvents();
    }

    private void initViews() {
        // Looks up the back and OK views by the same ids the nickname screen uses, so
        // activity_user_sex must define views with those ids for the listeners to attach.
        ivBack = (ImageView) findViewById(R.id.iv_activity_user_name_back);
        tvOK = (TextView) findViewById(R.id.tv_activity_user_name_ok);
        tv0 = (TextView) findViewById(R.id.tv_activity_user_sex_0);
        tv1 = (TextView) findViewById(R.id.tv_activity_user_sex_1);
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
        tv0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen option turns orange (255,139,0) and the other grey (200,200,200), so
                // after any tap exactly one option is highlighted and it matches the value in sex.
                tv0.setTextColor(Color.rgb(255,139,0));
                tv1.setTextColor(Color.rgb(200,200,200));
                sex = "0";
            }
        });
        tv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv1.setTextColor(Color.rgb(255,139,0));
                tv0.setTextColor(Color.rgb(200,200,200));
                sex = "1";
            }
        });
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares with equals because sex is a String; the empty initial value means no
                // option was tapped yet.
                if(sex.equals("")){
                    Toast.makeText(ActivityUserSex.this, "请选择性别！", Toast.LENGTH_SHORT).show();
                }else {
                    UpdateUsersex();
                }
            }
        });
    }

    private void UpdateUsersex(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.manual-service.example/index.php?g=Admin&m=app&a=UpdateUsersex", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                UtilDialog.closeDialogProcess();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // The stored string is parsed for setSex, for example "1" becomes the
                        // Integer 1.
                        FragmentUser.user.setSex(Integer.valueOf(sex));
                        Toast.makeText(ActivityUserSex.this, "修改成功！", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (code == 1) {
                        Toast.makeText(ActivityUserSex.this, "修改失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilDialog.closeDialogProcess();
                Toast.makeText(ActivityUserSex.this, "修改失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("customer_id", "" + FragmentUser.user.getId());
                // Sends the same string that the success path later parses into the cached user.
                map.put("sex", sex);
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(stringRequest);
    }
}
