/*
 * Shows a paged, pull-to-refresh list of video items fetched from a server, and opens a detail
 * screen for a tapped item. initView wires the RecyclerView, the adapter and the
 * TwinklingRefreshLayout, then starts a refresh. The layout's refresh and load-more callbacks wait
 * 2000 ms, set pageNum and loadMode, and call loadData. loadData posts the page request, and its
 * callback reads loadMode to choose between updateData and appendData and to pick the matching
 * finish call. pageNum and loadMode are fields shared by the listeners and the network callback,
 * so the callback sees their values when the response arrives, not when the request was sent.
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
import com.syvatia.xueliang.activity.FazhiVideoDetailActivity;
import com.syvatia.xueliang.adapter.BasePageAdapter;
import com.syvatia.xueliang.adapter.DividerItemDecoration;
import com.syvatia.xueliang.adapter.PropVedioContentAdapter;
import com.syvatia.xueliang.model.response.FazhiVideoResponse;
import com.syvatia.xueliang.model.vo.FazhiVideoVO;
import com.syvatia.xueliang.model.vo.LoginVO;
import com.syvatia.xueliang.utils.CommUtils;
import com.syvatia.xueliang.utils.DialogUtils;
import com.syvatia.xueliang.utils.FileLogger;
import com.syvatia.xueliang.utils.JsonParser;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class FazhiFragment extends Fragment implements View.OnClickListener {

    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private PropVedioContentAdapter adapter;
    private int type = 5;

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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_training_subcontent, container, false);
        // initView needs the inflated view because it finds the refresh layout and the list inside
        // it.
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

        adapter = new PropVedioContentAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BasePageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position comes from the adapter's click, so getItem returns the row that was
                // tapped.
                FazhiVideoVO vo = adapter.getItem(position);

                Intent intent = new Intent(getContext(), FazhiVideoDetailActivity.class);
                // The detail activity receives the tapped item under FAZHI_VIDEO_KEY and a title
                // under "Title".
                intent.putExtra("FAZHI_VIDEO_KEY", vo);
                intent.putExtra("Title", "法制宣传");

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
     * Posts one page request tagged with the stored login's area code. If no login record is
     * stored, no request is sent, and the refresh or load-more is finished.
     */
    private void loadData(int type, int pageNum, int pageSize) {
        // Nothing is sent if the fragment has no context, for example when it was detached during
        // the 2000 ms delay.
        if (getContext() == null) return;
        // The login record is read through CommUtils from the store named CommUtils.PREFS_NAME
        // under LOGINVO_DATA. The null default means that no stored login leads to the else
        // branches below.
        LoginVO loginVO = CommUtils.getObject(getContext(), CommUtils.PREFS_NAME, "LOGINVO_DATA", null);
        if (loginVO != null) {

            Map<String, String> params = new HashMap<>();
            params.put("pages", pageNum + "");
            params.put("sizes", pageSize + "");
            // The stored login must carry an area, because its code is read without a null check.
            params.put("code", loginVO.getAreas().getCode());

            HttpClient.post()
                    .url("http://203.0.113.10:80/xlhaBeta/legal/appGetPageList.do").params(params)
                    .build().execute(new ParsedCallback<FazhiVideoResponse>(new JsonParser()) {
                @Override
                public void onResponse(FazhiVideoResponse response, int id) {
                    handleResponse(response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // Success and failure both end with the refreshLayout call that matches
                    // loadMode: finishRefreshing for refresh, finishLoadmore for load-more.
                    switch (loadMode) {
                        case 1:
                            refreshLayout.finishRefreshing();
                            break;

                        case 2:
                            // This undoes the increment made in onLoadMore, so a later load-more
                            // retries the same page.
                            FazhiFragment.this.pageNum--;
                            refreshLayout.finishLoadmore();
                            break;
                    }

                    // The dialog needs a context, so it is skipped if the fragment was detached
                    // before the error arrived. The layout has already been finished either way.
                    if (getContext() == null) return;
                    DialogUtils.showAlertDialog(getContext(), "", getResources().getString(R.string.data_error_try_later));
                }

                public void handleResponse(FazhiVideoResponse response, int id) {
                    // Status 1 is the only value treated as success. Any other status finishes the
                    // layout and shows the server's message.
                    if (1 == response.getStatus()) {
                        switch (loadMode) {
                            case 1:
                                adapter.updateData(response.getList());
                                refreshLayout.finishRefreshing();
                                break;

                            case 2:
                                adapter.appendData(response.getList());
                                refreshLayout.finishLoadmore();
                                break;
                        }

                    } else {
                        switch (loadMode) {
                            case 1:
                                refreshLayout.finishRefreshing();
                                break;

                            case 2:
                                FazhiFragment.this.pageNum--;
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
