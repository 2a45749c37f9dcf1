/*
 * Lets a logged-in user change their password. The click listener set up in initViews reads the
 * three fields. validateInput stops at the first empty or mismatched value with a toast. Only when
 * it passes does changePassword post the encrypted old and new passwords together with the stored
 * login phone number. On success the user chooses between clearing the saved login and going back
 * to the login screen, or simply closing this screen.
 */
package com.syvatia.xueliang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.utils.okhttp.HttpClient;
import com.utils.okhttp.callback.ParsedCallback;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.model.response.BaseResponse;
import com.syvatia.xueliang.model.vo.LoginVO;
import com.syvatia.xueliang.utils.CommUtils;
import com.syvatia.xueliang.utils.CryptoUtils;
import com.syvatia.xueliang.utils.DialogUtils;
import com.syvatia.xueliang.utils.JsonParser;
import com.syvatia.xueliang.utils.ValidationUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ModifyPwdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifypwd);
        // Registers with the application object, whose exit() is called after a successful change
        // when the user confirms logging in again.
        MyApplication.getInstance().addActivity(this);
        initViews();
    }

    private void initViews(){
        setTitleText("修改密码");
        final EditText oldPwdEdit = findViewById(R.id.old_pwd);
        final EditText newPwdEdit = findViewById(R.id.new_pwd);
        final EditText confirmPwdEdit = findViewById(R.id.new_confirm_pwd);
        View okBtn = findViewById(R.id.btn_fp_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the fields when the button is clicked, not when the listener is built, so
                // the text currently typed is what gets checked and sent.
                String oPwd = oldPwdEdit.getText().toString();
                String newPwd = newPwdEdit.getText().toString();
                String strConPwd = confirmPwdEdit.getText().toString();
                if(validateInput(oPwd, newPwd, strConPwd)){
                    changePassword(oPwd, newPwd, strConPwd);
                }
            }
        });
    }

    /**
     * Runs four checks in order: old password, new password, confirmation, then match. The first
     * failure shows one toast and returns false. For example, an empty old password with a
     * mismatched confirmation reports only the missing old password.
     */
    private boolean validateInput(String oPwd, String newPwd, String strConPwd){
        if(ValidationUtils.isEmpty(oPwd)){
            Toast.makeText(ModifyPwdActivity.this, "请输入原密码", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(ValidationUtils.isEmpty(newPwd)){
            Toast.makeText(ModifyPwdActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(ValidationUtils.isEmpty(strConPwd)){
            Toast.makeText(ModifyPwdActivity.this, "请再次输入新密码", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(!ValidationUtils.isEmpty(newPwd) && !ValidationUtils.isEmpty(strConPwd)){
            // The comparison is exact and case-sensitive, so "abc" and "abC" are rejected as
            // different.
            if(!newPwd.equals(strConPwd)){
                Toast.makeText(ModifyPwdActivity.this, "请确认两次密码输入是否一致", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     *修改密码
     */
    private void changePassword(String oPwd, String newPwd, String strConPwd){
        String url = "https://203.0.113.10/xlhaBeta/admin/goBackByPassword.do";
        Map<String, String> paramMap = new HashMap<>();
        // Both passwords go through CryptoUtils.encrypt before being sent. The phone number taken
        // from the saved LoginVO identifies the account.
        paramMap.put("opassword", CryptoUtils.encrypt(oPwd));
        paramMap.put("password", CryptoUtils.encrypt(newPwd));
        paramMap.put("phone", CommUtils.getLoginVO(this).getUsertel());

        // The progress dialog is shown before the request starts, so both onError and
        // handleResponse dismiss it first.
        DialogUtils.showProgress(ModifyPwdActivity.this, "", getResources().getString(R.string.loading));
        HttpClient.post().url(url).params(paramMap).build().execute(new ParsedCallback<BaseResponse>(new JsonParser()) {
            @Override
            public void onResponse(BaseResponse response, int id) {
                handleResponse(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                DialogUtils.dismissProgress();
                DialogUtils.showAlertDialog(ModifyPwdActivity.this, "", getResources().getString(R.string.data_error_try_later));
            }

            public void handleResponse(BaseResponse response, int id) {
                DialogUtils.dismissProgress();
                // A status of 1 means success. Any other status shows the server's own message in
                // an alert and leaves the user on this screen to try again.
                if(1 == response.getStatus()){
                    DialogUtils.showCancelOkDialog(ModifyPwdActivity.this, new DialogUtils.DialogCallback() {
                        @Override
                        public void onConfirm() {
                            // Overwrites the saved login data with an empty LoginVO so the old
                            // session is not reused. It then opens the login screen before exiting
                            // the registered activities.
                            CommUtils.saveObject(ModifyPwdActivity.this, CommUtils.PREFS_NAME, "LOGINVO_DATA", new LoginVO());
                            startActivity(new Intent(ModifyPwdActivity.this, LoginActivity.class));
                            MyApplication.getInstance().exit();
                        }

                        @Override
                        public void onCancel() {
                            // Cancelling only closes this screen and keeps the saved login data.
                            ModifyPwdActivity.this.finish();
                        }
                    }, "密码修改成功，是否重新登录？");
                } else {
                    DialogUtils.showAlertDialog(ModifyPwdActivity.this, "", response.getMsg());
                }
            }
        });
    }
}
