/*
 * Shows a paged, pull-to-refresh list of events for the logged-in user and opens
 * ReportDetailActivity for a tapped row. initViews sets up the list and TwinklingRefreshLayout,
 * then calls startRefresh; its onRefresh callback resets pageNum to 1 and calls loadEvents, while
 * onLoadMore advances pageNum first. loadEvents posts the page number, a page size of 10, and the
 * user's purview and id. handleResponse then either replaces the list and adapter (page 1) or
 * appends to the list (later pages). The listeners and the response callbacks share pageNum, so it
 * must be set before each loadEvents call.
 */
package com.syvatia.xueliang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.utils.okhttp.HttpClient;
import com.utils.okhttp.callback.ParsedCallback;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.adapter.EventListAdapter;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.model.response.EventListResponse;
import com.syvatia.xueliang.model.vo.EventListVO;
import com.syvatia.xueliang.model.vo.LoginVO;
import com.syvatia.xueliang.utils.CommUtils;
import com.syvatia.xueliang.utils.DialogUtils;
import com.syvatia.xueliang.utils.FileLogger;
import com.syvatia.xueliang.utils.JsonParser;

import java.util.List;

import okhttp3.Call;

public class EventListActivity extends BaseActivity
{
    private ListView listView;
    /**
     * Rows currently shown. The adapter holds this same list object, so rows appended to it appear
     * after notifyDataSetChanged. It stays null until a page-1 response with a positive total
     * arrives.
     */
    private List<EventListVO> eventList;
    private EventListAdapter adapter;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * One-based number of the page last requested. A failed load of a later page rolls it back by
     * one.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_event_list_activity);

        MyApplication.getInstance().addActivity(this);

        initViews();
    }

    private void initViews()
    {
        setTitleText("事件列表");
        listView = findViewById(R.id.eventlist_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Ignores taps before any rows have loaded. A row position indexes eventList
                // directly, and the chosen item is passed under the REPORT_OBJ_KEY extra.
                if (eventList != null && eventList.size() > 0)
                {
                    EventListVO vo = eventList.get(position);
                    Intent intent = new Intent(EventListActivity.this, ReportDetailActivity.class);
                    intent.putExtra("REPORT_OBJ_KEY", vo);
                    startActivity(intent);
                }
            }
        });

        refreshLayout = findViewById(R.id.eventlist_refresh_conference);
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.drawable.arrow_sina);
        headerView.setTextColor(0xff745D5C);
        refreshLayout.setHeaderView(headerView);

        LoadingView loadingView = new LoadingView(this);
        refreshLayout.setBottomView(loadingView);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter()
        {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout)
            {
                FileLogger.info("PAXCActivity", "onRefresh");
                pageNum = 1;
                loadEvents();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout)
            {
                FileLogger.info("PAXCActivity", "onLoadMore");
                // With no list yet, load-more falls back to page 1, so that response replaces the
                // list instead of appending to it. For example, pageNum 2 with a loaded list
                // becomes 3.
                pageNum = eventList == null ? 1 : pageNum + 1;
                loadEvents();
            }
        });
        // Fires onRefresh, which performs the initial page-1 load.
        refreshLayout.startRefresh();
    }

    private void loadEvents()
    {
        LoginVO loginVO = CommUtils.getLoginVO(this);
        // Without a stored login no request is made, but the header and footer animations are
        // still ended in the else branch.
        if (loginVO != null)
        {
            String url = "http://203.0.113.10:80/xlhaBeta/report/reportList.do";
            // Purview falls back to "0" when the login has none, and the page size is fixed at 10
            // rows.
            HttpClient.post().url(url).addParams("pagenum", pageNum + "").addParams("pagesize", "10")
                    .addParams("purview", loginVO.getPurview() != null ? loginVO.getPurview() : "0").addParams("userid", loginVO.getUserid()).build()
                    .execute(new ParsedCallback<EventListResponse>(new JsonParser())
            {
                @Override
                public void onResponse(EventListResponse response, int id)
                {
                    handleResponse(response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id)
                {
                    // Example: a failed load of page 3 leaves pageNum at 2, so the next load-more
                    // asks for page 3 again. Page 1 is never decremented.
                    if (pageNum > 1)
                    {
                        pageNum = pageNum - 1;
                    }
                    // Both animations are ended because this callback serves refresh and load-more
                    // alike.
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                    DialogUtils.showAlertDialog(EventListActivity.this, "", getResources().getString(R.string.data_error_try_later));
                }

                public void handleResponse(EventListResponse response, int i)
                {
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                    // A total of zero or less leaves the list unchanged, except on page 1 with an
                    // existing list, where the rows are cleared.
                    if (response.getTotal() > 0)
                    {
                        if (pageNum > 1)
                        {
                            List<EventListVO> addList = response.getList();
                            eventList.addAll(addList);
                        }
                        else
                        {
                            // Page 1 installs a fresh list and a new adapter, replacing earlier
                            // rows instead of appending to them.
                            eventList = response.getList();
                            adapter = new EventListAdapter(EventListActivity.this, eventList);
                            listView.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    else if (pageNum == 1 && eventList != null)
                    {
                        eventList.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        else
        {
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
        }
    }
}
