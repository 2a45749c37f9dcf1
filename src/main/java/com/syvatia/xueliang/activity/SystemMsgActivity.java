/*
 * Shows the text passed in the "Content" extra in one TextView, with a back button that finishes
 * the activity.
 */
package com.syvatia.xueliang.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.syvatia.xueliang.R;

/**
 * 系统消息
 */
public class SystemMsgActivity extends AppCompatActivity {

    private TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_msg);
        com.dou361.statusbar.StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.app_bk_style));
        com.dou361.statusbar.StatusBarUtil.setTranslucent(this);
        initView();
    }

    private void initView() {
        // Without the extra this is null, and TextView shows empty text for null.
        String content = getIntent().getStringExtra("Content");

        contentView = findViewById(R.id.tv_system_msg);
        contentView.setText(content);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
