package com.syvatia.xueliang.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.ServerTest;
import com.syvatia.xueliang.activity.MainActivity;
import com.syvatia.xueliang.activity.VideoPlayActivity;
import com.syvatia.xueliang.model.vo.VideoVO;
import com.syvatia.xueliang.utils.CommUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class VideoViewFragmentTest extends ServerTest {

    /** Signs in and opens MainActivity's camera list (two cameras for this village), the video platform signed in. */
    private static MainActivity openCameras() throws Exception {
        signIn("13800000001", "123456");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = a.findViewById(R.id.location_list_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2
                && CommUtils.getObject(a, CommUtils.PREFS_NAME, "SYVATIA_LOGIN_TOKEN", null) != null);
        return a;
    }

    @Test
    public void rowTappedAfterSearchAndRefreshOpensItsCamera() throws Exception {
        MainActivity a = openCameras();
        ListView list = a.findViewById(R.id.location_list_view);
        ((EditText) a.findViewById(R.id.location_search)).setText("广场");
        ((TwinklingRefreshLayout) a.findViewById(R.id.refresh_area)).startRefresh();
        await(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        VideoVO opened = (VideoVO) shadowOf(a).getNextStartedActivity().getSerializableExtra("LOCATIONVO_OBJ_KEY");
        assertEquals(((VideoVO) list.getAdapter().getItem(0)).getCamera_id(), opened.getCamera_id());
    }

    @Test
    public void liveViewPlaysAgainAfterAPause() throws Exception {
        MainActivity a = openCameras();
        ((ListView) a.findViewById(R.id.location_list_view)).performItemClick(null, 0, 0);
        Intent play = shadowOf(a).getNextStartedActivity();
        ActivityController<VideoPlayActivity> c = Robolectric.buildActivity(VideoPlayActivity.class, play).setup();
        VideoPlayFragment f = (VideoPlayFragment) c.get().getFragmentManager().findFragmentByTag("VideoPlay");
        await(f::isPlaying);
        c.pause();
        assertFalse(f.isPlaying());
        c.resume();
        assertTrue(f.isPlaying());
    }
}
