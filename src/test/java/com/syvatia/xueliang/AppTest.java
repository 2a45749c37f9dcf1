/*
 * Tests of the main activity's bottom tabs, of the system message screen, and of process-wide
 * setup: the shared OkHttp client with its logging interceptor, and the file logger. The last two
 * tests cover leaving the app. A double back press on the main screen finishes every open
 * activity, and a destroyed activity must leave the application's activityList, the list those
 * exits work from. Most tests sign in first and then open their screens directly with Robolectric.
 */
package com.syvatia.xueliang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.syvatia.xueliang.activity.MainActivity;
import com.syvatia.xueliang.activity.ModifyPwdActivity;
import com.syvatia.xueliang.activity.SystemMsgActivity;
import com.syvatia.xueliang.activity.TZGGActivity;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.fragment.PropagandaFragmet;
import com.syvatia.xueliang.fragment.VideoViewFragment;
import com.syvatia.xueliang.fragment.VoteFragment;
import com.syvatia.xueliang.utils.FileLogger;
import com.utils.okhttp.HttpClient;
import com.utils.okhttp.log.LogInterceptor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import okhttp3.OkHttpClient;

/** The second main screen, the system message, the process. */
public class AppTest extends ServerTest {
    @Test
    public void mainActivityBarShowsItsThreeTabs() throws Exception {
        signIn("13800000001", "123456");
        MainActivity m = main();
        assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.sub_content) instanceof VideoViewFragment);
        BottomNavigationBar bar = m.findViewById(R.id.bottom_navigation_bar);
        bar.selectTab(1);
        // Runs queued work, so the tab's fragment swap has taken effect before the fragment
        // manager is read.
        idle();
        assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.sub_content) instanceof VoteFragment);
        rows(m.findViewById(R.id.vc_list_view), 10); // VoteFragment too crashes if left before its replies

        bar.selectTab(2);
        idle();
        Fragment publicity = m.getSupportFragmentManager().findFragmentById(R.id.sub_content);
        assertTrue(publicity instanceof PropagandaFragmet);
        // The publicity fragment holds its own tab row; only the first and third titles are
        // checked.
        TabLayout tabs = publicity.getView().findViewById(R.id.tabLayout_home_fragment);
        assertEquals("平安宣传", tabs.getTabAt(0).getText().toString());
        assertEquals("政法新闻", tabs.getTabAt(2).getText().toString());
        bar.selectTab(0);
        idle();
        assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.sub_content) instanceof VideoViewFragment);
    }

    @Test
    public void systemMessageShowsItsContent() {
        Activity a = Robolectric.buildActivity(SystemMsgActivity.class, new Intent().putExtra("Content", "今晚停电检修")).setup().get();
        assertEquals("今晚停电检修", text(a, R.id.tv_system_msg));
        a.findViewById(R.id.iv_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void processSetsUpTheLoggedClientAndTheFileLog() throws Exception {
        OkHttpClient client = HttpClient.getClient();
        // The shared client uses 10 000 ms for both connecting and reading.
        assertEquals(10000, client.connectTimeoutMillis());
        assertEquals(10000, client.readTimeoutMillis());
        // The logging interceptor sits at index 0 of the application interceptors.
        assertTrue(client.interceptors().get(0) instanceof LogInterceptor);
        signIn("13800000001", "123456");
        boolean logged = false;
        // Other requests log under the same "TAG" tag, so the loop accepts any line for the login
        // reply whose body begins with a status of 1.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG"))
            logged |= item.msg.startsWith("200 https://203.0.113.10/xlhaBeta/admin/loginAppNew.do {\"status\":1");
        assertTrue("the reply is logged", logged);

        // External storage is reported as mounted before the write. The line must end up at the
        // end of name.log in the external cache directory, with the tag and message wrapped in
        // info markers. The prefix before it is not checked.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileLogger.info("AppTest", "日志一行");
        File log = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "name.log");
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).endsWith(" <-info->AppTest : 日志一行</-info->\n"));
    }

    @Test
    public void backTwiceOnMainClosesEveryOpenedScreen() throws Exception {
        signIn("13800000001", "123456");
        // Opened before the main screen, so the exit must also finish an activity other than the
        // one receiving the key.
        Activity notices = Robolectric.buildActivity(TZGGActivity.class).setup().get();
        MainActivity m = main();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows a toast and leaves the screen open. The second, sent
        // straight after, finishes the main screen and the notices screen too.
        m.dispatchKeyEvent(back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        m.dispatchKeyEvent(back);
        assertTrue(m.isFinishing());
        assertTrue(notices.isFinishing());
    }

    @Test // every screen ever opened stayed held by the list that exit() finishes
    public void closedScreenLeavesTheExitList() {
        ActivityController<ModifyPwdActivity> screen = Robolectric.buildActivity(ModifyPwdActivity.class).setup();
        // Reads the application's private activityList by reflection. It holds the screen after
        // setup and must drop it once the screen is destroyed.
        List<?> held = ReflectionHelpers.getField(MyApplication.getInstance(), "activityList");
        assertTrue(held.contains(screen.get()));
        screen.pause().stop().destroy();
        assertFalse(held.contains(screen.get()));
    }
}
