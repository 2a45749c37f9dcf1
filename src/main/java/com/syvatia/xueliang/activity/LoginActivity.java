/*
 * Signs a user in by phone number and password, and also sends SMS verification codes and checks
 * for a newer app version as the screen opens. onCreate wires four controls. The sign-in and SMS
 * buttons read and validate the phone field, then call login or sendSmsCode. The register and
 * forgot-password buttons only open other screens. Each network call encrypts its fields with
 * CryptoUtils, shows a progress dialog, posts a form and handles the reply in a ParsedCallback
 * built with JsonParser, whose handler dismisses the dialog before acting on the status. A
 * successful login stores the returned user and hands off to the main menu.
 */
package com.syvatia.xueliang.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.utils.okhttp.callback.ParsedCallback;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.component.TimeTextView;
import com.syvatia.xueliang.model.response.CheckAppVersionResponse;
import com.syvatia.xueliang.model.response.LoginResponse;
import com.syvatia.xueliang.model.vo.CheckAppVersionVO;
import com.syvatia.xueliang.utils.AppUtils;
import com.syvatia.xueliang.utils.CommUtils;
import com.syvatia.xueliang.utils.CryptoUtils;
import com.syvatia.xueliang.utils.DialogUtils;
import com.syvatia.xueliang.utils.FileLogger;
import com.syvatia.xueliang.utils.JsonParser;
import com.syvatia.xueliang.utils.ValidationUtils;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login);
        com.dou361.statusbar.StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.app_bk_style));//设置状态栏颜色
        com.dou361.statusbar.StatusBarUtil.setTranslucent(this);

        final Button btnLogin = this.findViewById(R.id.btn_sign_in);
        final EditText userNameEdit = this.findViewById(R.id.et_phone);
        final EditText passwordEdit = this.findViewById(R.id.et_password);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String userName = userNameEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                // When ValidationUtils.isEmpty reports either field empty, an alert is shown and
                // no request is sent; the input's format is not checked here.
                if (ValidationUtils.isEmpty(userName) || ValidationUtils.isEmpty(password)) {
                    DialogUtils.showAlertDialog(LoginActivity.this, "", "用户名和密码不能为空");
                    return;
                }
                LoginActivity.this.login(userName, password);
            }
        });

        final Button btnRegister = this.findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                LoginActivity.this.startActivity(intent);
            }
        });

        // The SMS code button needs only the phone field; the password field is not read on this
        // path.
        final TimeTextView smsCodeButton = this.findViewById(R.id.code_timer);
        smsCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String userName = userNameEdit.getText().toString();
                if (ValidationUtils.isEmpty(userName)) {
                    DialogUtils.showAlertDialog(LoginActivity.this, "", "手机号不能为空");
                } else {
                    sendSmsCode(userName);
                }
            }
        });

        final View forgetBtn = findViewById(R.id.forgotpwd_btn);
        forgetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                LoginActivity.this.startActivity(new Intent(LoginActivity.this, ForgotPwdActivity.class));
            }
        });

        // 自动检测应用更新
        checkAppVersion();
    }

    /**
     * 根据用户输入的手机号发送短信验证码
     */
    private void sendSmsCode(final String userName) {
        Map<String, String> params = new HashMap<>();
        // The phone number is sent encrypted under the key telephone, while login sends the same
        // value under phone.
        params.put("telephone", CryptoUtils.encrypt(userName));

        // The progress dialog shown here is dismissed in both onError and the response handler, so
        // a failure and a reply both clear it.
        DialogUtils.showProgress(this, "", this.getResources().getString(R.string.loading));

        String url = "http://203.0.113.10:80/xlhaBeta/admin/smsinfo.do";

        // The reply is handled as the same LoginResponse type that login uses, so the handler
        // reads its status and msg.
        com.utils.okhttp.HttpClient.post().url(url).params(params).build().execute(new ParsedCallback<LoginResponse>(new JsonParser()) {
            @Override
            public void onResponse(final LoginResponse response, final int id) {
                handleSmsResponse(response, id);
            }

            @Override
            public void onError(final okhttp3.Call call, final Exception e, final int id) {
                DialogUtils.dismissProgress();
                // Any failure reported to onError shows a generic try-later message, not server
                // text.
                DialogUtils.showAlertDialog(LoginActivity.this, "", getResources().getString(R.string.data_error_try_later));
            }

            public void handleSmsResponse(LoginResponse response, int id) {
                DialogUtils.dismissProgress();

                // Here status 0 means the code was sent, while login treats 1 as success, so the
                // two endpoints use different success values. Any other status shows the server's
                // msg.
                if (response.getStatus() == 0) {
                    Toast.makeText(LoginActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                } else {
                    DialogUtils.showAlertDialog(LoginActivity.this, "", response.getMsg());
                }
            }

        });
    }

    /**
     * 根据账号密码登录
     */
    private void login(final String userName, final String password) {
        Map<String, String> params = new HashMap<>();
        // Both credentials are encrypted one by one before being posted.
        params.put("phone", CryptoUtils.encrypt(userName));
        params.put("password", CryptoUtils.encrypt(password));

        DialogUtils.showProgress(this, "", this.getResources().getString(R.string.loading));
        String loginServiceUrl = "https://203.0.113.10/xlhaBeta/admin/loginAppNew.do";

        ParsedCallback<LoginResponse> resultHandler = new ParsedCallback<LoginResponse>(new JsonParser()) {

            @Override
            public void onResponse(final LoginResponse response, final int id) {
                handleLoginResponse(response, id);
            }

            public void handleLoginResponse(LoginResponse response, final int id) {
                DialogUtils.dismissProgress();

                // Status 1 is success. The user object from the reply is saved under LOGINVO_DATA
                // in the CommUtils.PREFS_NAME store before the main menu starts. finish then
                // removes this screen from the back stack, so back from the menu does not return
                // to login.
                if (1 == response.getStatus()) {
                    CommUtils.saveObject(LoginActivity.this, CommUtils.PREFS_NAME, "LOGINVO_DATA", response.getUser());
                    Intent intent = new Intent(LoginActivity.this, MainMenuActivity.class);
                    LoginActivity.this.startActivity(intent);
                    LoginActivity.this.finish();
                } else {
                    DialogUtils.showAlertDialog(LoginActivity.this, "", response.getMsg());
                }
            }

            @Override
            public void onError(final okhttp3.Call call, final Exception e, final int id) {
                DialogUtils.dismissProgress();
                DialogUtils.showAlertDialog(LoginActivity.this, "", getResources().getString(R.string.data_error_try_later));
            }
        };

        // The handler is built first and then passed to the request; its onResponse or onError
        // runs once the request completes.
        com.utils.okhttp.HttpClient.post().url(loginServiceUrl).params(params).build().execute(resultHandler);
    }

    /**
     * 检查应用版本更新
     */
    private void checkAppVersion() {
        // The check starts from onCreate, so a progress dialog covers the login screen while the
        // version is fetched.
        DialogUtils.showProgress(this, "", this.getResources().getString(R.string.loading));
        String url = "http://203.0.113.10:80/xlhaBeta/report/version.do";
        com.utils.okhttp.HttpClient.post().url(url).build().execute(new ParsedCallback<CheckAppVersionResponse>(new JsonParser()) {

            @Override
            public void onResponse(final CheckAppVersionResponse response, final int id) {
                handleVersionResponse(response, id);
            }

            @Override
            public void onError(final okhttp3.Call call, final Exception e, final int id) {
                // A failed version check is silent: the dialog is dismissed and login goes on with
                // no alert.
                DialogUtils.dismissProgress();
            }

            public void handleVersionResponse(CheckAppVersionResponse response, final int id) {
                DialogUtils.dismissProgress();
                // Only status 1 leads to the update prompt; any other status ends the check
                // quietly.
                if (1 == response.getStatus()) {
                    showUpdateDialog(response.getVersion());
                }
            }
        });
    }

    /**
     * 检查到版本更新后提示用户
     */
    private void showUpdateDialog(final CheckAppVersionVO version) {
        String versionNum = AppUtils.getVersionName(this);
        // This is plain string inequality against the installed version name, not an ordering. A
        // server value of 2.0 against an installed 2.1 still prompts. A null version number from
        // the server also counts as different, because equals(null) is false.
        if (!versionNum.equals(version.getVersionNumber())) {
            DialogUtils.showCancelOkDialog(LoginActivity.this, new DialogUtils.DialogCallback() {
                @Override
                public void onConfirm() {
                    // An empty URL in the reply shows a retry toast instead of opening the
                    // download link.
                    if (ValidationUtils.isNotEmpty(version.getUrl())) {
                        FileLogger.info("LoginActivity", "version url: " + "https://203.0.113.10/download/xlhareleasel.apk");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://203.0.113.10/download/xlhareleasel.apk"));
                        LoginActivity.this.startActivity(intent);
                        // The process ends right after the view intent is dispatched, so the app
                        // does not stay running behind the download.
                        System.exit(0);
                    } else {
                        Toast.makeText(LoginActivity.this, "服务异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }

                // Cancelling does nothing, which leaves the user on the login screen with the
                // installed version.
                @Override
                public void onCancel() {
                }
            }, "发现有新版本,是否需要更新？");
        }
    }

}
