/*
 * Tests of the vote and poll lists, the web page screen and the candidate grid, run after a
 * village user signs in. Intents started during sign-in are cleared, so getNextStartedActivity
 * only returns the ones the test causes. candidates() opens vote v1 directly with a limit of two
 * votes, votes() reads a candidate's stored count, and voteTab() opens the same list inside
 * MainActivity. Paging tests pull the lists up or down and count rows, and the offline tests check
 * that a failed page is asked for again, and that a reload or a reused row carries nothing over
 * from before.
 */
package com.syvatia.xueliang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.syvatia.xueliang.activity.MainActivity;
import com.syvatia.xueliang.activity.PollActivity;
import com.syvatia.xueliang.activity.VoteActivity;
import com.syvatia.xueliang.activity.VoteTargetListActivity;
import com.syvatia.xueliang.activity.WebViewLoadUrlActivity;
import com.syvatia.xueliang.adapter.VoteTargetListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Votes, polls, the web page, voting for candidates, paging and the vote limit. */
public class OpinionTest extends ServerTest {
    @Before
    public void signInVillageUser() throws Exception {
        signIn("13800000001", "123456");
        // Clears anything signIn recorded, so the first getNextStartedActivity in a test is the
        // test's own.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The candidates of vote v1 (at most 2 votes), once listed. */
    private static VoteTargetListActivity candidates() throws Exception {
        // The maximum of 2 is what makes the third pick in the limit test fail.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), VoteTargetListActivity.class)
                .putExtra("VOTE_ID_KEY", "v1").putExtra("VOTE_MAX_NUMBER", 2).putExtra("VOTE_TITLE", "最美村干部评选");
        VoteTargetListActivity screen = Robolectric.buildActivity(VoteTargetListActivity.class, start).setup().get();
        rows(screen.findViewById(R.id.vote_target_list_view), 3);
        return screen;
    }

    private static long votes(String candidate) {
        // The first stored vote is v1, whose candidate array is keyed by videoActiveId and holds
        // each candidate's count in videoActiveVote.
        return count(data("votes").get(0).getAsJsonObject().getAsJsonArray("videoResearchActiveinfo"), "videoActiveId", candidate, "videoActiveVote");
    }

    /** The list of MainActivity's vote tab, once its first page is in. */
    private static AbsListView voteTab(MainActivity main) throws Exception {
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(1);
        idle();
        AbsListView votes = main.findViewById(R.id.vc_list_view);
        // Ten rows is a full first page; the paging tests count past it.
        rows(votes, 10);
        return votes;
    }

    @Test
    public void votesListTheAreasVotesAndOpenTheEvaluationPage() throws Exception {
        VoteActivity screen = Robolectric.buildActivity(VoteActivity.class).setup().get();
        AbsListView list = screen.findViewById(R.id.vc_list_view);
        rows(list, 10);
        // getChildAt(0) is the top row only while the list has not scrolled.
        assertEquals("最美村干部评选", text(list.getChildAt(0), R.id.vote_title));
        // Position 1 is the second vote, so the address carries id v2.
        list.performItemClick(null, 1, 0);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewLoadUrlActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("投票", page.getStringExtra("WEB_VIEW_TITLE_NAME"));
        assertEquals("http://203.0.113.10:80/spywBeta/pages/articleDetails/evaluation.html?id=v2&userId=1&code=3", page.getStringExtra("WEB_VIEW_LOAD_URL"));
    }

    @Test
    public void pollsListTheAreasPollsAndOpenTheQuestionPage() throws Exception {
        PollActivity screen = Robolectric.buildActivity(PollActivity.class).setup().get();
        AbsListView list = screen.findViewById(R.id.poll_list_view);
        rows(list, 10);
        assertEquals("平安建设满意度问卷", text(list.getChildAt(0), R.id.poll_name));
        // Position 0 opens the first poll, p1.
        list.performItemClick(null, 0, 0);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals("问卷", page.getStringExtra("WEB_VIEW_TITLE_NAME"));
        assertEquals("http://203.0.113.10:80/spywBeta/pages/articleDetails/question.html?id=p1&realname=1&code=3", page.getStringExtra("WEB_VIEW_LOAD_URL"));
    }

    @Test
    public void webPageShowsTheAddressUnderTheTitle() {
        String url = "http://203.0.113.10:80/spywBeta/pages/articleDetails/question.html?id=p2&realname=1&code=3";
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WebViewLoadUrlActivity.class)
                .putExtra("WEB_VIEW_LOAD_URL", url).putExtra("WEB_VIEW_TITLE_NAME", "问卷");
        WebViewLoadUrlActivity screen = Robolectric.buildActivity(WebViewLoadUrlActivity.class, start).setup().get();
        assertEquals("问卷", text(screen, R.id.title_name));
        // The screen loads exactly the address it was given.
        assertEquals(url, shadowOf((android.webkit.WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void voteTabOpensTheCandidatesAndTheVotesAreCounted() throws Exception {
        MainActivity main = main();
        AbsListView votes = voteTab(main);
        votes.performItemClick(null, 0, 0);
        Intent start = shadowOf(main).getNextStartedActivity();
        VoteTargetListActivity screen = Robolectric.buildActivity(VoteTargetListActivity.class, start).setup().get();
        AbsListView grid = screen.findViewById(R.id.vote_target_list_view);
        rows(grid, 3);
        assertEquals("最美村干部评选", text(screen, R.id.title_name));
        // Photos load after the rows are listed, so the third candidate's image is awaited.
        await(() -> ((ImageView) grid.getChildAt(2).findViewById(R.id.target_img)).getDrawable() != null);
        assertEquals("吴三", text(grid.getChildAt(2), R.id.target_name));
        // The counts are read before voting, so each can be checked for a rise of exactly one.
        long first = votes("v1-1"), third = votes("v1-3");
        // Positions 0 and 2 are candidates v1-1 and v1-3; title_right sends the picks.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 0);
        screen.findViewById(R.id.title_right).performClick();
        await(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(first + 1, votes("v1-1"));
        assertEquals(third + 1, votes("v1-3"));
        // The grid also shows the new count after the vote succeeds.
        assertEquals(String.valueOf(third + 1), text(grid.getChildAt(2), R.id.target_vote_count));
    }

    @Test
    public void candidatesArePickedUpToTheVotesMaximum() throws Exception {
        VoteTargetListActivity screen = candidates();
        AbsListView grid = screen.findViewById(R.id.vote_target_list_view);
        // Sending with nothing picked is refused with a toast.
        screen.findViewById(R.id.title_right).performClick();
        assertEquals("请选择投票人", ShadowToast.getTextOfLatestToast());
        // The third pick goes over the limit of 2: a toast appears and row 2 stays unselected.
        for (int i = 0; i < 3; i++) grid.performItemClick(null, i, 0);
        assertEquals("本场投票最多选择2个", ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals(R.drawable.unselectreveal, shadowOf(grid.getChildAt(2).findViewById(R.id.target_vote_select).getBackground()).getCreatedFromResId());
        grid.performItemClick(null, 0, 0); // unpicked, which frees a place
        grid.performItemClick(null, 2, 0);
        // The idle lets the grid redraw before the backgrounds are read.
        idle();
        assertEquals(R.drawable.selectreveal, shadowOf(grid.getChildAt(2).findViewById(R.id.target_vote_select).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.unselectreveal, shadowOf(grid.getChildAt(0).findViewById(R.id.target_vote_select).getBackground()).getCreatedFromResId());
    }

    @Test
    public void votesLoadTheNextPageAndRefreshStartsAgain() throws Exception {
        VoteActivity screen = Robolectric.buildActivity(VoteActivity.class).setup().get();
        AbsListView list = screen.findViewById(R.id.vc_list_view);
        rows(list, 10);
        // Pulling up adds one row, and pulling down refreshes back to the first page of 10.
        drag(list, -300);
        rows(list, 11);
        drag(list, 300);
        rows(list, 10);
    }

    @Test
    public void pollsLoadTheNextPage() throws Exception {
        PollActivity screen = Robolectric.buildActivity(PollActivity.class).setup().get();
        AbsListView list = screen.findViewById(R.id.poll_list_view);
        rows(list, 10);
        drag(list, -300);
        rows(list, 11);
        // Row 10 is the single poll on the second page.
        assertEquals("反诈宣传问卷", text(row(list, 10), R.id.poll_name));
    }

    @Test // loading more after a failed first page crashed the list
    public void pollsLoadMoreAfterAFailedFirstPageListsTheFirstPage() throws Exception {
        // The first page failed, so the pull-up must fetch the first page, not the second.
        PollActivity screen = openOffline(PollActivity.class);
        AbsListView list = screen.findViewById(R.id.poll_list_view);
        drag(list, -300);
        rows(list, 10);
    }

    @Test // a failed load-more skipped its page
    public void pollsLoadMoreAfterAFailureLoadsThatPage() throws Exception {
        AbsListView list = Robolectric.buildActivity(PollActivity.class).setup().get().findViewById(R.id.poll_list_view);
        rows(list, 10);
        // The load-more fails offline and its alert shows, then the same pull online must bring in
        // row 11.
        offline(() -> { drag(list, -300); await(() -> dialog() != null); return null; });
        drag(list, -300);
        rows(list, 11);
    }

    @Test // a reload kept the choices made in the grid it replaced
    public void reloadDropsTheEarlierChoice() throws Exception {
        VoteTargetListActivity screen = candidates();
        GridView grid = screen.findViewById(R.id.vote_target_list_view);
        // The old adapter is kept so the reload can be recognised by its replacement.
        ListAdapter first = grid.getAdapter();
        grid.performItemClick(null, 0, 0);
        ((TwinklingRefreshLayout) screen.findViewById(R.id.refresh_vote_target_list)).startRefresh();
        await(() -> grid.getAdapter() != first);
        screen.findViewById(R.id.title_right).performClick();
        // The "nothing picked" toast shows that the pick made before the reload was dropped.
        assertEquals("请选择投票人", ShadowToast.getTextOfLatestToast());
    }

    @Test // a reused candidate row kept, or got late, the photo of the candidate it showed before
    public void reusedCandidateRowShowsNoEarlierPhoto() throws Exception {
        GridView grid = candidates().findViewById(R.id.vote_target_list_view);
        VoteTargetListAdapter adapter = (VoteTargetListAdapter) grid.getAdapter();
        adapter.getItem(1).setVideoActivePath(""); // a candidate without a photo
        // Row 0's photo starts loading into this view.
        View row = adapter.getView(0, null, grid);
        ImageView photo = row.findViewById(R.id.target_img);
        // After reuse for candidate 1, row 0's late photo must not land in the view.
        adapter.getView(1, row, grid); // reused before the first photo arrived
        replies();
        assertNull(photo.getDrawable());
        adapter.getView(0, row, grid);
        await(() -> photo.getDrawable() != null);
        // Reuse after the photo was shown must also clear it.
        adapter.getView(1, row, grid); // reused after it arrived
        assertNull(photo.getDrawable());
    }

    @Test // loading more on the vote tab after its first page failed crashed the app
    public void voteTabLoadMoreAfterAFailedFirstPageListsTheFirstPage() throws Exception {
        MainActivity main = main();
        // The tab's first page fails offline, and the error alert confirms the failure before
        // going on.
        offline(() -> { ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(1); await(() -> dialog() != null); return null; });
        AbsListView votes = main.findViewById(R.id.vc_list_view);
        drag(votes, -300);
        rows(votes, 10);
    }

    @Test // each loaded page sent the vote tab's list back to its top
    public void voteTabKeepsItsPlaceWhenTheNextPageLoads() throws Exception {
        MainActivity main = main();
        AbsListView votes = voteTab(main);
        drag(votes, -300);
        rows(votes, 11);
        idle();
        // A first visible position above zero means the list stayed scrolled while the page was
        // appended.
        assertTrue(votes.getFirstVisiblePosition() > 0);
    }
}
