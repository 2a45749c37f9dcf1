/*
 * Shows a paged, pull-to-refresh news list for one numeric type and opens a detail screen for a
 * tapped item. newInstance stores the type in the arguments, and onCreateView copies it into the
 * type field before initView builds the adapter. The refresh layout's refresh and load-more
 * callbacks wait 2000 ms, set pageNum and loadMode, and call loadData. loadData posts the request
 * with that type, and its callback reads loadMode to choose between updateData and appendData and
 * to pick the matching finish call. pageNum and loadMode are shared fields, so the callback sees
 * their values when the response arrives.
 */
package com.syvatia.xueliang.fragment.training;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.utils.okhttp.HttpClient;
import com.utils.okhttp.callback.ParsedCallback;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.activity.NewsDetailActivity;
import com.syvatia.xueliang.activity.SHSYGridImageActivity;
import com.syvatia.xueliang.adapter.BasePageAdapter;
import com.syvatia.xueliang.adapter.DividerItemDecoration;
import com.syvatia.xueliang.adapter.NewsListAdapter;
import com.syvatia.xueliang.model.response.NewsResponse;
import com.syvatia.xueliang.model.vo.LoginVO;
import com.syvatia.xueliang.model.vo.NewsVO;
import com.syvatia.xueliang.utils.CommUtils;
import com.syvatia.xueliang.utils.DialogUtils;
import com.syvatia.xueliang.utils.FileLogger;
import com.syvatia.xueliang.utils.JsonParser;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class NewsFragment extends Fragment implements View.OnClickListener {

    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private NewsListAdapter adapter;
    /**
     * Defaults to 0, and onCreateView overwrites it from the NEWS_TYPE argument. The same value
     * drives the adapter, the click target and the request.
     */
    private int type = 0;

    private int pageSize = 15;
    /**
     * Page to request, starting at 1. Load-more raises it before the request, and a failed
     * load-more lowers it back.
     */
    private int pageNum = 1;
    /**
     * 1 marks a refresh and 2 marks a load-more. The callbacks switch on it, and any other value
     * matches no case.
     */
    private int loadMode = 1;

    /**
     * The type travels in the argument Bundle, which the framework keeps when it re-creates the
     * fragment.
     */
    public static NewsFragment newInstance(int type) {
        NewsFragment newsFragment = new NewsFragment();

        Bundle args = new Bundle();
        args.putInt("NEWS_TYPE", type);
        newsFragment.setArguments(args);

        return newsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 when NEWS_TYPE is absent, so a fragment built without
            // newInstance behaves like type 0.
            type = bundle.getInt("NEWS_TYPE");
        }

        View view = inflater.inflate(R.layout.fragment_news, container, false);
        // initView must run after type is read, because it passes type to the adapter and to
        // loadData.
        initView(view);
        return view;
    }

    @Override
    public void onClick(View v) {

    }

    private void initView(View view) {
        refreshLayout = view.findViewById(R.id.refresh);
        recyclerView = view.findViewById(R.id.recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));

        adapter = new NewsListAdapter(getContext(), type);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BasePageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Class clazz = NewsDetailActivity.class;
                // Type 5 opens SHSYGridImageActivity, and every other type opens
                // NewsDetailActivity. Both receive the item under NEWS_INTENT_KEY.
                if (type == 5) {
                    clazz = SHSYGridImageActivity.class;
                }

                NewsVO newsVO = adapter.getItem(position);

                Intent intent = new Intent(getContext(), clazz);
                intent.putExtra("NEWS_INTENT_KEY", newsVO);

                startActivity(intent);

            }
        });

        SinaRefreshView headerView = new SinaRefreshView(getContext());
        headerView.setArrowResource(R.drawable.arrow_sina);
        headerView.setTextColor(0xff745d5c);

        LoadingView bottomView = new LoadingView(getContext());

        refreshLayout.setHeaderView(headerView);
        refreshLayout.setBottomView(bottomView);

        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setAutoLoadMore(true);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // The Handler posts to the looper of the thread that creates it, so loadData runs
                // there 2000 ms later. The refresh header stays shown until a callback calls
                // finishRefreshing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FileLogger.info("TEST", "onRefresh");

                        // A refresh always asks for page 1 in mode 1, so its result goes to
                        // updateData rather than appendData.
                        pageNum = 1;
                        loadMode = 1;
                        loadData(type, pageNum, pageSize);
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FileLogger.info("TEST", "onLoadMore");

                        // With pageNum 2, load-more requests page 3. If that fails, the callbacks
                        // set pageNum back to 2, so the next load-more asks for page 3 again.
                        pageNum++;
                        loadMode = 2;
                        loadData(type, pageNum, pageSize);
                    }
                }, 2000);
            }
        });

        // Fires onRefresh, so the first page loads as soon as the view is built.
        refreshLayout.startRefresh();
    }

    /**
     * Posts one page request for this type and the stored login's area code. If no login record is
     * stored, nothing is sent and the refresh or load-more is finished.
     */
    private void loadData(int type, int pageNum, int pageSize) {
        // Nothing is sent if the fragment has no context, for example when it was detached during
        // the 2000 ms delay.
        if (getContext() == null) return;
        // The login record is read through CommUtils from the store named CommUtils.PREFS_NAME
        // under LOGINVO_DATA. A null result leads to the else branches at the end.
        LoginVO loginVO = CommUtils.getObject(getContext(), CommUtils.PREFS_NAME, "LOGINVO_DATA", null);
        if (loginVO != null) {

            Map<String, String> params = new HashMap<>();
            params.put("pages", pageNum + "");
            params.put("sizes", pageSize + "");
            // The type parameter is sent as text, for example 5 becomes "5".
            params.put("type", type + "");
            // The stored login must carry an area, because its code is read without a null check.
            params.put("code", loginVO.getAreas().getCode());

            HttpClient.post()
                    .url("http://203.0.113.10:80/xlhaBeta/information/appListInformation.do").params(params)
                    .build().execute(new ParsedCallback<NewsResponse>(new JsonParser()) {
                @Override
                public void onResponse(NewsResponse response, int id) {
                    handleResponse(response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // Every outcome ends with the refreshLayout call that matches loadMode:
                    // finishRefreshing for refresh, finishLoadmore for load-more.
                    switch (loadMode) {
                        case 1:
                            refreshLayout.finishRefreshing();
                            break;

                        case 2:
                            // This undoes the increment made in onLoadMore, so a later load-more
                            // retries the same page.
                            NewsFragment.this.pageNum--;
                            refreshLayout.finishLoadmore();
                            break;
                    }

                    // The dialog needs a context, so it is skipped if the fragment was detached
                    // before the error arrived. The layout has already been finished either way.
                    if (getContext() == null) return;
                    DialogUtils.showAlertDialog(getContext(), "", getResources().getString(R.string.data_error_try_later));
                }

                public void handleResponse(NewsResponse response, int id) {
                    // Status 1 is the only value treated as success. Any other status finishes the
                    // layout and shows the server's message.
                    if (1 == response.getStatus()) {
                        switch (loadMode) {
                            case 1:
                                // The list sits inside a result object. When the result is
                                // missing, the adapter is left as it is and the layout is still
                                // finished.
                                if (response.getResult() != null) {
                                    adapter.updateData(response.getResult().getList());
                                }
                                refreshLayout.finishRefreshing();
                                break;

                            case 2:
                                // A successful load-more with no result keeps pageNum at the new
                                // page, unlike the failure branch, which lowers it.
                                if (response.getResult() != null) {
                                    adapter.appendData(response.getResult().getList());
                                }
                                refreshLayout.finishLoadmore();
                                break;
                        }

                    } else {
                        switch (loadMode) {
                            case 1:
                                refreshLayout.finishRefreshing();
                                break;

                            case 2:
                                NewsFragment.this.pageNum--;
                                refreshLayout.finishLoadmore();
                                break;
                        }
                        if (getContext() == null) return;
                        DialogUtils.showAlertDialog(getContext(), "", response.getMsg());
                    }
                }
            });
        } else if (loadMode == 1) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }
    }
}
