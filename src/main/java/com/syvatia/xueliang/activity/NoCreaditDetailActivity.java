/*
 * Shows the details of one record passed in through the starting intent as a serializable
 * NoCreditVO. initViews binds every text view and copies most string fields directly. It turns the
 * numeric state and party-type codes into Chinese labels through getStateText and getPTypeText.
 * The TYPE field controls both whether the ID row is visible and which label the type view shows.
 */
package com.syvatia.xueliang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvatia.xueliang.R;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.model.vo.NoCreditVO;
import com.syvatia.xueliang.utils.ValidationUtils;

/**
 * 失信详情
 */
public class NoCreaditDetailActivity extends BaseActivity {
    /**
     * Row holding the ID number. It is shown only when TYPE is "1".
     */
    private LinearLayout cidLayout;
    private TextView filingTimeText;
    private TextView filingNoText;
    private TextView areaNameText;
    private TextView stateText;
    private TextView updateTimeText;
    private TextView pTypeText;
    private TextView nameText;
    private TextView cidText;
    private TextView typeText;
    private TextView courtText;
    private TextView contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nocredit_detail);
        MyApplication.getInstance().addActivity(this);
        initViews();
    }

    private void initViews(){
        setTitleText("失信详情");
        Intent intent = getIntent();
        // Precondition: the starting intent must carry the record under "NO_CREDIT_VO_KEY".
        // Without it, noCreditVO is null and the getTYPE call below throws.
        NoCreditVO noCreditVO = (NoCreditVO)intent.getSerializableExtra("NO_CREDIT_VO_KEY");
        cidLayout = findViewById(R.id.cid_layout);
        filingTimeText = findViewById(R.id.FILING_TIME);
        filingNoText = findViewById(R.id.FILING_NO);
        areaNameText = findViewById(R.id.AREA_NAME);
        stateText = findViewById(R.id.STATE);
        updateTimeText = findViewById(R.id.UPDATE_TIME);
        pTypeText = findViewById(R.id.P_TYPE);
        nameText = findViewById(R.id.NAME);
        cidText = findViewById(R.id.CID);
        typeText = findViewById(R.id.TYPE);
        courtText = findViewById(R.id.COURT);
        contentText = findViewById(R.id.CONTENT);

        String type = noCreditVO.getTYPE();
        // When type is empty, the row keeps the visibility given in the layout. A value of "1"
        // shows it and any other non-empty value hides it.
        if(ValidationUtils.isNotEmpty(type)) {
            if (type.equals("1")) {
                cidLayout.setVisibility(View.VISIBLE);
            } else {
                cidLayout.setVisibility(View.GONE);
            }
        }
        filingTimeText.setText(noCreditVO.getFILING_TIME());
        filingNoText.setText(noCreditVO.getFILING_NO());
        areaNameText.setText(noCreditVO.getAREA_NAME());
        String state = noCreditVO.getSTATE();
        // State arrives as text. For example, "4" is parsed to 4 and shown as 已发布, and an empty
        // value shows nothing. Non-numeric text makes Integer.valueOf throw NumberFormatException.
        stateText.setText(ValidationUtils.isNotEmpty(state) ? getStateText(Integer.valueOf(state)) : "");
        updateTimeText.setText(noCreditVO.getUPDATE_TIME());
        String pTypeStr = noCreditVO.getP_TYPE();
        // Same handling as the state: e.g. "2" becomes 自然人, and an empty value leaves the view
        // blank.
        pTypeText.setText(ValidationUtils.isNotEmpty(pTypeStr)?getPTypeText(Integer.valueOf(pTypeStr)) : "");
        nameText.setText(noCreditVO.getNAME());
        cidText.setText(noCreditVO.getCID());
        // With the literal "1", equalsIgnoreCase behaves like the equals check above. "1" gives
        // 个人, and any other non-empty value gives 企业.
        typeText.setText(ValidationUtils.isNotEmpty(type) ? (type.equalsIgnoreCase("1") ? "个人" : "企业") : "");
        courtText.setText(noCreditVO.getCOURT());
        contentText.setText(noCreditVO.getCONTENT());
    }

    /**
     * Maps codes 1 to 12 to labels. Any other code, such as 0 or 13, matches no case and returns
     * the empty string.
     */
    private String getStateText(int state){
        String stateStr = "";
        switch (state){
            case 1:
                stateStr = "已撤销";
                break;
            case 2:
                stateStr = "发布已驳回";
                break;
            case 3:
                stateStr = "缩短期限已驳回";
                break;
            case 4:
                stateStr = "已发布";
                break;
            case 5:
                stateStr = "屏蔽待提交";
                break;
            case 6:
                stateStr = "已屏蔽";
                break;
            case 7:
                stateStr = "屏蔽待审核";
                break;
            case 8:
                stateStr = "屏蔽";
                break;
            case 9:
                stateStr = "发布待提交";
                break;
            case 10:
                stateStr = "已纠正";
                break;
            case 11:
                stateStr = "发布待审核";
                break;
            case 12:
                stateStr = "屏蔽已驳回";
                break;
        }
        return stateStr;
    }

    /**
     * Only codes 1 to 3 have labels. Other codes return "", so the view is left blank.
     */
    private String getPTypeText(int pType){
        String typeStr = "";
        switch (pType){
            case 1:
                typeStr = "非法人组织";
                break;
            case 2:
                typeStr = "自然人";
                break;
            case 3:
                typeStr = "法人";
                break;
        }
        return typeStr;
    }
}
