/*
 * Fills three views from a ZhengFaVO passed in the intent. The date is formatted as yyyy-MM-dd,
 * and the picture is loaded by Picasso when there is one. The screen's title comes from a separate
 * extra, not from the object.
 */
package com.syvatia.xueliang.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.model.vo.ZhengFaVO;
import com.syvatia.xueliang.utils.DateUtils;

/**
 * One ZhengFaVO (ZHENGFA_KEY) under the title "Title": its title, date and picture.
 */
public class ZhengFaDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhengfa_detail);
        MyApplication.getInstance().addActivity(this);
        setTitleText(getIntent().getStringExtra("Title"));

        ZhengFaVO vo = (ZhengFaVO) getIntent().getSerializableExtra("ZHENGFA_KEY");
        ((TextView) findViewById(R.id.zhengfa_title)).setText(vo.getTitle());
        ((TextView) findViewById(R.id.zhengfa_time)).setText(DateUtils.format(vo.getCreatetime(), "yyyy-MM-dd"));
        // A null or empty image URL leaves the ImageView as the layout defines it. Otherwise
        // Picasso loads the picture in the background and fills the view when the download ends.
        if (!TextUtils.isEmpty(vo.getImage())) {
            Picasso.with(this).load(vo.getImage()).into((ImageView) findViewById(R.id.zhengfa_image));
        }
    }
}
