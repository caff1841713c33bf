/*
 * Registers a new account using a phone number, an SMS code, a password and a nickname. Tapping
 * the send-code label validates the phone, queues a code request and starts a 60-second countdown
 * that locks the label. Tapping register checks every field locally, then shows a progress dialog
 * and posts the fields. Both requests are signed POSTs whose parameters are read from the fields
 * when Volley sends them, and the integer code in the server's reply picks the toast shown. A
 * successful registration, like the back and login buttons, just finishes this screen.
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import jack.nado.superspecification.R;
import jack.nado.superspecification.service.ServiceApi;
import jack.nado.superspecification.utils.UtilDialog;
import jack.nado.superspecification.utils.UtilMethord;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegister extends Activity {

	private ImageView ivBack;
	private EditText etPhone;
	private TextView tvSendCode;
	private EditText etCode;
	private EditText etPwd;
	private TextView tvRegister;
	private TextView tvLogin;
	private EditText et_activity_register_nicename;

	/**
	 * Created once in initDatas and reused by every start call. It is cancelled in onDestroy so
	 * that its ticks stop updating the views of a closed screen.
	 */
	private CountDownTimer timer;// 获取验证码计时器

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		initViews();
		initDatas();
		initEvents();
	}

	@Override
	protected void onDestroy() {
		// initDatas assigns timer during onCreate, so it exists by the time onDestroy runs.
		timer.cancel();// 界面关闭时停止倒计时
		super.onDestroy();
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_activity_register_back);
		etPhone = (EditText) findViewById(R.id.et_activity_register_phone);
		tvSendCode = (TextView) findViewById(R.id.tv_activity_register_send_code);
		etCode = (EditText) findViewById(R.id.et_activity_register_code);
		etPwd = (EditText) findViewById(R.id.et_activity_register_pwd);
		tvRegister = (TextView) findViewById(R.id.tv_activity_register_ok);
		tvLogin = (TextView) findViewById(R.id.tv_activity_register_login);
		et_activity_register_nicename=(EditText) findViewById(R.id.et_activity_register_nicename);
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		// Ticks once a second for 60 seconds. The label shows the remaining milliseconds divided
		// by 1000 using integer division, so 59 999 ms left shows 59.
		timer = new CountDownTimer(60 * 1000, 1 * 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Locking the label on every tick means no second code request can start until
				// onFinish makes it clickable again.
				tvSendCode.setClickable(false);
				tvSendCode.setText(millisUntilFinished / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				tvSendCode.setClickable(true);
				tvSendCode.setText("获取验证码");
			}
		};
	}

	/**
	 * 初始化事件
	 */
	private void initEvents() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 点击获取验证码
		tvSendCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发出验证码短信
				if (0 >= etPhone.getText().length()) {
					Toast.makeText(ActivityRegister.this, "请输入手机号",
							Toast.LENGTH_SHORT).show();

				} else if (!UtilMethord.isMobile(etPhone.getText().toString()
						.trim())) {// 判断号码是否合法
					Toast.makeText(ActivityRegister.this, "手机号格式错误，请重新输入",
							Toast.LENGTH_SHORT).show();
					// An invalid number is cleared so the user retypes it, and neither the request
					// nor the countdown starts.
					etPhone.setText("");
				} else {
					// The countdown starts as soon as the request is queued, whatever the server
					// later answers.
					requestSendCode();
					// 启动计时器
					timer.start();
				}
			}
		});
		// 点击注册
		tvRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order and stop at the first failure: phone, code and password
				// present, password length, then nickname. A 5-character password is refused, 6
				// and 32 characters pass, and 33 is refused. The phone's format is not checked
				// again here.
				if (0 >= etPhone.getText().length()) {// 判断电话号码是否为空
					Toast.makeText(ActivityRegister.this, "请输入手机号",
							Toast.LENGTH_SHORT).show();
				} else if (0 >= etCode.getText().length()) {// 判断验证码是否为空
					Toast.makeText(ActivityRegister.this, "请输入验证码",
							Toast.LENGTH_SHORT).show();
				} else if (0 >= etPwd.getText().length()) {// 判断密码是否为空
					Toast.makeText(ActivityRegister.this, "请输入密码",
							Toast.LENGTH_SHORT).show();
				} else if (6 > etPwd.getText().length()) {// 密码小于6位
					Toast.makeText(ActivityRegister.this, "密码不能少于6位",
							Toast.LENGTH_SHORT).show();
				} else if (32 < etPwd.getText().length()) {// 密码大于32位
					Toast.makeText(ActivityRegister.this, "密码不能大于32位",
							Toast.LENGTH_SHORT).show();
				} else if (0 >= et_activity_register_nicename.getText().length()) {// 判断昵称是否为空
					Toast.makeText(ActivityRegister.this, "请输入昵称",
							Toast.LENGTH_SHORT).show();
				} else {
					// 注册
					UtilDialog.showDialogProcess(ActivityRegister.this);
					// Both callbacks of requestRegister close the dialog opened just above.
					requestRegister();
				}
			}
		});
		// 进入登录
		tvLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 注册
	 */
	private void requestRegister() {
		StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, "https://www.backend.example/index.php?g=Admin&m=app&a=Register", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {


				// The dialog is closed before parsing, so a reply that is not valid JSON still
				// clears it.
				UtilDialog.closeDialogProcess();

				try {

					JSONObject jsonObject=new JSONObject(response);
					int code=jsonObject.getInt("code");

					if (code==0){
						Toast.makeText(ActivityRegister.this, "注册成功！",
								Toast.LENGTH_SHORT).show();
						finish();

					} else if (code==1) {
						Toast.makeText(ActivityRegister.this, "注册失败！",
								Toast.LENGTH_SHORT).show();
					}else if (code==2){
						Toast.makeText(ActivityRegister.this, "注册失败！",
								Toast.LENGTH_SHORT).show();
					}else if (code==3){
						Toast.makeText(ActivityRegister.this, "验证码错误！",
								Toast.LENGTH_SHORT).show();
					}else if (code==4){
						Toast.makeText(ActivityRegister.this, "验证码过期！",
								Toast.LENGTH_SHORT).show();
					}else if (code==6){
						Toast.makeText(ActivityRegister.this, "该手机已经注册过了！",
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}



			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UtilDialog.closeDialogProcess();
				Toast.makeText(ActivityRegister.this, "注册失败，请重试！",
						Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> map = new HashMap<String, String>();
				// Values are read from the fields when Volley builds the body, not when register
				// was tapped, and the phone is sent untrimmed.
				map.put("phone", etPhone.getText().toString());
				map.put("code", etCode.getText().toString());
				map.put("password", etPwd.getText().toString());
				map.put("nicename", et_activity_register_nicename.getText().toString());

				return ServiceApi.getSigAndParam(map);
			}
		};
		ServiceApi.queue.add(request);
	}

	/**
	 * 请求发送验证码
	 */
	private void requestSendCode() {
		StringRequest requestSendCode = new StringRequest(com.android.volley.Request.Method.POST, "https://www.backend.example/index.php?g=Admin&m=app&a=VerificationCode", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {


				try {
					JSONObject jsonObject=new JSONObject(response);
					int code=jsonObject.getInt("code");

					// Codes 0 to 2 each show their own toast. A failure code does not stop the
					// countdown that is already running.
					if (code==0){
						Toast.makeText(ActivityRegister.this, "验证码发送成功！",
								Toast.LENGTH_SHORT).show();
					} else if (code==1) {
						Toast.makeText(ActivityRegister.this, "验证码发送失败，请重新发送！",
								Toast.LENGTH_SHORT).show();
					}else if (code==2){
						Toast.makeText(ActivityRegister.this, "该手机已经注册过！",
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}


			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure only shows a toast, and the label stays locked until the
				// countdown finishes.
				Toast.makeText(ActivityRegister.this, "验证码发送失败，请重新发送！",
						Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> map = new HashMap<String, String>();
				// Only the phone is sent, read from the field when the request goes out.
				map.put("phone", etPhone.getText().toString());

				return ServiceApi.getSigAndParam(map);
			}
		};
		ServiceApi.queue.add(requestSendCode);

	}
}
