/*
 * Shows a paged list of vote items for the user's area and opens a web page for the chosen item. A
 * pull-down refresh resets page to 1 and calls loadVotes. Scrolling to the end loads more
 * automatically: it increments page and fetches again until page passes totalPages. The response
 * handler checks page to decide whether to replace the list and adapter or append to them, and
 * which indicator to close. On error, a failed load-more page is rolled back.
 */
package com.syvatia.xueliang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.utils.okhttp.HttpClient;
import com.utils.okhttp.callback.ParsedCallback;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.adapter.VoteListAdapter;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.model.response.VoteResponse;
import com.syvatia.xueliang.model.vo.LoginVO;
import com.syvatia.xueliang.model.vo.VoteVO;
import com.syvatia.xueliang.utils.CommUtils;
import com.syvatia.xueliang.utils.DialogUtils;
import com.syvatia.xueliang.utils.FileLogger;
import com.syvatia.xueliang.utils.JsonParser;

import java.util.List;

import okhttp3.Call;

public class VoteActivity extends BaseActivity {
    private ListView listView;
    private TwinklingRefreshLayout refreshLayout;
    private VoteListAdapter adapter;
    private List<VoteVO> voteList;
    /**
     * Page number of the latest request, starting at 1.
     */
    private int page = 1;
    /**
     * Page count from the last response; it is 0 until the first response arrives.
     */
    private int totalPages = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_vote_activity);
        MyApplication.getInstance().addActivity(this);
        initViews();
    }

    private void initViews() {
        setTitleText("投票调查");
        listView = findViewById(R.id.vc_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row position indexes voteList directly, since the adapter is built on that
                // list.
                if (voteList != null && voteList.size() > 0) {
                    VoteVO voteVO = voteList.get(position);
                    String voteId = voteVO.getVideoResearchId();
                    LoginVO loginVO = CommUtils.getLoginVO(VoteActivity.this);
                    Intent intent = new Intent(VoteActivity.this, WebViewLoadUrlActivity.class);
                    intent.putExtra("WEB_VIEW_TITLE_NAME", "投票");
                    // The web page gets the vote id, the user id and the user group id as query
                    // values.
                    intent.putExtra("WEB_VIEW_LOAD_URL", "http://203.0.113.10:80/spywBeta/pages/articleDetails/evaluation.html?id="
                            + voteId + "&userId=" + loginVO.getUserid() + "&code=" + loginVO.getUsergroupid());
                    startActivity(intent);
                }
            }
        });

        refreshLayout = findViewById(R.id.refresh_conference);
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.drawable.arrow_sina);
        headerView.setTextColor(0xff745D5C);
        LoadingView footerView = new LoadingView(this);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setBottomView(footerView);
        refreshLayout.setOverScrollRefreshShow(false);
        // Load-more fires on its own when the list is scrolled to its end.
        refreshLayout.setAutoLoadMore(true);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                FileLogger.info("VoteFragment", "onRefresh");
                page = 1;
                loadVotes();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshlayout) {
                FileLogger.info("VoteFragment", "onLoadMore");
                page++;
                // With totalPages 3 and page at 3, a further load-more makes page 4, which is
                // greater than 3. Only the footer is closed, and page stays at 4 until the next
                // refresh resets it.
                if (page > totalPages) {
                    refreshlayout.finishLoadmore();
                } else {
                    loadVotes();
                }
            }
        });
        refreshLayout.startRefresh();
    }

    private void loadVotes() {
        LoginVO loginVO = CommUtils.getLoginVO(this);
        if (loginVO != null) {
            // The "pagesize" parameter carries the page number and "pagenum" carries a fixed 10;
            // these are the names the request uses.
            HttpClient.post().url("http://203.0.113.10:80/xlhaBeta/onlineEvaluating/videoResearchAppjoin.do")
                    .addParams("videoResearcCode", loginVO.getAreas().getCode())
                    .addParams("pagesize", "" + page)
                    .addParams("pagenum", "10")
                    .build().execute(new ParsedCallback<VoteResponse>(new JsonParser()) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // page == 1 means the request came from a refresh, so the header closes;
                    // otherwise the footer closes.
                    if (1 == page) {
                        refreshLayout.finishRefreshing();
                    } else {
                        // The failed page is undone so the next load-more asks for the same page
                        // again.
                        page--;
                        refreshLayout.finishLoadmore();
                    }
                    DialogUtils.showAlertDialog(VoteActivity.this, "", getResources().getString(R.string.data_error_try_later));
                }

                @Override
                public void onResponse(VoteResponse response, int id) {
                    if (1 == page) {
                        refreshLayout.finishRefreshing();
                    } else {
                        refreshLayout.finishLoadmore();
                    }
                    // The response total is stored as the page count that bounds onLoadMore.
                    totalPages = response.getTotal();
                    List<VoteVO> voteVOList = response.getList();
                    if (voteVOList != null && voteVOList.size() > 0) {
                        // The first page replaces the list and builds a new adapter; later pages
                        // are appended to the same list the adapter holds.
                        if (page == 1) {
                            voteList = voteVOList;
                            adapter = new VoteListAdapter(VoteActivity.this, voteList);
                            listView.setAdapter(adapter);
                        } else {
                            voteList.addAll(voteVOList);
                        }
                        adapter.notifyDataSetChanged();
                    } else if (page == 1 && voteList != null) {
                        voteList.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        } else {
            // Without a login record no request is sent, and the refresh spinner is closed here.
            refreshLayout.finishRefreshing();
        }
    }
}
