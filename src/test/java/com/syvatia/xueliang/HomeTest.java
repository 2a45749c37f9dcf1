/*
 * Tests of the home page opened after signing in: the notice and the question page it opens, and
 * the nine menu tiles with the screen and server-side visit record each one produces. The other
 * tests tap the notice with no stored login, before it has loaded, or with its reply arriving
 * after the screen has closed. openHome stores the login and builds a fresh home screen before
 * every test. The notice tests clear the started-activity queue first, so next(...) reports only
 * what the tap started.
 */
package com.syvatia.xueliang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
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
import com.syvatia.xueliang.utils.CommUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The home page (GridMenuFragment in MainMenuActivity). */
public class HomeTest extends ServerTest {
    private MainMenuActivity home;

    @Before
    public void openHome() throws Exception {
        signIn("13800000001", "123456");
        home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
    }

    @Test
    public void noticeShowsAndOpensItsQuestionPage() throws Exception {
        TextView notice = home.findViewById(R.id.mtv_sys_msg);
        // The notice text comes from the server, so the test waits for it to appear.
        await(() -> notice.getText().toString().contains("请各村居民于本周内完成平安建设问卷"));
        notice.performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewLoadUrlActivity.class.getName(), page.getComponent().getClassName());
        // The page URL and its title are handed to the web view screen as extras.
        assertEquals("http://203.0.113.10:80/spywBeta/pages/articleDetails/question.html?id=p1&realname=1&code=3",
                page.getStringExtra("WEB_VIEW_LOAD_URL"));
        assertEquals("问卷", page.getStringExtra("WEB_VIEW_TITLE_NAME"));
    }

    @Test
    public void eachTileOpensItsScreenAndRecordsTheVisit() throws Exception {
        // Entry i belongs to tile i. The null entry marks tile 1, which opens a choice dialog
        // instead of a screen.
        Class<?>[] screens = {VideoViewActivity.class, null, SWGKActivity.class, ZhengfaNewsActivity.class, PAXCActivity.class,
                SHSYActivity.class, EventListActivity.class, TZGGActivity.class, NoCreditActivity.class};
        // The url_type each tile's visit must carry, by tile index.
        String[] types = {"85", "89", "88", "97", "87", "90", "91", "92", "93"};
        GridView tiles = home.findViewById(R.id.gv_submenu);
        for (int i = 0; i < 9; i++) {
            // The visit count before the tap gives the index at which the new record is read.
            int before = data("browse").size();
            tiles.performItemClick(null, i, 0);
            if (screens[i] == null) { // 民意调查 asks which: vote, then (tapped again) poll
                tapDialog(R.id.vote_layout);
                assertEquals(VoteActivity.class.getName(), next(home));
                tiles.performItemClick(null, 1, 0);
                tapDialog(R.id.poll_layout);
                screens[i] = PollActivity.class;
            }
            assertEquals(screens[i].getName(), next(home));
            // Tile 1 is tapped twice (vote, then poll), so it adds two visits. With 5 visits
            // before, the loop waits for 7 and checks the record at index 5.
            int visits = before + (i == 1 ? 2 : 1);
            await(() -> data("browse").size() >= visits);
            JsonObject visit = data("browse").get(before).getAsJsonObject();
            assertEquals(types[i], visit.get("url_type").getAsString());
            // Every visit belongs to user 1, the account openHome signs in.
            assertEquals("1", visit.get("userId").getAsString());
        }
    }

    @Test // the notice tapped with no login stored crashed the app
    public void noticeTappedWithoutAStoredLoginOpensNothing() throws Exception {
        TextView notice = home.findViewById(R.id.mtv_sys_msg);
        await(() -> notice.getText().length() > 0);
        // The stored login is removed only after the notice has loaded, so the tap has a notice
        // but no login.
        RuntimeEnvironment.getApplication().getSharedPreferences(CommUtils.PREFS_NAME, Context.MODE_PRIVATE).edit().remove("LOGINVO_DATA").commit();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        notice.performClick();
        assertNull(next(home));
    }

    @Test // the notice tapped before it loaded crashed the app, and so did one arriving after the screen closed
    public void noticeNotLoadedOpensNothingAndALateOneIsDropped() throws Exception {
        // The screen is built while offline, so its notice has not loaded when it is tapped.
        MainMenuActivity down = offline(() -> {
            MainMenuActivity m = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
            replies();
            return m;
        });
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        down.findViewById(R.id.mtv_sys_msg).performClick();
        assertNull(next(down));
        synchronized (server) { // the notice waits until the screen is closed
            Robolectric.buildActivity(MainMenuActivity.class).setup().destroy();
        }
        // Lets the held reply arrive for the destroyed screen; the test passes if nothing crashes.
        replies();
    }
}
