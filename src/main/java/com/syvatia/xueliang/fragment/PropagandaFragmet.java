/*
 * Hosts a tab strip bound to a ViewPager whose pages come from PropagandaSubMenuAdapter.
 * onCreateView inflates the layout and then calls initViews, which connects the pager and tabs,
 * keeps the first three tabs and adjusts their spacing. It then calls initTabListener, which maps
 * a selected tab to the pager page at the same index. initViews must run first, because the
 * listener reads the tabLayout and viewPager fields that it sets. setTabMargins uses reflection to
 * read the TabLayout's private "mTabStrip" field and gives every tab view an equal share of the
 * width with fixed side margins.
 */
package com.syvatia.xueliang.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syvatia.xueliang.R;
import com.syvatia.xueliang.adapter.PropagandaSubMenuAdapter;

import java.lang.reflect.Field;

public class PropagandaFragmet extends Fragment {

    TabLayout tabLayout;
    ViewPager viewPager;

    private TabLayout.Tab firstTab;
    private TabLayout.Tab secondTab;
    private TabLayout.Tab thirdTab;

    /**
     * The value is stored under the key "ARGS"; no code in this class reads it back.
     */
    public static PropagandaFragmet newInstance(String param1) {
        PropagandaFragmet fragment = new PropagandaFragmet();
        Bundle args = new Bundle();
        args.putString("ARGS", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_training,
                container,
                false);

        initViews(view);
        initTabListener(view);

        return view;
    }

    private void initViews(View view) {

        tabLayout = view.findViewById(R.id.tabLayout_home_fragment);
        viewPager = view.findViewById(R.id.viewPager_home_fragment);

        // The child fragment manager makes this fragment own the page fragments, so they are saved
        // and restored along with it.
        final PropagandaSubMenuAdapter adapter = new PropagandaSubMenuAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // setupWithViewPager creates one tab per adapter page, so the getTabAt calls below only
        // find tabs after this call; an index past the page count returns null.
        tabLayout.setupWithViewPager(viewPager);

        firstTab = tabLayout.getTabAt(0);
        secondTab = tabLayout.getTabAt(1);
        thirdTab = tabLayout.getTabAt(2);

        viewPager.setCurrentItem(0);//设置viewPager 默认显示第0个Fragment
        // Each tab gets 10 dp on the left and 10 dp on the right.
        setTabMargins(tabLayout, 10, 10);
    }

    private void initTabListener(View view) {
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each tab is compared by identity with the tab at each index, so the tab at index
                // i shows page i.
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
     * Depends on the private field name "mTabStrip" of the support TabLayout, looked up on the
     * runtime class of the given layout.
     */
    public void setTabMargins(TabLayout tabLayout, int leftMargin, int rightMargin) {
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout layout = null;
        try {
            layout = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // applyDimension converts dp to pixels with the system display density. For example, 10 dp
        // at density 2.0 becomes 20 px, and the cast drops any fraction.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftMargin, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightMargin, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            // Padding is cleared so that only the margins set below space the tabs apart.
            child.setPadding(0,0,0,0);
            // A width of 0 with weight 1 splits the strip evenly among the tabs, and each tab's
            // margins come out of its share.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
