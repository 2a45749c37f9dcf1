/*
 * Shows the signed-in user's profile in fields that start read-only, and lets the user edit and
 * save it, change the password, check for a new app version and log out. The save button's caption
 * doubles as the mode flag: while it reads editLabel a tap unlocks the fields, otherwise a tap
 * validates them and posts the update. loadUserInfo fills the fields from the stored login and
 * keeps that LoginVO in loginVo. updateUser needs it for the user id and replaces it after a
 * successful save. Profile values go through CryptoUtils in both directions, except the remark,
 * which stays plain text.
 */
package com.syvatia.xueliang.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.utils.okhttp.HttpClient;
import com.utils.okhttp.callback.ParsedCallback;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.activity.LoginActivity;
import com.syvatia.xueliang.activity.ModifyPwdActivity;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.model.response.CheckAppVersionResponse;
import com.syvatia.xueliang.model.response.LoginResponse;
import com.syvatia.xueliang.model.vo.CheckAppVersionVO;
import com.syvatia.xueliang.model.vo.LoginVO;
import com.syvatia.xueliang.utils.AppUtils;
import com.syvatia.xueliang.utils.CommUtils;
import com.syvatia.xueliang.utils.CryptoUtils;
import com.syvatia.xueliang.utils.DialogUtils;
import com.syvatia.xueliang.utils.FileLogger;
import com.syvatia.xueliang.utils.JsonParser;
import com.syvatia.xueliang.utils.ValidationUtils;

import java.util.HashMap;
import java.util.Map;

public class MyInfoFragment extends BaseMenuFragment {

    private EditText nameInput;
    private EditText identityInput;
    private EditText phoneInput;
    private EditText passwordInput;
    private EditText passwordRepeatInput;
    private EditText remarkInput;
    private LinearLayout repwdLayout;
    private TextView repwdLine;
    private Button saveButton;
    private TextView versionName;
    /**
     * Button captions that also encode the mode; setEditable swaps them, and the click handler
     * compares against editLabel.
     */
    private String editLabel = "修改";
    private String saveLabel = "保存";
    /**
     * Login record loaded in loadUserInfo and replaced with the server's user after a successful
     * update.
     */
    private LoginVO loginVo;
    private View rootView;
    private RelativeLayout checkVersionLayout;
    private RelativeLayout exitLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.activity_user_info, container, false);
        // Kept in a field because initViews looks up every view from it.
        rootView = view;
        initViews();
        return view;
    }

    private void initViews() {
        nameInput = rootView.findViewById(R.id.et_name);
        identityInput = rootView.findViewById(R.id.et_identity);
        phoneInput = rootView.findViewById(R.id.et_phone);
        passwordInput = rootView.findViewById(R.id.et_password);
        passwordRepeatInput = rootView.findViewById(R.id.et_password_repeat);
        remarkInput = rootView.findViewById(R.id.et_remark);
        repwdLayout = rootView.findViewById(R.id.repwd_layout);
        repwdLine = rootView.findViewById(R.id.repwd_line);
        saveButton = rootView.findViewById(R.id.btn_save);
        checkVersionLayout = rootView.findViewById(R.id.check_version);
        exitLayout = rootView.findViewById(R.id.exit_app);
        versionName = rootView.findViewById(R.id.version_name);
        // Shown with a leading "v"; a version name of 1.2.0, for example, appears as v1.2.0.
        versionName.setText("v"+ AppUtils.getVersionName(getActivity()));

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Compares the displayed caption, so changing editLabel, or setting the button
                // text elsewhere, changes which branch runs.
                if (saveButton.getText().toString().equals(editLabel)) {
                    setEditable(true);
                } else {
                    saveInfo();
                }
            }
        });

        checkVersionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkVersion();
            }
        });

        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        rootView.findViewById(R.id.modify_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ModifyPwdActivity.class));
            }
        });

        // Run last, after every view is found and every listener is set, so the fields exist when
        // they are filled and locked.
        loadUserInfo();
    }

    private void loadUserInfo() {
        // 浏览记录
        recordBrowse("96");

        // Requires a stored login, since its getters are called directly below.
        loginVo = CommUtils.getLoginVO(getActivity());

        // Name, identity number and phone are held encoded in the login record and decoded for
        // display.
        nameInput.setText(CryptoUtils.decode(loginVo.getRealname()));
        identityInput.setText(CryptoUtils.decode(loginVo.getIdentity()));
        phoneInput.setText(CryptoUtils.decode(loginVo.getUsertel()));

        // Both password fields start with the same decoded password, so saving without touching
        // them passes the match check in saveInfo.
        passwordInput.setText(CryptoUtils.decode(loginVo.getPassword()));
        passwordRepeatInput.setText(CryptoUtils.decode(loginVo.getPassword()));

        // The remark is stored and shown without decoding.
        remarkInput.setText(loginVo.getRemark());

        // Starts in view mode: fields disabled, repeat-password row hidden and the button showing
        // editLabel.
        setEditable(false);
    }

    /**
     * Validates in a fixed order and stops at the first failure with a toast. updateUser is called
     * only when name, a well-formed identity number, phone, password and its repeat are all
     * present and the two passwords match. An empty identity number stops at the empty check and
     * never reaches the format check.
     */
    private void saveInfo() {
        String realName = nameInput.getText().toString();
        String identity = identityInput.getText().toString();
        String phone = phoneInput.getText().toString();
        String passwd = passwordInput.getText().toString();
        String passwdRepeat = passwordRepeatInput.getText().toString();
        String remark = remarkInput.getText().toString();

        if (!ValidationUtils.isNotEmpty(realName)) {
            showToast("真实姓名不能为空");
            return;
        } else if (!ValidationUtils.isNotEmpty(identity)) {
            showToast("身份证号不能为空");
        } else if (!ValidationUtils.isIdCard(identity)) {
            showToast("身份证填写错误");
            return;
        } else if (!ValidationUtils.isNotEmpty(phone)) {
            showToast("手机号不能为空");
            return;
        } else if (!ValidationUtils.isNotEmpty(passwd)) {
            showToast("密码不能为空");
            return;
        } else if (!ValidationUtils.isNotEmpty(passwdRepeat)) {
            showToast("确认密码不能为空");
            return;
        } else if (!passwd.equals(passwdRepeat)) {
            showToast("密码与确认密码不一致");
            return;
        } else {
            updateUser(realName, identity, phone, passwd, remark);
        }
    }

    private void updateUser(String realName, String identity, String phone, String passwd, String remark) {
        Map<String, String> params = new HashMap<>();
        // The user id is sent as stored. The phone is sent as username; it, the identity, the real
        // name and the password are encrypted, while the remark is sent plain.
        params.put("userid", loginVo.getUserid());
        params.put("username", CryptoUtils.encrypt(phone));
        params.put("identity", CryptoUtils.encrypt(identity));
        params.put("realname", CryptoUtils.encrypt(realName));
        params.put("password", CryptoUtils.encrypt(passwd));
        params.put("remark", remark);
        // The progress dialog is dismissed in both callbacks below.
        DialogUtils.showProgress(getActivity(), "", getResources().getString(R.string.loading));
        HttpClient.post().url("https://203.0.113.10/xlhaBeta/admin/updateUserForApp.do").params(params).build().execute(new ParsedCallback<LoginResponse>(new JsonParser()) {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                // On a network or parse failure the fields stay editable with their typed values,
                // so the user can try again.
                DialogUtils.dismissProgress();
                DialogUtils.showAlertDialog(getActivity(), "", getResources().getString(R.string.data_error_try_later));
            }

            @Override
            public void onResponse(LoginResponse response, int id) {
                DialogUtils.dismissProgress();
                // On success the server's user replaces loginVo and is saved under LOGINVO_DATA,
                // so later getLoginVO calls see the new data; the fields keep what was typed
                // rather than being refilled from the response. On any other status the server's
                // message is shown and editing continues.
                if (1 == response.getStatus()) {
                    loginVo = response.getUser();
                    CommUtils.saveObject(getActivity(), CommUtils.PREFS_NAME, "LOGINVO_DATA", loginVo);
                    setEditable(false);
                } else {
                    DialogUtils.showAlertDialog(getActivity(), "", response.getMsg());
                }
            }
        });
    }

    private void setEditable(boolean editable) {
        // The repeat-password row and its divider appear only while editing; GONE also removes
        // their space from the layout.
        repwdLayout.setVisibility(editable ? View.VISIBLE : View.GONE);
        repwdLine.setVisibility(editable ? View.VISIBLE : View.GONE);
        saveButton.setText(editable ? saveLabel : editLabel);
        nameInput.setEnabled(editable);
        identityInput.setEnabled(editable);
        phoneInput.setEnabled(editable);
        passwordInput.setEnabled(editable);
        passwordRepeatInput.setEnabled(editable);
        remarkInput.setEnabled(editable);
    }

    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * A status other than 1 only dismisses the progress dialog, with no message.
     */
    private void checkVersion() {
        DialogUtils.showProgress(getActivity(), "", getResources().getString(R.string.loading));
        HttpClient.post().url("http://203.0.113.10:80/xlhaBeta/report/version.do").build().execute(new ParsedCallback<CheckAppVersionResponse>(new JsonParser()) {

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                DialogUtils.dismissProgress();
                DialogUtils.showAlertDialog(getActivity(), "", getResources().getString(R.string.data_error_try_later));
            }

            @Override
            public void onResponse(CheckAppVersionResponse response, int id) {
                handleVersionResponse(response, id);
            }

            public void handleVersionResponse(CheckAppVersionResponse response, int id) {
                DialogUtils.dismissProgress();
                if (1 == response.getStatus()) {
                    handleVersion(response.getVersion());
                }
            }
        });
    }

    private void handleVersion(final CheckAppVersionVO versionVO) {
        String version = AppUtils.getVersionName(getActivity());
        // Plain string inequality, so any difference from the server's versionNumber, including an
        // older server value, offers the update.
        if (!version.equals(versionVO.getVersionNumber())) {
            DialogUtils.showCancelOkDialog(getActivity(), new DialogUtils.DialogCallback() {
                @Override
                public void onConfirm() {
                    // The server's url only has to be non-empty; the address logged and opened is
                    // the fixed download address written in this code.
                    if (ValidationUtils.isNotEmpty(versionVO.getUrl())) {
                        FileLogger.info("MyInfoFragment", "version url: " + "https://203.0.113.10/download/xlhareleasel.apk");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://203.0.113.10/download/xlhareleasel.apk"));
                        startActivity(intent);
                        // The process ends right after the view intent is started, so no further
                        // code in this app runs once the update is confirmed.
                        System.exit(0);
                    } else {
                        Toast.makeText(getActivity(), "服务异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCancel() {
                }
            }, "发现有新版本,是否需要更新？");
        } else {
            // Equal version strings only produce a toast.
            Toast.makeText(getActivity(), "当前已是最新版本", Toast.LENGTH_SHORT).show();
        }
    }

    private void logout() {
        DialogUtils.showCancelOkDialog(getActivity(), new DialogUtils.DialogCallback() {
            @Override
            public void onConfirm() {
                // Overwrites the stored login with an empty LoginVO rather than removing it, then
                // opens the login screen before calling the application's exit.
                CommUtils.saveObject(getActivity(), CommUtils.PREFS_NAME, "LOGINVO_DATA", new LoginVO());
                startActivity(new Intent(getActivity(), LoginActivity.class));
                MyApplication.getInstance().exit();
            }

            @Override
            public void onCancel() {

            }
        }, "是否确认退出登录？");
    }

    /**
     * 记录点击
     */
    private void recordBrowse(String type) {

        // A record is posted only when type is non-empty and a login is stored; the reply and any
        // failure are ignored.
        if (!ValidationUtils.isNotEmpty(type)) {
            return;
        }

        LoginVO loginVO = CommUtils.getLoginVO(getActivity());

        if (loginVO == null) {
            return;
        }

        String url = "http://203.0.113.10:80/xlhaBeta/browse/addBrowseRecord.do";

        Map<String, String> params = new HashMap<>();
        // Sent as form parameters userId and url_type.
        params.put("userId", loginVO.getUserid());
        params.put("url_type", type);

        HttpClient.post().url(url).params(params).build().execute(new ParsedCallback<String>(new JsonParser()) {
            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                handleRecord(response, id);
            }

            public void handleRecord(String response, int id) {
            }
        });
    }
}
