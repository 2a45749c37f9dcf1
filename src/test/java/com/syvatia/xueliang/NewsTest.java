/*
 * Robolectric tests that sign in before each test, open the news screens and check their lists,
 * detail screens, sharing, view counters and paging against the data read through ServerTest's
 * data(...). The two loaded helpers are the common entry point: every list assertion runs only
 * after a fragment's recyclerview holds at least one row. Counters are read before an action, and
 * the test then awaits a rise of exactly one instead of asserting it at once. Failing loads run
 * inside offline(...), and screens left while loading run inside held(...).
 */
package com.syvatia.xueliang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.google.gson.Gson;
import com.syvatia.xueliang.activity.FazhiVideoDetailActivity;
import com.syvatia.xueliang.activity.MainActivity;
import com.syvatia.xueliang.activity.NewsDetailActivity;
import com.syvatia.xueliang.activity.PinganVideoDetailActivity;
import com.syvatia.xueliang.activity.SHSYActivity;
import com.syvatia.xueliang.activity.SHSYDetailctivity;
import com.syvatia.xueliang.activity.SHSYGridImageActivity;
import com.syvatia.xueliang.activity.SWGKActivity;
import com.syvatia.xueliang.activity.TZGGActivity;
import com.syvatia.xueliang.activity.ZhengFaDetailActivity;
import com.syvatia.xueliang.activity.ZhengfaNewsActivity;
import com.syvatia.xueliang.model.vo.NewsVO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** News lists, sharing, paintings and photos, news detail, publicity videos. */
public class NewsTest extends ServerTest {
    /**
     * Every list here depends on the signed-in user, because the lists are filtered by that user's
     * branch of the area tree.
     */
    @Before
    public void signInFirst() throws Exception {
        signIn("13800000001", "123456");
    }

    /** The list of the fragment's page, once its first page (asked 2 s after the pull) arrived. */
    static RecyclerView loaded(Fragment page) throws Exception {
        // The request is only made 2 s after the pull, so idling that long comes before any
        // waiting on the adapter.
        idle(2000);
        // getView() is null until the fragment has created its view, so only fragments that were
        // already shown can be passed in.
        final RecyclerView list = page.getView().findViewById(R.id.recyclerview);
        // Awaited rather than asserted, because the reply arrives after the request is sent.
        await(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /**
     * Takes the activity's first fragment, so lists on other pager pages need the Fragment
     * overload, as the village tab below does with index 2.
     */
    static RecyclerView loaded(FragmentActivity a) throws Exception {
        return loaded(a.getSupportFragmentManager().getFragments().get(0));
    }

    @Test
    public void newsListShowsItsTypeForTheUsersAreaAndRowOpensDetail() throws Exception {
        SWGKActivity a = Robolectric.buildActivity(SWGKActivity.class).setup().get();
        TabLayout tabs = a.findViewById(R.id.tabLayout_home_fragment);
        // The tab titles fix which fragment index holds which type: 0 for type 6 and 2 for type 8.
        assertEquals("财务公开", tabs.getTabAt(0).getText().toString());
        assertEquals("村务公开", tabs.getTabAt(2).getText().toString());
        RecyclerView list = loaded(a);
        // type 6 of the user's branch of the area tree: the other district's item is not listed
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("财务公开：本月工作简报", text(row(list, 0), R.id.tv_short_desc));
        // This list has no share icon, so the whole row is the click target (compare the title
        // click in the share test).
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_share).getVisibility());
        row(list, 0).performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent is read
        // exactly once.
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("i26", ((NewsVO) detail.getSerializableExtra("NEWS_INTENT_KEY")).getInformationid());
        ((ViewPager) a.findViewById(R.id.viewPager_home_fragment)).setCurrentItem(2);
        // After the pager moves to page 2, that page's fragment is index 2, and loaded(a) would
        // still read page 0.
        list = loaded(a.getSupportFragmentManager().getFragments().get(2));
        // type 8: the item of the user's own village is listed too
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 is the second of the two rows, the one from the user's own village.
        assertEquals("村务公开：专题报道", text(row(list, 1), R.id.tv_short_desc));
    }

    @Test
    public void shareIconHandsTitleAndLinkToTheChooser() throws Exception {
        ZhengfaNewsActivity a = Robolectric.buildActivity(ZhengfaNewsActivity.class).setup().get();
        RecyclerView list = loaded(a);
        assertEquals("热点新闻第17期", text(row(list, 0), R.id.tv_short_desc_haspic));
        // The share click must not also open the row, or the next started intent would be the
        // detail screen and not the chooser.
        row(list, 0).findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the title, a newline, then the item's detail page address ending in
        // its id.
        assertEquals("热点新闻第17期\nhttp://203.0.113.10:80/spywBeta/pages/articleDetails/articleDetical.html?id=i1",
                send.getStringExtra(Intent.EXTRA_TEXT));
        // with a share icon, the title (not the row) opens the item
        row(list, 1).findViewById(R.id.tv_short_desc).performClick();
        assertEquals("i2", ((NewsVO) shadowOf(a).getNextStartedActivity().getSerializableExtra("NEWS_INTENT_KEY")).getInformationid());
    }

    @Test
    public void paintingsOpenAsGridThenGalleryAndCountAView() throws Exception {
        SHSYActivity a = Robolectric.buildActivity(SHSYActivity.class).setup().get();
        RecyclerView list = loaded(a);
        row(list, 0).performClick();
        Intent toGrid = shadowOf(a).getNextStartedActivity();
        assertEquals(SHSYGridImageActivity.class.getName(), toGrid.getComponent().getClassName());
        // Building the grid from the recorded intent carries over the extras that the list row put
        // in.
        SHSYGridImageActivity grid = Robolectric.buildActivity(SHSYGridImageActivity.class, toGrid).setup().get();
        GridView images = grid.findViewById(R.id.gd_images);
        assertEquals(3, images.getAdapter().getCount());
        // The count is read before the gallery opens, because opening it is what raises the stored
        // count.
        long views = count(data("news"), "informationid", "i24", "count");
        // Position 1 is the second of the three images, so the gallery starts there and shows
        // "2/3".
        images.performItemClick(null, 1, 1);
        SHSYDetailctivity gallery = Robolectric.buildActivity(SHSYDetailctivity.class, shadowOf(grid).getNextStartedActivity()).setup().get();
        assertEquals("2/3 作品2", text(gallery, R.id.shsy_remark));
        assertEquals("作者：赵六", text(gallery, R.id.author));
        assertEquals("作品名：秋收", text(gallery, R.id.works));
        ((ViewPager) gallery.findViewById(R.id.shsy_viewPager)).setCurrentItem(2);
        assertEquals("3/3 作品3", text(gallery, R.id.shsy_remark));
        // One opening of the gallery raises the item's stored count by exactly one.
        await(() -> count(data("news"), "informationid", "i24", "count") == views + 1);
        // The switcher asks the activity for landscape, which the shadow records as the requested
        // orientation.
        gallery.findViewById(R.id.tv_switcher).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, gallery.getRequestedOrientation());
    }

    @Test
    public void newsDetailShowsTheItemsPageAndCountsARead() throws Exception {
        // The extra is built the same way the list would send it: the stored item parsed into a
        // NewsVO.
        NewsVO news = new Gson().fromJson(item(data("news"), "informationid", "i2"), NewsVO.class);
        // The count is kept as a String in NewsVO, hence the parseInt below.
        final String reads = news.getCount();
        NewsDetailActivity a = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent().putExtra("NEWS_INTENT_KEY", news)).setup().get();
        assertEquals("热点新闻第16期", text(a, R.id.news_title));
        // Only the end of the info line is compared, and it shows the count from before this
        // opening was counted.
        assertTrue(text(a, R.id.news_info).endsWith("区委政法委  浏览 " + reads));
        assertEquals("http://203.0.113.10:80/spywBeta/pages/articleDetails/articleDetical.html?id=i2",
                shadowOf((WebView) a.findViewById(R.id.news_web)).getLastLoadedUrl());
        // The stored count ends one above what the screen showed, so the read is counted after the
        // page was filled in.
        await(() -> count(data("news"), "informationid", "i2", "count") == Integer.parseInt(reads) + 1);
    }

    @Test
    public void publicityTabOpensEachKindOfItem() throws Exception {
        MainActivity m = main();
        ((BottomNavigationBar) m.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
        idle();
        Fragment publicity = m.getSupportFragmentManager().findFragmentById(R.id.sub_content);
        ((ViewPager) publicity.getView().findViewById(R.id.viewPager_home_fragment)).setCurrentItem(1);

        // Setting page 1 just above puts the pager on the middle page, so the pages at 0 and 2 are
        // created as its neighbours, which these three loaded calls need.
        RecyclerView pingan = loaded(publicity.getChildFragmentManager().getFragments().get(0));
        // The count is read before the click, because the video screen shows it and then raises
        // it.
        long views = count(data("safety"), "safetyPyId", "a1", "safetyPyViewcount");
        row(pingan, 0).performClick();
        Activity video = Robolectric.buildActivity(PinganVideoDetailActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        assertEquals("平安宣传", text(video, R.id.tv_title));
        // The screen shows the count from before this opening.
        assertEquals("浏览次数:" + views, text(video, R.id.tv_read_number));
        await(() -> count(data("safety"), "safetyPyId", "a1", "safetyPyViewcount") == views + 1);

        RecyclerView fazhi = loaded(publicity.getChildFragmentManager().getFragments().get(1));
        // This counter is read the same way from the legal videos, keyed by videoId.
        final long legalViews = count(data("legal"), "videoId", "f1", "videoViewCount");
        row(fazhi, 0).performClick();
        video = Robolectric.buildActivity(FazhiVideoDetailActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        assertEquals("法治课堂第16讲", text(video, R.id.tv_video_title));
        await(() -> count(data("legal"), "videoId", "f1", "videoViewCount") == legalViews + 1);

        RecyclerView zhengfa = loaded(publicity.getChildFragmentManager().getFragments().get(2));
        row(zhengfa, 0).performClick();
        // Every detail screen is built from the intent that the main activity recorded for the row
        // click.
        Activity news = Robolectric.buildActivity(ZhengFaDetailActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        assertEquals("政法新闻", text(news, R.id.title_name));
        assertEquals("法治淮安：本月工作简报", text(news, R.id.zhengfa_title));
    }

    @Test
    public void loadMoreAppendsTheNextPageAndPullToRefreshStartsAgain() throws Exception {
        ZhengfaNewsActivity a = Robolectric.buildActivity(ZhengfaNewsActivity.class).setup().get();
        final RecyclerView list = loaded(a);
        // A first page holds 15 rows.
        assertEquals(15, list.getAdapter().getItemCount());
        // Scrolling to the last row triggers the load-more, and the 3 s idle covers its delayed
        // request.
        list.smoothScrollToPosition(14);
        idle(3000);
        // 17 rows means the second page added 2.
        rows(list, 17);
        // Row 16 has to be laid out before row() can read it.
        list.scrollToPosition(16);
        idle();
        assertEquals("热点新闻第1期", text(row(list, 16), R.id.tv_short_desc_haspic));
        // A positive drag pulls down and refreshes, which replaces the list with the first page
        // again: 15 rows, not 32.
        drag(list, 600);
        idle(3000);
        rows(list, 15);
    }

    @Test
    public void failedPageLoadShowsTheErrorAlert() throws Exception {
        // Whatever the lambda returns is what offline returns, so the alert text is compared
        // outside it.
        assertEquals("数据异常，请稍后再试", offline(() -> {
            Robolectric.buildActivity(TZGGActivity.class).setup();
            idle(2000);
            // The alert only appears after the failed reply, so it is awaited before it is read.
            await(() -> dialog() != null);
            return dialog();
        }));
    }

    @Test // a failed load-more skipped the page it asked for
    public void loadMoreAfterAFailedOneAsksForTheSamePage() throws Exception {
        ZhengfaNewsActivity a = Robolectric.buildActivity(ZhengfaNewsActivity.class).setup().get();
        final RecyclerView list = loaded(a);
        // The load-more fails offline first, and the error alert confirms that it finished.
        offline(() -> {
            drag(list, -300);
            idle(2000);
            await(() -> dialog() != null);
            return null;
        });
        drag(list, -300);
        idle(2000);
        // 17 rows, the same as a load-more that never failed, shows that the retry asked for page
        // two again.
        rows(list, 17);
    }

    @Test // a news list left while its page was loading crashed the app when it failed, as did one left before it asked
    public void newsListLeftBeforeItsPageCameStaysUp() throws Exception {
        // This screen is destroyed right after setup, before its delayed request goes out; idling
        // afterwards lets that request fire with the screen gone.
        Robolectric.buildActivity(TZGGActivity.class).setup().destroy();
        idle(2000);
        // The second case is destroyed after its request was sent, while the page is still
        // loading.
        held(() -> {
            ActivityController<TZGGActivity> c = Robolectric.buildActivity(TZGGActivity.class).setup();
            idle(2000);
            return c.destroy();
        });
    }

    @Test // the publicity tab left while its pages were loading crashed the app when they failed
    public void publicityTabLeftWhileItsPagesLoadStaysUp() throws Exception {
        MainActivity m = main();
        BottomNavigationBar bar = m.findViewById(R.id.bottom_navigation_bar);
        bar.selectTab(2);
        idle();
        Fragment publicity = m.getSupportFragmentManager().findFragmentById(R.id.sub_content);
        ((ViewPager) publicity.getView().findViewById(R.id.viewPager_home_fragment)).setCurrentItem(2);
        held(() -> {
            idle(2000);
            // Leaving for tab 1 while the pages load must not bring the app down when they finish.
            bar.selectTab(1);
            idle();
            return null;
        });
    }
}
