/*
 * Pages five news fragments whose tab titles come from mTitles. The page count is the array
 * length, so only positions 0 to 4 are asked for.
 */
package com.syvatia.xueliang.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syvatia.xueliang.fragment.training.NewsFragment;

public class ZhengfaMenuAdapter extends FragmentPagerAdapter {
    private String[] mTitles = {"热点新闻", "平安淮安", "法治淮安", "社会治理", "队伍建设"};

    public ZhengfaMenuAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 4 map to NewsFragment arguments 1, 2, 3, 4 and 9; any other position
        // falls back to 2.
        return position==0?NewsFragment.newInstance(1):position==1?NewsFragment.newInstance(2):position==2?NewsFragment.newInstance(3):
                position==3?NewsFragment.newInstance(4):position==4?NewsFragment.newInstance(9):NewsFragment.newInstance(2);
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

}
