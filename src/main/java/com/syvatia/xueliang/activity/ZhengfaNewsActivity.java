/*
 * Builds a tabbed screen on the fragment_training layout. A ViewPager is fed by ZhengfaMenuAdapter
 * through the support FragmentManager, and the TabLayout is bound to it. setupWithViewPager makes
 * one tab per page, labeled by the adapter's page titles, and keeps tab and page selection in
 * step. The screen's own title text and back button live in this layout, not in a shared title
 * bar.
 */
package com.syvatia.xueliang.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.syvatia.xueliang.R;
import com.syvatia.xueliang.adapter.ZhengfaMenuAdapter;
import com.syvatia.xueliang.component.MyApplication;

/**
 * 政法新闻: one news tab per ZhengfaMenuAdapter page.
 */
public class ZhengfaNewsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_training);
        MyApplication.getInstance().addActivity(this);

        ((TextView) findViewById(R.id.title_name)).setText("政法新闻");
        ViewPager viewPager = findViewById(R.id.viewPager_home_fragment);
        // The support FragmentManager comes from FragmentActivity, which the adapter needs for its
        // fragments.
        viewPager.setAdapter(new ZhengfaMenuAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tabLayout_home_fragment)).setupWithViewPager(viewPager);

        findViewById(R.id.training_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
