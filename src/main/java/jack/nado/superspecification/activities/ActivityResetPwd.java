/*
 * Drives a password-reset screen that makes two server round trips. Tapping the send-code text
 * checks the phone number, starts a 60-second countdown that locks that text, and posts the phone
 * to request a verification code. Tapping reset checks the phone, the code and the password
 * length, then posts all three. Both requests are Volley StringRequests whose parameters are
 * signed by ServiceApi.getSigAndParam and added to the shared ServiceApi.queue. The timer is built
 * in initDatas before initEvents wires the click that starts it, and onDestroy cancels it.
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
import jack.nado.superspecification.service.ServiceApi;
import jack.nado.superspecification.utils.UtilDialog;
import jack.nado.superspecification.utils.UtilMethord;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityResetPwd extends Activity
{
	private ImageView ivBack;
	private EditText etPhone;
	private TextView tvSendCode;
	private EditText etCode;
	private EditText etPwd;
	private TextView tvReset;
	
	/**
	 * Created once in initDatas; onDestroy calls cancel on it without a null check, which relies
	 * on onCreate always running initDatas first.
	 */
	private CountDownTimer timer;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		
		initViews();
		initDatas();
		initEvents();
	}

	@Override
	protected void onDestroy()
	{
		// Without this, later ticks or onFinish could still update tvSendCode after the screen has
		// gone.
		timer.cancel();		// 界面关闭时停止倒计时
		super.onDestroy();
	}

	private void initViews()
	{
		this.ivBack = (ImageView) findViewById(R.id.iv_activity_reset_pwd_back);
		this.etPhone = (EditText) findViewById(R.id.et_activity_reset_pwd_phone);
		this.tvSendCode = (TextView) findViewById(R.id.tv_activity_reset_pwd_send_code);
		this.etCode = (EditText) findViewById(R.id.et_activity_reset_pwd_code);
		this.etPwd = (EditText) findViewById(R.id.et_activity_reset_pwd_pwd);
		this.tvReset = (TextView) findViewById(R.id.tv_activity_reset_pwd_ok);
	}

	private void initDatas()
	{
		// Runs for 60000 ms and ticks every 1000 ms. The label shows the whole seconds left
		// because of integer division, so 59999 ms left becomes 59999 / 1000 = "59秒".
		timer = new CountDownTimer(60000, 1000)
		{
			
			@Override
			public void onTick(long millisUntilFinished)
			{
				// Clickability is cleared again on every tick and only restored in onFinish, so
				// taps during the countdown cannot trigger another send.
				tvSendCode.setClickable(false);
				tvSendCode.setText(millisUntilFinished / 1000 + "秒");
			}
			
			@Override
			public void onFinish()
			{
				tvSendCode.setClickable(true);
				tvSendCode.setText("获取验证码");
			}
		};
	}

	private void initEvents()
	{
		ivBack.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		tvSendCode.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// An empty field only shows a prompt. A non-empty value that fails isMobile after
				// trimming is cleared so the user retypes it.
				if (etPhone.getText().length() > 0)
				{
					if (!UtilMethord.isMobile(etPhone.getText().toString().trim()))
					{
						Toast.makeText(ActivityResetPwd.this, "手机号格式错误，请重新输入", Toast.LENGTH_SHORT).show();
						etPhone.setText("");
					}
					else
					{
						// The countdown starts before the request is queued. Even if the send
						// fails, the user must wait for onFinish before sending again.
						timer.start();
						requestSendCodeOfLogin();
					}
				}
				else
				{
					Toast.makeText(ActivityResetPwd.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		tvReset.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				if (etPhone.getText().length() > 0)
				{
					if (!UtilMethord.isMobile(etPhone.getText().toString().trim()))
					{
						Toast.makeText(ActivityResetPwd.this, "手机号格式错误，请重新输入", Toast.LENGTH_SHORT).show();
						etPhone.setText("");
					}
					else
					{
						if (etCode.getText().length() > 0)
						{
							if (etPwd.getText().length() > 0)
							{
								// The accepted length is 6 to 32 characters inclusive: 5 is
								// rejected, 6 and 32 pass, and 33 is rejected. The progress dialog
								// shown next is closed by both listeners in requestResetPwd.
								if (etPwd.getText().length() >= 6)
								{
									if (etPwd.getText().length() <= 32)
									{
										UtilDialog.showDialogProcess(ActivityResetPwd.this);
										requestResetPwd();
									}
									else
									{
										Toast.makeText(ActivityResetPwd.this, "密码不能大于32位", Toast.LENGTH_SHORT).show();
									}
								}
								else
								{
									Toast.makeText(ActivityResetPwd.this, "密码不能少于6位", Toast.LENGTH_SHORT).show();
								}
							}
							else
							{
								Toast.makeText(ActivityResetPwd.this, "请输入密码", Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							Toast.makeText(ActivityResetPwd.this, "请输入验证码", Toast.LENGTH_SHORT).show();
						}
					}
				}
				else
				{
					Toast.makeText(ActivityResetPwd.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * Posts the phone, the code and the new password. In the response JSON, "code" 0 shows success
	 * and finishes the screen, 3 and 5 get their own messages, and any other value gets the
	 * generic failure toast. Both listeners close the progress dialog first.
	 */
	private void requestResetPwd()
	{
		StringRequest request = new StringRequest(Request.Method.POST,
				"https://www.shop-backend.example/index.php?g=Admin&m=app&a=RetrievePassword",
				new Response.Listener<String>()
				{

					@Override
					public void onResponse(String json)
					{
						UtilDialog.closeDialogProcess();
						try
						{
							JSONObject jsonObject = new JSONObject(json);
							int code = jsonObject.getInt("code");
							if (code == 0)
							{
								Toast.makeText(ActivityResetPwd.this, "重置密码成功！",
										Toast.LENGTH_SHORT).show();
								finish();
							}
							else if (code == 3)
							{
								Toast.makeText(ActivityResetPwd.this, "验证码错误！",
										Toast.LENGTH_SHORT).show();
							}
							else if (code == 5)
							{
								Toast.makeText(ActivityResetPwd.this, "该手机号没有注册！",
										Toast.LENGTH_SHORT).show();
							}
							else
							{
								Toast.makeText(ActivityResetPwd.this, "重置密码失败，请检测网络重试！",
										Toast.LENGTH_SHORT).show();
							}
							
						}
						catch (JSONException e)
						{
							// A body that is not JSON, or that has no "code" field, is only
							// printed. The dialog is already closed and no toast appears.
							e.printStackTrace();
						}

					}
					
				}, new Response.ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError volleyError)
					{
						UtilDialog.closeDialogProcess();
						Toast.makeText(ActivityResetPwd.this, "重置密码失败，请检测网络重试！",
								Toast.LENGTH_SHORT).show();
					}
				})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> map = new HashMap<String, String>();
				// Field values are read when Volley builds the request body, not when the button
				// was tapped.
				map.put("phone", etPhone.getText().toString());
				map.put("code", etCode.getText().toString());
				map.put("password", etPwd.getText().toString());
				
				
				return ServiceApi.getSigAndParam(map);
			}
		};
		
		ServiceApi.queue.add(request);
	}
	
	/**
	 * Requests a verification code for the current phone field. A "code" of 0 or 1 shows a toast
	 * and any other value is ignored. No progress dialog is opened for this request, so neither
	 * listener closes one.
	 */
	private void requestSendCodeOfLogin()
	{
		StringRequest requestSendCode = new StringRequest(Request.Method.POST,
				"https://www.shop-backend.example/index.php?g=Admin&m=app&a=VerificationCode2",
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String json)
					{
						try
						{
							JSONObject jsonObject = new JSONObject(json);
							int code = jsonObject.getInt("code");
							if (code == 0)
							{
								Toast.makeText(ActivityResetPwd.this, "验证码发送成功！",
										Toast.LENGTH_SHORT).show();
							}
							else if (code == 1)
							{
								Toast.makeText(ActivityResetPwd.this, "验证码发送失败，请重新发送！",
										Toast.LENGTH_SHORT).show();
							}
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
					
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError volleyError)
					{
						Toast.makeText(ActivityResetPwd.this, "验证码发送失败，请重新发送！",
								Toast.LENGTH_SHORT).show();
					}
				})
		{
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", etPhone.getText().toString());
				
				return ServiceApi.getSigAndParam(map);
			}
		};
		
		ServiceApi.queue.add(requestSendCode);
	}
}
