/*
 * Shows the candidates of one vote in a grid, lets the user mark up to a set number of them, and
 * submits the marked ids. loadVoteDetail reads the title, vote id and maximum from intent extras
 * on each refresh and fetches the candidate list. Each tap flips an item's select flag and keeps
 * selectedIds in step with it. The right title button joins the selected ids into one
 * comma-separated string and calls submitVote. On success, submitVote adds one to each chosen
 * item's vote count locally and clears the selection.
 */
package com.syvatia.xueliang.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.utils.okhttp.HttpClient;
import com.utils.okhttp.callback.ParsedCallback;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.adapter.VoteTargetListAdapter;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.model.response.BaseResponse;
import com.syvatia.xueliang.model.response.VoteDetailResponse;
import com.syvatia.xueliang.model.vo.LoginVO;
import com.syvatia.xueliang.model.vo.VoteDetailVO;
import com.syvatia.xueliang.model.vo.VoteTargetInfoVo;
import com.syvatia.xueliang.utils.CommUtils;
import com.syvatia.xueliang.utils.DialogUtils;
import com.syvatia.xueliang.utils.FileLogger;
import com.syvatia.xueliang.utils.JsonParser;
import com.syvatia.xueliang.utils.ValidationUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 投票人员列表
 */
public class VoteTargetListActivity extends BaseActivity {
    private GridView gridView;
    VoteTargetListAdapter adapter;
    private VoteDetailVO voteDetail;
    private List<VoteTargetInfoVo> targetList;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Last tapped item; submitVote reads the vote id from it. A submit needs at least one selected
     * id, which needs a tap, so this is set by the time it is read.
     */
    private VoteTargetInfoVo selectedTarget;
    /**
     * Used as a set of selected active ids, with each id stored as both key and value.
     */
    private Map<String, String> selectedIds = new HashMap<>();
    /**
     * Read from the "VOTE_MAX_NUMBER" extra, defaulting to 0, which blocks every selection.
     */
    private int maxSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_vote_target_list_activity);
        MyApplication.getInstance().addActivity(this);
        initViews();
    }

    private void initViews() {
        gridView = findViewById(R.id.vote_target_list_view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (targetList != null && targetList.size() > 0) {
                    selectedTarget = targetList.get(position);
                    boolean isSelect = selectedTarget.isSelect();
                    String activeId = selectedTarget.getVideoActiveId();
                    if (isSelect) {
                        selectedTarget.setSelect(false);
                        selectedIds.remove(activeId);
                    } else {
                        // With maxSelect 2 and two items already chosen, a third tap only shows
                        // the limit toast. Deselecting is always allowed.
                        if (selectedIds.size() < maxSelect) {
                            selectedTarget.setSelect(true);
                            selectedIds.put(activeId, activeId);
                        } else {
                            Toast.makeText(VoteTargetListActivity.this, "本场投票最多选择" + maxSelect + "个", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The adapter gets the same list back, and the notify call redraws the changed
                    // select flags.
                    adapter.setData(targetList);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        refreshLayout = findViewById(R.id.refresh_vote_target_list);
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.drawable.arrow_sina);
        headerView.setTextColor(0xff745D5C);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                FileLogger.info("VideoListActivity", "onRefresh");
                loadVoteDetail();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshlayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FileLogger.info("VideoListActivity", "onLoadMore");

                    }
                }, 2000);
            }
        });
        refreshLayout.startRefresh();
    }

    private void loadVoteDetail() {
        // Title, vote id and maximum are read again on every refresh from the launching intent.
        setTitleText(getIntent().getStringExtra("VOTE_TITLE"));
        setRightVisible(true);
        String voteId = getIntent().getStringExtra("VOTE_ID_KEY");
        LoginVO loginVO = CommUtils.getLoginVO(this);
        maxSelect = getIntent().getIntExtra("VOTE_MAX_NUMBER", 0);
        // When the vote id is empty or no login record exists, no request is sent.
        if (loginVO != null && ValidationUtils.isNotEmpty(voteId)) {
            HttpClient.post().url("http://203.0.113.10:80/xlhaBeta/onlineEvaluating/videoResearchActiveAppjoin.do")
                    .addParams("videoResearchReId", voteId).addParams("videoResearchRealName", loginVO.getUserid()).build()
                    .execute(new ParsedCallback<VoteDetailResponse>(new JsonParser()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            refreshLayout.finishRefreshing();
                            DialogUtils.showAlertDialog(VoteTargetListActivity.this, "", getResources().getString(R.string.data_error_try_later));
                        }

                        @Override
                        public void onResponse(VoteDetailResponse response, int id) {
                            refreshLayout.finishRefreshing();
                            if (1 == response.getStatus()) {
                                voteDetail = response.getOnlineEvaluation();
                                targetList = voteDetail.getVideoResearchActiveinfo();
                                // A fresh list comes with fresh select flags, so earlier
                                // selections are dropped to match.
                                selectedIds.clear();
                                adapter = new VoteTargetListAdapter(VoteTargetListActivity.this, targetList);
                                gridView.setAdapter(adapter);
                            } else {
                                DialogUtils.showAlertDialog(VoteTargetListActivity.this, "", response.getMsg());
                            }

                        }
                    });
        }
    }

    private void submitVote(String activeIds) {
        LoginVO loginVO = CommUtils.getLoginVO(this);
        if (loginVO != null) {
            // All selected items are assumed to share the vote id of the last tapped item.
            String videoResearchId = selectedTarget.getVideoResearchId();
            String realName = loginVO.getRealname();
            int userGroupId = loginVO.getUsergroupid();
            // The progress dialog is closed in both callbacks before any result is shown.
            DialogUtils.showProgress(VoteTargetListActivity.this, "", getResources().getString(R.string.loading));
            HttpClient.post().url("http://203.0.113.10:80/xlhaBeta/onlineEvaluating/videoResearchActiveAppVote.do")
                    .addParams("videoActiveId", activeIds).addParams("videoResearchId", videoResearchId)
                    .addParams("videoResearchRealName", loginVO.getUserid()).addParams("videoResearchCode", userGroupId + "").build()
                    .execute(new ParsedCallback<BaseResponse>(new JsonParser()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            DialogUtils.dismissProgress();
                            DialogUtils.showAlertDialog(VoteTargetListActivity.this, "", getResources().getString(R.string.data_error_try_later));
                        }

                        @Override
                        public void onResponse(BaseResponse response, int id) {
                            DialogUtils.dismissProgress();
                            if (1 == response.getStatus()) {
                                // Counts are raised locally by one for each submitted id instead
                                // of fetching the list again.
                                for (VoteTargetInfoVo vo :
                                        targetList) {
                                    if (selectedIds.containsKey(vo.getVideoActiveId())) {
                                        // 刷新选择的个人的投票数
                                        vo.setVideoActiveVote(vo.getVideoActiveVote() + 1);
                                        vo.setSelect(false);
                                    }
                                }
                                adapter.setData(targetList);
                                adapter.notifyDataSetChanged();
                                // Clearing after the loop lets the same candidates be selected
                                // again for another submit.
                                selectedIds.clear();
                                Toast.makeText(VoteTargetListActivity.this, "投票成功", Toast.LENGTH_SHORT).show();
                            } else {
                                DialogUtils.showAlertDialog(VoteTargetListActivity.this, "", response.getMsg());
                            }

                        }
                    });
        }
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();
        // Keys come in HashMap order, not tap order. Ids "a" and "b" give "a,b," here and become
        // "a,b" after trimming.
        Iterator<String> it = selectedIds.keySet().iterator();
        String activeIds = "";
        while (it.hasNext()) {
            String key = it.next();
            activeIds += key + ",";
        }
        // The trailing comma is cut only when a comma appears after the first character.
        if (ValidationUtils.isNotEmpty(activeIds) && activeIds.indexOf(",") > 0) {
            activeIds = activeIds.substring(0, activeIds.length() - 1);
        }
        FileLogger.info("VOTE", "activeIds=" + activeIds);
        // An empty string means nothing is selected, so a toast asks the user to pick someone
        // instead of submitting.
        if (ValidationUtils.isNotEmpty(activeIds)) {
            submitVote(activeIds);
        } else {
            Toast.makeText(this, "请选择投票人", Toast.LENGTH_SHORT).show();
        }
    }
}
