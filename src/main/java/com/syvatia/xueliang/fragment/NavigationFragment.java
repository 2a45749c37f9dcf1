/*
 * Hosts a three-tab bottom navigation bar and swaps a child fragment into sub_content for each
 * tab: video, vote and propaganda. Tab fragments are created on first selection and cached in
 * fields, so switching back reuses the same instance. An optional ARGS string passed through
 * newInstance is shown in a text view.
 */
package com.syvatia.xueliang.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.syvatia.xueliang.R;

public class NavigationFragment extends Fragment implements BottomNavigationBar.OnTabSelectedListener {

    private BottomNavigationBar navigationBar;

    private TextView activityText;

    /**
     * Each is created lazily in onTabSelected and stays null until its tab is first chosen.
     */
    private VideoViewFragment videoViewFragment;
    private PropagandaFragmet propagandaFragment;
    private  VoteFragment voteFragment;



    /**
     * Packs args into the arguments Bundle under ARGS, which onCreateView reads back.
     */
    public static NavigationFragment newInstance(String args) {
        NavigationFragment f = new NavigationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ARGS",args);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_navigation_bar, container, false);

        activityText = view.findViewById(R.id.activity_text_view);

        // Arguments are optional; a missing Bundle or an empty ARGS leaves the text view with its
        // layout text.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String args = bundle.getString("ARGS");
            if (!TextUtils.isEmpty(args)) {
                activityText.setText(args);
            }
        }

        navigationBar = view.findViewById(R.id.bottom_navigation_bar);
        // Background style and mode are set before initialise(), which builds the tabs from these
        // settings and from the items added below.
        navigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        navigationBar.setMode(BottomNavigationBar.MODE_FIXED);

        // Tabs get positions 0, 1 and 2 in the order added here, and these must match the cases in
        // onTabSelected; position 0 starts selected.
        navigationBar.addItem(new BottomNavigationItem(R.drawable.view_monitor_selected, getString(R.string.nav_video_view)).setInactiveIconResource(R.drawable.view_monitor).setActiveColorResource(R.color.theme_color).setInActiveColorResource(R.color.black_1))
                .addItem(new BottomNavigationItem(R.drawable.vote_selected, getString(R.string.nav_vedio_view)).setInactiveIconResource(R.drawable.vote).setActiveColorResource(R.color.theme_color).setInActiveColorResource(R.color.black_1))
                .addItem(new BottomNavigationItem(R.drawable.legal_selected, getString(R.string.nav_vc_view)).setInactiveIconResource(R.drawable.legal).setActiveColorResource(R.color.theme_color).setInActiveColorResource(R.color.black_1))
                .setFirstSelectedPosition(0)
                .initialise();
        // The listener is registered after initialise; the first content is placed by
        // showDefaultTab rather than through onTabSelected.
        navigationBar.setTabSelectedListener(this);
        showDefaultTab();

        return view;
    }

    /**
     * Puts a new VideoViewFragment in sub_content. This instance is not stored in
     * videoViewFragment, so choosing tab 0 later creates and caches another one.
     */
    private void showDefaultTab() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.sub_content,VideoViewFragment.newInstance(getString(R.string.nav_video_view_en))).commit();
    }


    @Override
    public void onTabSelected(int position) {
        // Uses getFragmentManager(), the manager this fragment itself belongs to, to replace
        // sub_content.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        switch (position) {
            case 0:
                if (videoViewFragment == null) {
                    videoViewFragment = VideoViewFragment.newInstance(getString(R.string.nav_video_view_en));
                }
                transaction.replace(R.id.sub_content,videoViewFragment);
                break;
            case 1:
                if (voteFragment== null) {
                    voteFragment = VoteFragment.newInstance(getString(R.string.nav_vc_view_en));
                }
                transaction.replace(R.id.sub_content,voteFragment );
                break;
            case 2:
                if (propagandaFragment == null) {
                    propagandaFragment = PropagandaFragmet.newInstance(getString(R.string.nav_vedio_view_en));
                }
                transaction.replace(R.id.sub_content,propagandaFragment);
                break;
            default:
                break;
        }
        // Committed for every position; an unknown position commits a transaction with no
        // operations.
        transaction.commit();
    }

    @Override
    public void onTabUnselected(int position) {

    }

    /**
     * Tapping the tab that is already selected does nothing, so its fragment is neither recreated
     * nor reloaded.
     */
    @Override
    public void onTabReselected(int position) {

    }


}
