/*
 * Shows a paged, pull-to-refresh list of video items fetched from a server, and opens a detail
 * screen for a tapped item. initView wires the RecyclerView, the adapter and the
 * TwinklingRefreshLayout, then starts a refresh. The layout's refresh and load-more callbacks wait
 * 2000 ms, set pageNum and loadMode, and call loadData. loadData posts the request only when a
 * login record is stored, and its callback reads loadMode to choose between updateData and
 * appendData and to pick the matching finish call. pageNum and loadMode are shared fields, so the
 * callback sees their values when the response arrives.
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
import com.syvatia.xueliang.activity.PinganVideoDetailActivity;
import com.syvatia.xueliang.adapter.BasePageAdapter;
import com.syvatia.xueliang.adapter.DividerItemDecoration;
import com.syvatia.xueliang.adapter.PinganVedioContentAdapter;
import com.syvatia.xueliang.model.response.PinganVideoResponse;
import com.syvatia.xueliang.model.vo.LoginVO;
import com.syvatia.xueliang.model.vo.PinganVideoVO;
import com.syvatia.xueliang.utils.CommUtils;
import com.syvatia.xueliang.utils.DialogUtils;
import com.syvatia.xueliang.utils.FileLogger;
import com.syvatia.xueliang.utils.JsonParser;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class PinganFragment extends Fragment implements View.OnClickListener {

    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private PinganVedioContentAdapter adapter;
    private int category = 2;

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

        adapter = new PinganVedioContentAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BasePageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PinganVideoVO vo = adapter.getItem(position);

                Intent intent = new Intent(getContext(), PinganVideoDetailActivity.class);
                // The detail activity receives the tapped item under PINGAN_VIDEO_KEY and a title
                // under "Title".
                intent.putExtra("PINGAN_VIDEO_KEY", vo);
                intent.putExtra("Title", "平安宣传");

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
                        loadData(pageNum, pageSize);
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
                        loadData(pageNum, pageSize);
                    }
                }, 2000);
            }
        });

        // Fires onRefresh, so the first page loads as soon as the view is built.
        refreshLayout.startRefresh();
    }

    /**
     * Posts one page request. If no login record is stored, nothing is sent, and the refresh or
     * load-more is finished.
     */
    private void loadData(int pageNum, int pageSize) {
        // Nothing is sent if the fragment has no context, for example when it was detached during
        // the 2000 ms delay.
        if (getContext() == null) return;
        // The login record only decides whether a request is sent; none of its fields go into the
        // parameters.
        LoginVO loginVO = CommUtils.getObject(getContext(), CommUtils.PREFS_NAME, "LOGINVO_DATA", null);
        if (loginVO != null) {

            Map<String, String> params = new HashMap<>();
            params.put("pagesize", pageNum + "");
            params.put("pagenum", pageSize + "");

            HttpClient.post()
                    .url("http://203.0.113.10:80/xlhaBeta/safenessPublicity/safetyPublicityAppjoin.do").params(params)
                    .build().execute(new ParsedCallback<PinganVideoResponse>(new JsonParser()) {
                @Override
                public void onResponse(PinganVideoResponse response, int id) {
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
                            PinganFragment.this.pageNum--;
                            refreshLayout.finishLoadmore();
                            break;
                    }

                    // The dialog needs a context, so it is skipped if the fragment was detached
                    // before the error arrived. The layout has already been finished either way.
                    if (getContext() == null) return;
                    DialogUtils.showAlertDialog(getContext(), "", getResources().getString(R.string.data_error_try_later));
                }

                public void handleResponse(PinganVideoResponse response, int id) {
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
                                PinganFragment.this.pageNum--;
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
