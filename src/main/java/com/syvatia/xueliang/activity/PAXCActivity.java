/*
 * Shows a single news page: a one-page ViewPager whose only fragment is a NewsFragment created
 * with argument 11. The screen sits under a colored, translucent status bar, and its back button
 * closes it.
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

import com.syvatia.xueliang.R;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.fragment.training.NewsFragment;

public class PAXCActivity extends FragmentActivity {
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_paxc_activity);
        com.dou361.statusbar.StatusBarUtil.setColor(this , ContextCompat.getColor(this , R.color.app_bk_style));
        com.dou361.statusbar.StatusBarUtil.setTranslucent(this);
        //在4.4以上设置透明状态栏，以便contentView填充状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and above, the status bar is also made translucent at window level so the
            // content can draw beneath it.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        MyApplication.getInstance().addActivity(this);
        initViews();
    }



    private void initViews(){
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow simply closes this screen.
                finish();
            }
        });
        viewPager = findViewById(R.id.viewPager_home_fragment);
        // getCount returns 1, so position is always 0 and getItem builds the one fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return NewsFragment.newInstance(11);
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
        viewPager.setCurrentItem(0);
    }

}
