/*
 * Lets a user reset a password by phone number. One button requests an SMS code for a validated
 * number; the other checks all four fields and posts the phone number, the new password and the
 * typed code. The phone number and password pass through CryptoUtils.encrypt before sending, while
 * the code is sent as typed. Both requests show a progress dialog that each of their response and
 * error paths dismisses. A successful reset closes the screen; on failure the server's message is
 * shown in an alert.
 */
package com.syvatia.xueliang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.utils.okhttp.HttpClient;
import com.utils.okhttp.callback.ParsedCallback;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.model.response.BaseResponse;
import com.syvatia.xueliang.model.response.LoginResponse;
import com.syvatia.xueliang.utils.CryptoUtils;
import com.syvatia.xueliang.utils.DialogUtils;
import com.syvatia.xueliang.utils.JsonParser;
import com.syvatia.xueliang.utils.ValidationUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ForgotPwdActivity extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpwd);

		MyApplication.getInstance().addActivity(this);

		initViews();
	}

	private void initViews()
	{
		setTitleText("找回密码");
		// Declared final so the anonymous click listeners below can read them.
		final EditText phoneInput = findViewById(R.id.fp_phone);
		final EditText verifyCodeInput= findViewById(R.id.verify_code);
		final EditText newPwdInput = findViewById(R.id.new_pwd);
		final EditText confirmPwdInput = findViewById(R.id.new_confirm_pwd);

		findViewById(R.id.get_verify_code).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String phoneNumber = phoneInput.getText().toString();

				// Uses the same phone checks as validateInputs, so a code is only requested for a
				// number that passes isPhoneNumber.
				if(!ValidationUtils.isNotEmpty(phoneNumber))
				{
					Toast.makeText(ForgotPwdActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
				}
				else if(!ValidationUtils.isPhoneNumber(phoneNumber))
				{
					Toast.makeText(ForgotPwdActivity.this, "请输入有效手机号", Toast.LENGTH_SHORT).show();
				}
				else
				{
					sendVerifyCode(phoneNumber);
				}
			}
		});

		findViewById(R.id.btn_fp_ok).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				String phoneNumber = phoneInput.getText().toString();
				String verifyCode = verifyCodeInput.getText().toString();
				String newPwd = newPwdInput.getText().toString();
				String confirmPwd = confirmPwdInput.getText().toString();

				// On failure validateInputs has already shown a toast for the first bad field, so
				// nothing more is shown here.
				boolean allPass = validateInputs(phoneNumber, verifyCode, newPwd, confirmPwd);
				if(allPass)
				{
					resetPassword(phoneNumber, verifyCode, newPwd, confirmPwd);
				}
			}
		});
	}

	private void sendVerifyCode(final String phoneNumber)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("telephone", CryptoUtils.encrypt(phoneNumber));
		DialogUtils.showProgress(this, "", getResources().getString(R.string.loading));

		String url = "http://203.0.113.10:80/xlhaBeta/admin/smsinfo.do";
		HttpClient.post().url(url).params(params).build().execute(new ParsedCallback<LoginResponse>(new JsonParser())
		{
			@Override
			public void onResponse(LoginResponse response, int id)
			{
				handleResponse(response, id);
			}

			@Override
			public void onError(Call call, Exception e, int id)
			{
				DialogUtils.dismissProgress();
				DialogUtils.showAlertDialog(ForgotPwdActivity.this, "", getResources()
						.getString(R.string.data_error_try_later));
			}

			public void handleResponse(LoginResponse response, int i)
			{
				DialogUtils.dismissProgress();

				int status = response.getStatus();
				// This endpoint reports success as status 0, while the reset endpoint below uses
				// 1.
				if (0 == status)
				{
					Toast.makeText(ForgotPwdActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
				}
				else
				{
					String msg = response.getMsg();
					DialogUtils.showAlertDialog(ForgotPwdActivity.this, "", msg);
				}
			}
		});
	}

	/**
	 * Checks the fields in order and stops at the first failure, showing one toast per call. For
	 * example, a valid phone number with an empty code reports only the missing code. Returns true
	 * only when every field is filled, the phone number passes isPhoneNumber and both passwords
	 * are equal.
	 */
	private boolean validateInputs(String phoneNumber, String verifyCode, String newPwd, String confirmPwd)
	{
		boolean allPass = false;
		if(ValidationUtils.isEmpty(phoneNumber))
		{
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
		}
		else if(!ValidationUtils.isPhoneNumber(phoneNumber))
		{
			Toast.makeText(this, "请输入有效手机号", Toast.LENGTH_SHORT).show();
		}
		else if(ValidationUtils.isEmpty(verifyCode))
		{
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
		}
		else if(ValidationUtils.isEmpty(newPwd))
		{
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
		}else if(ValidationUtils.isEmpty(confirmPwd))
		{
			Toast.makeText(this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
		}
		else if(!ValidationUtils.isEmpty(newPwd)&&!ValidationUtils.isEmpty(confirmPwd)&&!newPwd.equals(confirmPwd))
		{
			Toast.makeText(this, "请确认两次密码输入是否一致", Toast.LENGTH_SHORT).show();
		}
		else
		{
			allPass = true;
		}

		return allPass;
	}
	private void resetPassword(String phoneNumber, String verifyCode, String newPwd, String confirmPwd)
	{
		Map<String, String> params = new HashMap<String, String>();
		// confirmPwd is not sent; it is used only for the local match check.
		params.put("phone", CryptoUtils.encrypt(phoneNumber));
		params.put("password", CryptoUtils.encrypt(newPwd));
		params.put("verity", verifyCode);

		DialogUtils.showProgress(this, "", getResources().getString(R.string.loading));

		String url = "https://203.0.113.10/xlhaBeta/admin/goBackByVerity.do";
		HttpClient.post().url(url).params(params).build().execute(new ParsedCallback<BaseResponse>(new JsonParser())
		{
			@Override
			public void onResponse(BaseResponse response, int id)
			{
				handleResponse(response, id);
			}

			@Override
			public void onError(Call call, Exception e, int id)
			{
				DialogUtils.dismissProgress();
				DialogUtils.showAlertDialog(ForgotPwdActivity.this, "", getResources()
						.getString(R.string.data_error_try_later));
			}

			public void handleResponse(BaseResponse response, int i)
			{
				DialogUtils.dismissProgress();

				int status = response.getStatus();
				// Only status 1 counts as success and closes the screen. Any other status shows
				// the server's msg and leaves the form open for another try.
				if (1 == status)
				{
					Toast.makeText(ForgotPwdActivity.this, "处理成功", Toast.LENGTH_LONG).show();
					finish();
				}
				else
				{
					String msg = response.getMsg();
					DialogUtils.showAlertDialog(ForgotPwdActivity.this, "", msg);
				}
			}
		});
	}
}
