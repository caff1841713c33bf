/*
 * Logs a user in with phone or username and password, then chains into an AlibabaSDK login to
 * attach that account's id. The login button checks both fields, shows a progress dialog and posts
 * signed credentials; on code 0 the response fills the static FragmentUser.user, sets
 * ActivityMain.isHaveNew, saves the credentials and a Base64 copy of the user through UtilSP, then
 * calls showLogin. showLogin's success stores the SDK user id on the user, saves it again and
 * finishes. SDK setup starts asynchronously in initViews, and onActivityResult closes this screen
 * when the easy-login screen returns RESULT_OK.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.CallbackContext;
import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.session.model.Session;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import jack.nado.superspecification.R;
import jack.nado.superspecification.entities.EntityUser;
import jack.nado.superspecification.fragments.FragmentUser;
import jack.nado.superspecification.service.ServiceApi;
import jack.nado.superspecification.utils.UtilDialog;
import jack.nado.superspecification.utils.UtilMethord;
import jack.nado.superspecification.utils.UtilSP;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends Activity {

    /**
     * Request code for ActivityLoginEasy, matched in onActivityResult.
     */
    private final static int TO_LOGIN_EASY = 1001;
    private ImageView ivBack;
    private TextView tvRegister, tvLogin, tvResetPwd, tvLoginEasy;
    private EditText etPhone, etPwd;
    /**
     * Static, so it keeps the last SDK user id across instances; null until showLogin succeeds.
     */
    public static String buyer_id = null;   //淘宝授权id
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        initViews();
        initEvents();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the SDK first, whatever its request code, before this
        // screen checks for its own code.
        CallbackContext.onActivityResult(requestCode, resultCode, data);

        if (requestCode == TO_LOGIN_EASY) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_activity_login_back);
        tvRegister = (TextView) findViewById(R.id.tv_activity_login_register);
        etPhone = (EditText) findViewById(R.id.et_activity_login_phone);
        etPwd = (EditText) findViewById(R.id.et_activity_login_pwd);
        tvLogin = (TextView) findViewById(R.id.tv_activity_login_ok);
        tvResetPwd = (TextView) findViewById(R.id.tv_activity_login_reset_pwd);
        tvLoginEasy = (TextView) findViewById(R.id.tv_activity_login_easy);


        AlibabaSDK.turnOnDebug();
        // Both init outcomes are ignored here; showLogin is reached only after a network round
        // trip.
        AlibabaSDK.asyncInit(ActivityLogin.this, new InitResultCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    private void initEvents() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilMethord.startActivity(ActivityLogin.this, ActivityRegister.class);
            }
        });
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; input of spaces passes and is sent.
                if (etPhone.getText().length() <= 0) {
                    Toast.makeText(ActivityLogin.this, "请输入手机/用户名！", Toast.LENGTH_SHORT).show();
                } else if (etPwd.getText().length() <= 0) {
                    Toast.makeText(ActivityLogin.this, "请输入密码！", Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog is closed in both the response and error listeners below.
                    UtilDialog.showDialogProcess(ActivityLogin.this);
                    requestLoginByPhoneAndPwd();
                }
            }
        });
        tvResetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilMethord.startActivity(ActivityLogin.this, ActivityResetPwd.class);
            }
        });
        tvLoginEasy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityLogin.this, ActivityLoginEasy.class);
                startActivityForResult(intent, TO_LOGIN_EASY);
            }
        });
    }

    private void requestLoginByPhoneAndPwd() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.superspec.example/index.php?g=Admin&m=app&a=Login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Closed before parsing, so it goes away for every code and for parse
                        // failures.
                        UtilDialog.closeDialogProcess();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // Credentials are saved only on code 0, from the fields as they
                                // are now.
                                UtilSP.put(getApplicationContext(), "phone", etPhone.getText().toString());
                                UtilSP.put(getApplicationContext(), "password", etPwd.getText().toString());

                                JSONObject jsonObjectUser = jsonObject.getJSONObject("data");
                                FragmentUser.user = new EntityUser();
                                FragmentUser.user.setId(jsonObjectUser.getLong("id"));
                                FragmentUser.user.setName(jsonObjectUser.getString("nicename"));
                                FragmentUser.user.setPhone(jsonObjectUser.getString("phone"));
                                // The password comes from the input field, not from the response.
                                FragmentUser.user.setPassword(etPwd.getText().toString());
                                FragmentUser.user.setRegisterDate(jsonObjectUser.getString("createtime"));
                                FragmentUser.user.setImageUrl(jsonObjectUser.getString("avatar"));
                                FragmentUser.user.setFriendtrend_num(jsonObjectUser.getInt("friendtrend_num"));
                                FragmentUser.user.setManual_num(jsonObjectUser.getInt("manual_num"));
                                FragmentUser.user.setComment_num(jsonObjectUser.getInt("comment_num"));
                                FragmentUser.user.setAnswer_num(jsonObjectUser.getInt("answer_num"));
                                // A non-empty recom_keywords sets ActivityMain.isHaveNew to true,
                                // an empty one to false.
                                FragmentUser.user.setRecom_keyword(jsonObjectUser.getString("recom_keywords"));
                                //获取是否有新推荐
                                if (!FragmentUser.user.getRecom_keyword().equals("")) {
                                    ActivityMain.isHaveNew = true;
                                } else {
                                    ActivityMain.isHaveNew = false;
                                }
                                // Saved before the SDK login, so the app account is stored even if
                                // that login fails; this copy has no buyer id until showLogin
                                // succeeds and saves again.
                                String userBase64 = UtilMethord.object2Base64Str(FragmentUser.user);
                                UtilSP.put(getApplicationContext(), "user", userBase64);
                                //执行淘宝登录
                                showLogin();
                            } else if (code == 1) {
                                // Codes other than 0, 1 and 2 produce no message.
                                Toast.makeText(ActivityLogin.this, "密码错误！", Toast.LENGTH_SHORT).show();
                            } else if (code == 2) {
                                Toast.makeText(ActivityLogin.this, "帐号不存在！", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Parse failures are only printed; with the dialog already closed the
                            // user sees no feedback.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        UtilDialog.closeDialogProcess();
                        Toast.makeText(ActivityLogin.this, "登录失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // getParams is read when the request is sent, taking the field values at that
                // moment.
                map.put("phone", etPhone.getText().toString());
                map.put("password", etPwd.getText().toString());
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }
    public void showLogin() {
        // The SDK's LoginService shows its own login screen and reports back through the callback.
        LoginService loginService = AlibabaSDK.getService(LoginService.class);
        //显式登陆
        loginService.showLogin(ActivityLogin.this, new LoginCallback() {
            @Override
            public void onSuccess(Session session) {
                //保存淘宝用户ID
                buyer_id = session.getUser().id;  //获取跟商家账号绑定的淘宝账号id
                // FragmentUser.user was set by requestLoginByPhoneAndPwd before this call, so it
                // is non-null here.
                FragmentUser.user.setbuyerid(buyer_id);
                //保存当前用户信息

                String userBase64 = UtilMethord.object2Base64Str(FragmentUser.user);
                UtilSP.put(getApplicationContext(), "user", userBase64);
                // This screen closes only after SDK success; on failure it stays open even though
                // the app login is already saved.
                finish();
            }
            @Override
            public void onFailure(int code, String message) {
                // Only a toast; the user may retry, which repeats the whole password login.
                Toast.makeText(ActivityLogin.this, "淘宝授权失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
