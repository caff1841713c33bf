/*
 * Lets a user sign in with a phone number and a verification code that the server sends on
 * request. The send-code button checks the number, starts a 60-second countdown that locks the
 * button, and posts a code request. The login button posts the phone and code; on success it fills
 * the shared static FragmentUser.user, stores the phone in preferences, returns RESULT_OK and
 * finishes. Both requests read the EditText fields inside getParams, so they send whatever the
 * fields hold when Volley builds the body. Both are signed by ServiceApi.getSigAndParam and go
 * through the shared ServiceApi.queue.
 */
package jack.nado.superspecification.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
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

/**
 * 手机验证码登录
 */
public class ActivityLoginEasy extends Activity {
    private ImageView ivBack;
    private EditText etPhone;
    private EditText etCode;
    private TextView tvSendCode;
    private TextView tvLogin;
    /**
     * Created once in initDatas during onCreate, so it is non-null by the time the send button or
     * onDestroy uses it.
     */
    private CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_easy);

        // Order matters: initViews binds the views and initDatas creates the timer before
        // initEvents installs listeners that use both.
        initViews();
        initDatas();
        initEvents();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks, so onTick and onFinish do not touch tvSendCode after the
        // screen is gone.
        timer.cancel();     //界面关闭时停止倒计时
        super.onDestroy();
    }

    private void initViews() {
        this.ivBack = (ImageView) findViewById(R.id.iv_activity_login_easy_back);
        this.etPhone = (EditText) findViewById(R.id.et_activity_login_easy_phone);
        this.etCode = (EditText) findViewById(R.id.et_activity_login_easy_code);
        this.tvSendCode = (TextView) findViewById(R.id.tv_activity_login_easy_send_code);
        this.tvLogin = (TextView) findViewById(R.id.tv_activity_login_easy_ok);
    }

    private void initDatas() {
        // Runs for 60000 ms and ticks every 1000 ms. The button stays unclickable and shows the
        // remaining whole seconds; for example, 42300 ms left shows 42秒 because integer division
        // drops the fraction.
        this.timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvSendCode.setClickable(false);
                tvSendCode.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                // After the full minute the button is clickable again and gets back its original
                // label.
                tvSendCode.setClickable(true);
                tvSendCode.setText("获取验证码");
            }
        };
    }

    private void initEvents() {
        this.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field only gets a prompt. A non-empty number is trimmed and passed to
                // UtilMethord.isMobile, and a rejected number is cleared so the user types it
                // again.
                if (etPhone.getText().length() <= 0) {
                    Toast.makeText(ActivityLoginEasy.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (!UtilMethord.isMobile(etPhone.getText().toString().trim())) {
                    Toast.makeText(ActivityLoginEasy.this, "手机号格式错误，请重新输入", Toast.LENGTH_SHORT).show();
                    etPhone.setText("");
                } else {
                    // The countdown starts before the request is sent and is not stopped by either
                    // callback, so the button stays locked for the full minute even if the send
                    // fails.
                    timer.start();
                    requestSendCodeOfLogin();
                }
            }
        });

        this.tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login only checks that both fields are non-empty; the phone is not passed
                // through isMobile here.
                if (etPhone.getText().length() <= 0) {
                    Toast.makeText(ActivityLoginEasy.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (etCode.getText().length() <= 0) {
                    Toast.makeText(ActivityLoginEasy.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    // The progress dialog opened here is closed by both the success and the error
                    // callback of requestLoginByPhone.
                    UtilDialog.showDialogProcess(ActivityLoginEasy.this);
                    requestLoginByPhone();
                }
            }
        });
    }

    private void requestLoginByPhone() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.service.example/index.php?g=Admin&m=app&a=QuickLogin",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        UtilDialog.closeDialogProcess();
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            // Codes 0 and 6 both count as success and both need a data object.
                            // Codes 3 and 4 get their own messages, and any other code gets the
                            // generic failure text.
                            if (code == 0 || code == 6) {
                                JSONObject jsonObjectUser = jsonObject.getJSONObject("data");
                                // The stored phone is the raw field text. The phone returned by
                                // the server goes into the user entity instead.
                                UtilSP.put(ActivityLoginEasy.this.getApplicationContext(), "phone", etPhone.getText().toString());
                                // A new EntityUser replaces the static FragmentUser.user before it
                                // is filled. If a key is missing, getLong, getString or getInt
                                // throws JSONException, the user is left partly filled and the
                                // activity stays open.
                                FragmentUser.user = new EntityUser();
                                FragmentUser.user.setId(jsonObjectUser.getLong("id"));
                                FragmentUser.user.setName(jsonObjectUser.getString("nicename"));
                                FragmentUser.user.setPhone(jsonObjectUser.getString("phone"));
                                FragmentUser.user.setRegisterDate(jsonObjectUser.getString("createtime"));
                                FragmentUser.user.setImageUrl(jsonObjectUser.getString("avatar"));
                                FragmentUser.user.setFriendtrend_num(jsonObjectUser.getInt("friendtrend_num"));
                                FragmentUser.user.setManual_num(jsonObjectUser.getInt("manual_num"));
                                FragmentUser.user.setComment_num(jsonObjectUser.getInt("comment_num"));
                                FragmentUser.user.setAnswer_num(jsonObjectUser.getInt("answer_num"));
                                // The caller gets RESULT_OK with no intent data, so it has to read
                                // the signed-in user from FragmentUser.user.
                                ActivityLoginEasy.this.setResult(RESULT_OK, null);
                                finish();
                            } else if (code == 3) {
                                Toast.makeText(ActivityLoginEasy.this, "验证码错误！", Toast.LENGTH_SHORT).show();
                            } else if (code == 4) {
                                Toast.makeText(ActivityLoginEasy.this, "验证码过期！", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ActivityLoginEasy.this, "登录失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A malformed body is only logged. The dialog was already closed
                            // above, so the screen stays usable but shows no message.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UtilDialog.closeDialogProcess();
                Toast.makeText(ActivityLoginEasy.this, "登录失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("phone", etPhone.getText().toString());
                map.put("code", etCode.getText().toString());
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    private void requestSendCodeOfLogin() {
        StringRequest requestSendCode = new StringRequest(Request.Method.POST, "https://www.service.example/index.php?g=Admin&m=app&a=VerificationCode2",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonForSendCode = new JSONObject(s);
                            int codeOfSendCode = jsonForSendCode.getInt("code");
                            // Only codes 0 and 1 produce a message; any other code is ignored
                            // without feedback.
                            if (codeOfSendCode == 0) {
                                Toast.makeText(ActivityLoginEasy.this, "验证码发送成功！", Toast.LENGTH_SHORT).show();
                            } else if (codeOfSendCode == 1) {
                                Toast.makeText(ActivityLoginEasy.this, "验证码发送失败，请重新发送！", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ActivityLoginEasy.this, "验证码发送失败，请重新发送！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Sends the untrimmed field text, although the validity check used the trimmed
                // value.
                map.put("phone", etPhone.getText().toString());
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(requestSendCode);
    }
}
