/*
 * Shows a titled screen whose back button finishes it, with a ViewPager that holds a single page:
 * the NewsFragment that newInstance builds for the argument 5. onCreate sets the layout and the
 * status bar styling, registers the activity with MyApplication and then builds the pager.
 */
package com.syvatia.xueliang.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvatia.xueliang.R;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.fragment.training.NewsFragment;

public class SHSYActivity extends FragmentActivity {
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_paxc_activity);
        //修改状态栏颜色
        com.dou361.statusbar.StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.app_bk_style));
        com.dou361.statusbar.StatusBarUtil.setTranslucent(this);
        // On API 19 and above, the window also gets the translucent status bar flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        MyApplication.getInstance().addActivity(this);

        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title_name)).setText("书画摄影");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewPager = findViewById(R.id.viewPager_home_fragment);
        // FragmentPagerAdapter keeps the fragments it creates in the fragment manager, so getItem
        // is called once per page.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {

                // getCount returns 1, so only position 0 is requested and i can be ignored.
                return NewsFragment.newInstance(5);
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
        viewPager.setCurrentItem(0);
    }
}
