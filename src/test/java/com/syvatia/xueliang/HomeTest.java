package com.syvatia.xueliang;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syvatia.xueliang.activity.EventListActivity;
import com.syvatia.xueliang.activity.MainMenuActivity;
import com.syvatia.xueliang.activity.NoCreditActivity;
import com.syvatia.xueliang.activity.PAXCActivity;
import com.syvatia.xueliang.activity.PollActivity;
import com.syvatia.xueliang.activity.SHSYActivity;
import com.syvatia.xueliang.activity.SWGKActivity;
import com.syvatia.xueliang.activity.TZGGActivity;
import com.syvatia.xueliang.activity.VideoViewActivity;
import com.syvatia.xueliang.activity.VoteActivity;
import com.syvatia.xueliang.activity.WebViewLoadUrlActivity;
import com.syvatia.xueliang.activity.ZhengfaNewsActivity;
import com.syvatia.xueliang.utils.DialogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 10-11: the home page (GridMenuFragment in MainMenuActivity). */
@Config(shadows = HomeTest.GlyphPaint.class)
public class HomeTest extends ServerTest {
    private MainMenuActivity home;

    @Before
    public void openHome() throws Exception {
        signIn("13800000001", "123456");
        home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
    }

    @After
    public void closeDialogs() {
        DialogUtils.dismissProgress();
    }

    @Test
    public void noticeShowsAndOpensItsQuestionPage() throws Exception {
        TextView notice = home.findViewById(R.id.mtv_sys_msg);
        await(() -> notice.getText().toString().contains("请各村居民于本周内完成平安建设问卷"));
        notice.performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewLoadUrlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://203.0.113.10:80/spywBeta/pages/articleDetails/question.html?id=p1&realname=1&code=3",
                page.getStringExtra("WEB_VIEW_LOAD_URL"));
        assertEquals("问卷", page.getStringExtra("WEB_VIEW_TITLE_NAME"));
    }

    @Test
    public void eachTileOpensItsScreenAndRecordsTheVisit() throws Exception {
        Class<?>[] screens = {VideoViewActivity.class, null, SWGKActivity.class, ZhengfaNewsActivity.class, PAXCActivity.class,
                SHSYActivity.class, EventListActivity.class, TZGGActivity.class, NoCreditActivity.class};
        String[] types = {"85", "89", "88", "97", "87", "90", "91", "92", "93"};
        GridView tiles = home.findViewById(R.id.gv_submenu);
        for (int i = 0; i < 9; i++) {
            int before = server.data.getAsJsonArray("browse") == null ? 0 : server.data.getAsJsonArray("browse").size();
            tiles.performItemClick(null, i, 0);
            if (screens[i] == null) { // 民意调查 asks which: vote, then (tapped again) poll
                ShadowDialog.getLatestDialog().findViewById(R.id.vote_layout).performClick();
                assertEquals(VoteActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
                tiles.performItemClick(null, 1, 0);
                ShadowDialog.getLatestDialog().findViewById(R.id.poll_layout).performClick();
                screens[i] = PollActivity.class;
            }
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            int visits = before + (i == 1 ? 2 : 1);
            await(() -> server.data.getAsJsonArray("browse") != null && server.data.getAsJsonArray("browse").size() >= visits);
            JsonObject visit = server.data.getAsJsonArray("browse").get(before).getAsJsonObject();
            assertEquals(types[i], visit.get("url_type").getAsString());
            assertEquals("1", visit.get("userId").getAsString());
        }
    }

    /** The notice is centred by a glyph's width, which Robolectric's legacy graphics leave at 0: measure it as measureText does. */
    @Implements(Paint.class)
    public static class GlyphPaint extends ShadowPaint {
        @Implementation
        protected void getTextBounds(String text, int start, int end, Rect bounds) {
            bounds.set(0, 0, (int) Math.ceil(measureText(text, start, end)), (int) getTextSize());
        }
    }
}
