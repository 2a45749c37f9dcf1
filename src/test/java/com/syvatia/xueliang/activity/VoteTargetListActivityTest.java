package com.syvatia.xueliang.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class VoteTargetListActivityTest extends ServerTest {

    @Test
    public void reloadDropsTheEarlierChoice() throws Exception {
        signIn("13800000001", "123456");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VoteTargetListActivity.class)
                .putExtra("VOTE_ID_KEY", "v1").putExtra("VOTE_MAX_NUMBER", 2).putExtra("VOTE_TITLE", "最美村干部评选");
        VoteTargetListActivity a = Robolectric.buildActivity(VoteTargetListActivity.class, i).setup().get();
        GridView grid = a.findViewById(R.id.vote_target_list_view);
        await(() -> grid.getAdapter() != null);
        ListAdapter first = grid.getAdapter();
        grid.performItemClick(null, 0, 0);
        ((TwinklingRefreshLayout) a.findViewById(R.id.refresh_vote_target_list)).startRefresh();
        await(() -> grid.getAdapter() != first);
        a.findViewById(R.id.title_right).performClick();
        assertEquals("请选择投票人", ShadowToast.getTextOfLatestToast());
    }
}
