/*
 * Lets a user register by entering phone number, identity number, real name, password and a
 * remark, and by picking a district, then a township, then a village from three linked drop-downs.
 * Each spinner's adapter is backed directly by one of the activity's lists, so the selection
 * listeners refill those lists and call notifyDataSetChanged to cascade choices downward. Pressing
 * the register button reads every field and each spinner's current item, runs validateInput, and
 * only when that passes calls register. register encrypts the personal fields, posts the form,
 * keeps a progress dialog up until the reply, and closes the activity on status 1.
 */
package com.syvatia.xueliang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.utils.okhttp.HttpClient;
import com.utils.okhttp.callback.ParsedCallback;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.model.response.BaseResponse;
import com.syvatia.xueliang.model.vo.VideoVO;
import com.syvatia.xueliang.utils.CryptoUtils;
import com.syvatia.xueliang.utils.DialogUtils;
import com.syvatia.xueliang.utils.JsonParser;
import com.syvatia.xueliang.utils.AreaCache;
import com.syvatia.xueliang.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户注册Activity
 */
public class RegisterActivity extends BaseActivity {
    /** 区县列表 */
    private List<VideoVO> districts = new ArrayList<>();
    /** 乡镇列表 */
    private List<VideoVO> countries = new ArrayList<>();
    /** 街道/村列表 */
    private List<VideoVO> villages = new ArrayList<>();
    /** 区县列表适配器 */
    private ArrayAdapter<VideoVO> districtAdapter;
    /** 乡镇列表适配器 */
    private ArrayAdapter<VideoVO> countryAdapter;
    /** 村列表适配器 */
    private ArrayAdapter<VideoVO> villageAdapter;
    /** 区县选择 */
    private Spinner districtSpinner;
    /** 乡镇选择 */
    private Spinner countrySpinner;
    /** 村选择 */
    private Spinner villageSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The lists are the adapters' backing stores, so they are emptied before initViews builds
        // the adapters around them.
        districts.clear();
        countries.clear();
        villages.clear();
        initViews();
    }

    private void initViews() {
        setTitleText("基本信息");
        final EditText nameEdit = findViewById(R.id.et_name);
        final EditText remarkEdit = findViewById(R.id.et_remark);
        final EditText identityEdit = findViewById(R.id.et_identity);
        final EditText realnameEdit = findViewById(R.id.et_realname);
        final EditText passwordEdit = findViewById(R.id.et_password);
        final EditText passwordRepeatEdit = findViewById(R.id.et_password_repeat);
        // ArrayAdapter keeps a reference to the given list rather than copying it, which is why
        // later addAll/clear on these fields plus notifyDataSetChanged are enough to refresh each
        // spinner.
        districtAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, districts);
        districtAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, countries);
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        villageAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, villages);
        villageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        districtSpinner = findViewById(R.id.sp_district);
        districtSpinner.setAdapter(districtAdapter);
        // The list returned by AreaCache is modified in place by the insert below, then copied
        // into districts.
        List<VideoVO> cachedDistricts = AreaCache.getInstance().getCachedAreas(this);
        // 首项为空，表示未选择区县
        cachedDistricts.add(0, new VideoVO());
        // With the placeholder at index 0 the spinner starts on it, and the district check in
        // validateInput refuses any entry whose code is null.
        districts.addAll(cachedDistricts);
        districtAdapter.notifyDataSetChanged();
        districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both lower levels are cleared first, so a district without a sub-list (such as
                // the placeholder) leaves the township and village spinners empty.
                countries.clear();
                villages.clear();
                VideoVO district = districts.get(position);
                if (district != null && district.getArealist() != null) {
                    countries.addAll(district.getArealist());
                    // Villages are filled from the first township because the township spinner
                    // shows position 0 after its data changes.
                    VideoVO country = countries.isEmpty() ? null : countries.get(0);
                    if (country != null && country.getArealist() != null) {
                        villages.addAll(country.getArealist());
                    }
                }
                countryAdapter.notifyDataSetChanged();
                villageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        countrySpinner = findViewById(R.id.sp_country);
        countrySpinner.setAdapter(countryAdapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                villages.clear();
                // position indexes countries, which the district listener has just refilled, so it
                // always refers to the township currently shown.
                VideoVO country = countries.get(position);
                if (country != null && country.getArealist() != null) {
                    villages.addAll(country.getArealist());
                }
                villageAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        villageSpinner = findViewById(R.id.sp_village);
        villageSpinner.setAdapter(villageAdapter);

        Button registerBtn = findViewById(R.id.btn_register);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String phone = nameEdit.getText().toString();
                String identity = identityEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                String confirmPassword = passwordRepeatEdit.getText().toString();
                String remark = remarkEdit.getText().toString();
                // getSelectedItem returns null when a spinner's adapter is empty, which is how a
                // district without townships leaves country and village null here.
                Object selectedDistrict = districtSpinner.getSelectedItem();
                Object selectedCountry = countrySpinner.getSelectedItem();
                Object selectedVillage = villageSpinner.getSelectedItem();
                VideoVO district = null;
                VideoVO country = null;
                VideoVO village = null;
                if (selectedDistrict != null) {
                    district = (VideoVO) selectedDistrict;
                }
                if (selectedCountry != null) {
                    country = (VideoVO) selectedCountry;
                }
                if (selectedVillage != null) {
                    village = (VideoVO) selectedVillage;
                }
                String realname = realnameEdit.getText().toString();

                // register runs only when every check passes; otherwise validateInput has already
                // shown a toast for the first failed field.
                if (validateInput(phone, identity, realname, password, confirmPassword, district, country, village)) {
                    // 注册
                    register(phone, identity, realname, password, district, country, village, remark);
                }
            }
        });
    }

    /**
     * 校验输入
     * @param phone 手机号
     * @param identity 身份证号
     * @param realname 真实姓名
     * @param password 密码
     * @param confirmPassword 确认密码
     * @param district 区县
     * @param country 乡镇
     * @param village 街道/村
     * @return 是否合法
     */
    private boolean validateInput(String phone, String identity, String realname, String password, String confirmPassword, VideoVO district, VideoVO country, VideoVO village) {
        // Checks run in a fixed order and stop at the first failure, so at most one toast appears
        // per click.
        if (ValidationUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!ValidationUtils.isPhoneNumber(phone)) {
            Toast.makeText(this, "请输入有效手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (ValidationUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (ValidationUtils.isEmpty(confirmPassword)) {
            Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!ValidationUtils.isEmpty(password) && !ValidationUtils.isEmpty(confirmPassword) && !password.equals(confirmPassword)) {
            Toast.makeText(this, "请确认两次密码输入是否一致", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (ValidationUtils.isEmpty(identity)) {
            Toast.makeText(this, "请输入身份证号", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The trimmed value must have at least 18 characters before isIdCard is consulted, so a
        // 15-character number fails here whatever isIdCard returns.
        if (identity.trim().length() < 18 || !ValidationUtils.isIdCard(identity)) {
            Toast.makeText(this, "请输入有效身份证号", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (ValidationUtils.isEmpty(realname)) {
            Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
            return false;
        }
        // A null district or one whose code is null, such as the leading placeholder entry, is
        // treated as no district chosen.
        if (district == null || district.getCode() == null) {
            Toast.makeText(this, "区县必填", Toast.LENGTH_SHORT).show();
            return false;
        }
        // A township is required only when the chosen district has a non-empty sub-list; for
        // example a district with an empty or null arealist passes with country null.
        if (district != null && district.getArealist() != null && !district.getArealist().isEmpty() && country == null) {
            Toast.makeText(this, "乡镇必填", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Likewise a village is required only when the chosen township itself has a non-empty
        // sub-list, so areas with fewer than three levels can still register.
        if (district != null && district.getArealist() != null && country != null && country.getArealist() != null && !country.getArealist().isEmpty() && village == null) {
            Toast.makeText(this, "街道/村必填", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 注册
     * @param phone 手机号
     * @param identity 身份证号
     * @param realname 真实姓名
     * @param password 密码
     * @param district 区县
     * @param country 乡镇
     * @param village 街道/村
     * @param remark 备注
     */
    private void register(String phone, String identity, String realname, String password, VideoVO district, VideoVO country, VideoVO village, String remark) {
        // district is non-null here because validateInput rejects a null district before this
        // method is reached.
        Map<String, String> params = new HashMap<>();
        // Phone, identity, real name and password go through CryptoUtils.encrypt, while the area
        // codes and remark are sent as entered.
        params.put("username", CryptoUtils.encrypt(phone));
        params.put("identity", CryptoUtils.encrypt(identity));
        params.put("realname", CryptoUtils.encrypt(realname));
        params.put("password", CryptoUtils.encrypt(password));
        params.put("district", district.getCode());
        params.put("remark", remark);
        // type is always sent as "1" from this screen.
        params.put("type", "1");
        // The country and village keys are left out entirely rather than sent empty when no item
        // was selected.
        if (country != null) {
            params.put("country", country.getCode());
        }
        if (village != null) {
            params.put("village", village.getCode());
        }
        // The progress dialog stays open until one of the callbacks below dismisses it, blocking
        // repeat submissions while the request is in flight.
        DialogUtils.showProgress(this, "", getResources().getString(R.string.loading));
        // The form is posted as request parameters, and ParsedCallback uses JsonParser to turn the
        // response body into a BaseResponse before onResponse is called.
        HttpClient.post().url("https://203.0.113.10/xlhaBeta/admin/registerForApp.do").params(params).build().execute(new ParsedCallback<BaseResponse>(new JsonParser()) {
            @Override
            public void onResponse(BaseResponse response, int id) {
                // Work is delegated to handleResponse so that dismissing the dialog and branching
                // on status happen in one place.
                handleResponse(response, id);
            }

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                // On a transport or parsing error the dialog is closed first so the generic error
                // alert is not hidden behind it.
                DialogUtils.dismissProgress();
                DialogUtils.showAlertDialog(RegisterActivity.this, "", getResources().getString(R.string.data_error_try_later));
            }

            public void handleResponse(BaseResponse response, int id) {
                DialogUtils.dismissProgress();
                // Status 1 means success: a long toast is shown and finish returns to the previous
                // screen; any other status keeps the form open and shows the server's message.
                if (1 == response.getStatus()) {
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    DialogUtils.showAlertDialog(RegisterActivity.this, "", response.getMsg());
                }
            }
        });
    }
}
