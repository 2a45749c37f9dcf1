/*
 * Shows a paged list of votes for the logged-in user's area, with pull-to-refresh and automatic
 * load-more, and opens the vote's target list when a row is tapped. pageNum is the state the parts
 * share: refresh sets it to 1 and load-more increments it. loadVoteList sends a request with it,
 * then uses it again in the callback to decide whether to replace or append rows and which spinner
 * to stop. A failed or rejected later page steps pageNum back, so the next load-more asks for that
 * page again.
 */
package com.syvatia.xueliang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.utils.okhttp.HttpClient;
import com.utils.okhttp.callback.ParsedCallback;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.activity.VoteTargetListActivity;
import com.syvatia.xueliang.adapter.VoteListAdapter;
import com.syvatia.xueliang.model.response.VoteResponse;
import com.syvatia.xueliang.model.vo.LoginVO;
import com.syvatia.xueliang.model.vo.VoteVO;
import com.syvatia.xueliang.utils.CommUtils;
import com.syvatia.xueliang.utils.DialogUtils;
import com.syvatia.xueliang.utils.FileLogger;
import com.syvatia.xueliang.utils.JsonParser;

import java.util.List;

import okhttp3.Call;

public class VoteFragment extends Fragment {

    private View rootView;

    private ListView listView;
    private VoteListAdapter voteListAdapter;
    private TwinklingRefreshLayout refreshLayout;

    /**
     * Rows loaded so far; it stays null until page 1 first returns a non-empty list.
     */
    private List<VoteVO> voteList;

    /**
     * A value of 1 marks the current request as a refresh; higher values mark load-more requests.
     */
    private int pageNum = 1;

    public static VoteFragment newInstance(String param) {
        VoteFragment fragment = new VoteFragment();
        Bundle args = new Bundle();
        args.putString("ARGS", param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ui_vote_fragment, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        listView = rootView.findViewById(R.id.vc_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes voteList directly because the adapter is built from
                // voteList.
                if (voteList != null && voteList.size() > 0) {
                    VoteVO voteVO = voteList.get(position);
                    String voteID = voteVO.getVideoResearchId();

                    Intent intent = new Intent(getActivity(), VoteTargetListActivity.class);
                    intent.putExtra("VOTE_ID_KEY", voteID);
                    intent.putExtra("VOTE_MAX_NUMBER", voteVO.getVideoResearchVoteNumber());
                    intent.putExtra("VOTE_TITLE", voteVO.getVideoResearchName());
                    startActivity(intent);
                }
            }
        });

        refreshLayout = rootView.findViewById(R.id.refresh_conference);

        SinaRefreshView headerView = new SinaRefreshView(getContext());
        headerView.setArrowResource(R.drawable.arrow_sina);
        headerView.setTextColor(0xff745D5C);
        LoadingView loadingView = new LoadingView(getContext());
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setBottomView(loadingView);
        refreshLayout.setOverScrollRefreshShow(false);
        // Load-more fires on its own when the list is scrolled to the bottom.
        refreshLayout.setAutoLoadMore(true);
        
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                FileLogger.info("VoteFragment", "onRefresh");
                // Resetting to 1 makes the response replace the list instead of appending to it.
                pageNum = 1;

                loadVoteList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                FileLogger.info("VoteFragment", "onLoadMore");
                // With no page loaded yet, the first page is loaded as a refresh.
                if (voteList == null) {
                    refreshLayout.finishLoadmore();
                    refreshLayout.startRefresh();
                    return;
                }
                // Incremented before the request and undone in the error paths, so a failed page
                // is asked for again.
                pageNum++;

                loadVoteList();
            }
        });

        refreshLayout.startRefresh();
    }

    private void loadVoteList() {

        // The login is read again on each load, and the area code sent with the request comes from
        // its area.
        LoginVO loginVO = CommUtils.getLoginVO(getActivity());
        if (loginVO != null) {
            HttpClient.post().url("http://203.0.113.10:80/xlhaBeta/onlineEvaluating/videoResearchAppjoin.do").addParams("videoResearcCode", loginVO.getAreas().getCode()).addParams("pagesize", pageNum + "").addParams("pagenum", "10")
                    .build().execute(new ParsedCallback<VoteResponse>(new JsonParser()) {

                @Override
                public void onResponse(VoteResponse response, int id) {
                    handleResponse(response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // For example, if page 3 fails, only the load-more footer stops and pageNum
                    // drops back to 2, so the next load-more requests page 3 again.
                    if (1 == pageNum) {
                        refreshLayout.finishRefreshing();
                    } else {
                        refreshLayout.finishLoadmore();
                        pageNum--;
                    }

                    if (getActivity() == null) return;
                    DialogUtils.showAlertDialog(getActivity(), "", getResources().getString(R.string.data_error_try_later));
                }

                public void handleResponse(VoteResponse response, int id) {
                    // pageNum picks the spinner to stop: the header for page 1, the footer for any
                    // later page.
                    if (1 == pageNum) {
                        refreshLayout.finishRefreshing();
                    } else {
                        refreshLayout.finishLoadmore();
                    }

                    if (getActivity() == null) return;
                    if (1 == response.getStatus()) {
                        List<VoteVO> list = response.getList();
                        if (list != null && list.size() > 0) {
                            // Page 1 replaces the list and creates a new adapter; later pages are
                            // appended to the existing list.
                            if (pageNum == 1) {
                                voteList = list;
                                voteListAdapter = new VoteListAdapter(getActivity(), voteList);
                                listView.setAdapter(voteListAdapter);
                            } else {
                                voteList.addAll(list);
                            }
                        } else if (pageNum == 1 && voteList != null) {
                            voteList.clear();
                        }

                        if (voteListAdapter != null) {
                            voteListAdapter.notifyDataSetChanged();
                        }

                    } else {
                        // A rejected later page steps pageNum back; page 1 stays at 1.
                        if (1 < pageNum) {
                            pageNum--;
                        }
                        DialogUtils.showAlertDialog(getActivity(), "", response.getMsg());
                    }
                }
            });
        } else if (1 == pageNum) {

            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }

    }
}
