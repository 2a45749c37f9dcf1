/*
 * Builds the main menu as a three-page pager holding the home grid, a report placeholder and the
 * my-info fragment. A bottom navigation bar drives the pager, and the two stay in step in both
 * directions. The report tab does not switch pages; it opens ReportActivity and posts a browse
 * record for the signed-in user. initViews wires the views, fragments, adapter and listeners in
 * that order, and back needs two presses within two seconds to quit.
 */
package com.syvatia.xueliang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.utils.okhttp.callback.ParsedCallback;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.component.CustomViewPage;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.fragment.BaseMenuFragment;
import com.syvatia.xueliang.fragment.GridMenuFragment;
import com.syvatia.xueliang.fragment.MyInfoFragment;
import com.syvatia.xueliang.model.vo.LoginVO;
import com.syvatia.xueliang.utils.CommUtils;
import com.syvatia.xueliang.utils.JsonParser;
import com.syvatia.xueliang.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class MainMenuActivity extends AppCompatActivity {
    private CustomViewPage viewPager;
    private FragmentAdapter pagerAdapter;
    private FloatingActionButton fab;
    private BottomNavigationViewEx bottomNavigationView;
    /**
     * This page list is shared with the adapter. Its order fixes positions 0 home, 1 report and 2
     * me, which the navigation listener's indexes depend on.
     */
    private List<Fragment> fragments;
    private long lastBackPressTime;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main_menu);

        this.initViews();
        com.dou361.statusbar.StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.app_bk_style));//设置状态栏颜色
        com.dou361.statusbar.StatusBarUtil.setTranslucent(this);
        MyApplication.getInstance().addActivity(this);
    }

    private void setupListeners() {
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            // Last page index set from the bar. It starts at 0 to match the pager's first page and
            // is updated only here, not when the pager changes page by itself.
            private int currentIndex = 0;

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int index = 0;
                switch (item.getItemId()) {
                    case R.id.menu_main:
                        index = 0;
                        break;
                    case R.id.menu_empty:
                        // The report item opens a separate screen and logs browse type 95 instead
                        // of showing pager page 1, so the index stays 0.
                        Intent intent = new Intent(MainMenuActivity.this, ReportActivity.class);
                        MainMenuActivity.this.startActivity(intent);
                        recordBrowse("95");
                        index = 0;
                        break;
                    case R.id.menu_me:
                        index = 2;
                        break;
                    default:
                        break;
                }
                // The pager is moved only when the index changed, and it moves without a scroll
                // animation.
                if (currentIndex != index) {
                    MainMenuActivity.this.viewPager.setCurrentItem(index, false);
                    currentIndex = index;
                }
                // Returning false for the report item leaves it unselected in the bar, so the
                // highlight stays on the current tab.
                return item.getItemId() != R.id.menu_empty;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                if (1 == position) {
                    MainMenuActivity.this.fab.setImageResource(R.mipmap.camera_menu);
                } else {
                    MainMenuActivity.this.fab.setImageResource(R.mipmap.camera_menu);
                }
                // Mirrors pager changes back into the bar so its highlight follows the page shown.
                bottomNavigationView.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });

    }

    private void initViews() {
        fab = findViewById(R.id.fab);
        viewPager = findViewById(R.id.vp);
        viewPager.setScanScroll(false);
        // A limit of 3 covers more than the two neighbours a three-page pager can have, so no page
        // is destroyed when switching tabs.
        viewPager.setOffscreenPageLimit(3);
        bottomNavigationView = findViewById(R.id.bnve);
        // The fragment list must exist before the adapter is built below. Listeners are attached
        // last because they use the pager, bar and fab fields set here.
        initFragments();
        bottomNavigationView.enableAnimation(false);
        bottomNavigationView.enableShiftingMode(false);
        bottomNavigationView.enableItemShiftingMode(false);
        this.pagerAdapter = new FragmentAdapter(this.getSupportFragmentManager(), this.fragments);
        viewPager.setAdapter(this.pagerAdapter);
        this.setupListeners();
    }

    private void initFragments() {
        this.fragments = new ArrayList<>(3);
        BaseMenuFragment homeFragment = new GridMenuFragment();
        Bundle data = new Bundle();
        data.putString("title", "首页");
        homeFragment.setArguments(data);

        //上报
        BaseMenuFragment reportFragment = new BaseMenuFragment();
        Bundle reportData = new Bundle();
        reportData.putString("title", "上报");
        reportFragment.setArguments(reportData);

        BaseMenuFragment meFragment = new MyInfoFragment();
        // A fresh Bundle is made for the me page, so the home page's arguments are left unchanged.
        data = new Bundle();
        data.putString("title", "我的");
        meFragment.setArguments(data);
        // Add order sets the pager positions: home 0, report 1, me 2.
        this.fragments.add(homeFragment);
        this.fragments.add(reportFragment);

        this.fragments.add(meFragment);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Uses the same 2000 ms window as MainActivity. A second press within the window calls
            // MyApplication.exit() and then System.exit(0), which ends the process.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(this, MainMenuActivity.this.getResources().getString(R.string.click_two_exit_app), Toast.LENGTH_SHORT)
                        .show();
                this.lastBackPressTime = System.currentTimeMillis();
            } else {
                MyApplication.getInstance().exit();
                System.exit(0);
            }

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Serves fragments straight from the shared list. getCount is the list size, 3 here, and a
     * position outside the list makes the list throw IndexOutOfBoundsException.
     */
    private static class FragmentAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public FragmentAdapter(final FragmentManager fm, final List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public Fragment getItem(final int position) {
            return this.fragments.get(position);
        }
    }

    /**
     * 记录用户点击上报行为
     */
    private void recordBrowse(String url_type) {
        // Nothing is sent when the type is empty or when CommUtils.getLoginVO returns null, that
        // is, with no stored login.
        if (ValidationUtils.isNotEmpty(url_type)) {
            LoginVO user = CommUtils.getLoginVO(this);
            if (null != user) {
                Map<String, String> params = new HashMap<>();
                params.put("userId", user.getUserid());
                params.put("url_type", url_type);

                String url = "http://203.0.113.10:80/xlhaBeta/browse/addBrowseRecord.do";
                // Both the reply and any error are ignored, so the record shows no progress dialog
                // or alert and never affects navigation.
                com.utils.okhttp.HttpClient.post().url(url).params(params).build().execute(new ParsedCallback<String>(new JsonParser()) {

                    @Override
                    public void onResponse(final String response, final int id) {
                        handleRecordResponse(response, id);
                    }

                    @Override
                    public void onError(final Call call, final Exception e, final int id) {
                    }

                    public void handleRecordResponse(String response, final int id) {
                    }
                });
            }
        }
    }

}
