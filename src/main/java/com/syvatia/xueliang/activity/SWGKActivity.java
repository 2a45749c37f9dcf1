/*
 * Shows a tabbed screen titled 政务公开. SWGKMenuAdapter supplies the pages to a ViewPager, and the
 * TabLayout mirrors them. setTabMargins then uses reflection to reach TabLayout's private tab
 * strip, giving every tab an equal width and fixed side margins. onCreate has to call initViews
 * before initTabListener, because initViews assigns the tabLayout and viewPager fields that the
 * listener uses.
 */
package com.syvatia.xueliang.activity;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvatia.xueliang.R;
import com.syvatia.xueliang.adapter.SWGKMenuAdapter;
import com.syvatia.xueliang.component.MyApplication;

import java.lang.reflect.Field;

/**
 * 政务公开
 */
public class SWGKActivity extends FragmentActivity {
    TabLayout tabLayout;
    ViewPager viewPager;
    //选项卡信息定制化
    private TabLayout.Tab firstTab;
    private TabLayout.Tab secondTab;
    private TabLayout.Tab thirdTab;
    private TabLayout.Tab fourthTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_training);
        com.dou361.statusbar.StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.theme_color));
        com.dou361.statusbar.StatusBarUtil.setTranslucent(this);
        // The translucent status flag exists from API 19 on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        MyApplication.getInstance().addActivity(this);
        initViews();
        initTabListener();
    }


    private void initViews() {

        ((TextView) findViewById(R.id.title_name)).setText("政务公开");

        tabLayout = findViewById(R.id.tabLayout_home_fragment);
        viewPager = findViewById(R.id.viewPager_home_fragment);


        viewPager.setAdapter(new SWGKMenuAdapter(getSupportFragmentManager()));
        // Creates one tab per adapter page and keeps the tab selection and pager position in step.
        tabLayout.setupWithViewPager(viewPager);
        // getTabAt returns null for an index past the last tab, so these fields are null if the
        // adapter has fewer than four pages.
        firstTab = tabLayout.getTabAt(0);
        secondTab = tabLayout.getTabAt(1);
        thirdTab = tabLayout.getTabAt(2);
        fourthTab = tabLayout.getTabAt(3);

        viewPager.setCurrentItem(0);
        // 10 dp on each side of every tab, converted to pixels inside setTabMargins.
        setTabMargins(tabLayout, 10, 10);

        findViewById(R.id.training_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * 设置tab选择事件监听
     */
    private void initTabListener() {
        // Each of the first four tabs moves the pager to the page with the same index; a fifth or
        // later tab matches no branch and leaves the pager where it is.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab == tabLayout.getTabAt(0)) {
                    viewPager.setCurrentItem(0);
                } else if (tab == tabLayout.getTabAt(1)) {
                    viewPager.setCurrentItem(1);
                } else if (tab == tabLayout.getTabAt(2)) {
                    viewPager.setCurrentItem(2);
                } else if (tab == tabLayout.getTabAt(3)) {
                    viewPager.setCurrentItem(3);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }



    /**
     * 改变tab 的下划线长度，和控制tab 之间间距
     */
    public void setTabMargins(TabLayout tabLayout, int leftMargin, int rightMargin) {
        // The lookup uses getDeclaredField on the runtime class, so it only finds mTabStrip if
        // that exact class declares the field.
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            // If the field is missing, the stack trace is printed and tabStrip stays null, so
            // setAccessible on the next line throws NullPointerException.
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Converts dp to pixels with the system display density and truncates; for example, 10 dp
        // at density 2.75 gives 27.5, which becomes 27 px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftMargin, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightMargin, Resources.getSystem().getDisplayMetrics());
        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            // Clearing the padding lets the margins alone set the gap between tabs.
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 splits the strip width equally among all tabs, and each tab's
            // margins are then taken out of its share.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
