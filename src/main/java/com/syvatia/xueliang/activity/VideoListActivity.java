/*
 * Lists the videos that belong to the VideoVO passed under "LOCATIONVO_OBJ_KEY". Pull-to-refresh
 * drives the loading: initView starts a refresh at once, onRefresh calls loadVideoList, and each
 * reply or error ends the refresh. A reply with status 1 replaces the ListView's adapter with one
 * built from the returned list. Tapping a row sends that row's VideoVO, under the same key, to
 * VideoPlayActivity.
 */
package com.syvatia.xueliang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.utils.okhttp.HttpClient;
import com.utils.okhttp.callback.ParsedCallback;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.adapter.VideoListAdapter;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.model.response.VideoResponse;
import com.syvatia.xueliang.model.vo.LoginVO;
import com.syvatia.xueliang.model.vo.VideoVO;
import com.syvatia.xueliang.utils.CommUtils;
import com.syvatia.xueliang.utils.DialogUtils;
import com.syvatia.xueliang.utils.FileLogger;
import com.syvatia.xueliang.utils.JsonParser;

import java.util.List;

import okhttp3.Call;

/**
 * 视频列表
 */
public class VideoListActivity extends BaseActivity {

    /**
     * Read from the intent on every refresh; the row click handler needs it to be non-null.
     */
    private VideoVO selectedVideo;

    private ListView listView;

    /**
     * Null until the first successful reply, and replaced by each later one.
     */
    private List<VideoVO> videoList;

    private TwinklingRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_video_list_activity);
        MyApplication.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        listView = findViewById(R.id.video_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows only exist once an adapter has been built from videoList, so position
                // indexes that same list.
                if(selectedVideo != null && videoList.size() > 0) {
                    VideoVO videoVO = videoList.get(position);
                    Intent intent = new Intent(VideoListActivity.this, VideoPlayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("LOCATIONVO_OBJ_KEY", videoVO);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

            }
        });
        //初始化控件
        refreshLayout = findViewById(R.id.refresh_device_list);

        final SinaRefreshView headerView = new SinaRefreshView(VideoListActivity.this);
        headerView.setArrowResource(R.drawable.arrow_sina);
        headerView.setTextColor(0xFF745D5C);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setOverScrollRefreshShow(false);
        // Only pull-down refresh is active; pulling up does not load more.
        refreshLayout.setEnableLoadmore(false);

        // onRefresh reloads the list. onLoadMore only logs after 2000 ms, because loading more is
        // disabled above.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                FileLogger.info("VideoListActivity", "onRefresh");
                loadVideoList();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FileLogger.info("VideoListActivity", "onLoadMore");
                    }
                }, 2000);
            }
        });

        // Shows the refresh header and fires onRefresh, which performs the first load without the
        // user pulling.
        refreshLayout.startRefresh();
    }

    private void loadVideoList() {
        LoginVO loginVO = CommUtils.getLoginVO(VideoListActivity.this);
        // If the extra or the stored login is null, no request is sent.
        selectedVideo = (VideoVO) getIntent().getSerializableExtra("LOCATIONVO_OBJ_KEY");
        if (selectedVideo != null && loginVO != null) {
            setTitleText(selectedVideo.getName());
            // Only the video's code is sent, as form parameter code; the login is checked but not
            // sent.
            HttpClient.post().url("http://203.0.113.10:80/xlhaBeta/area/areaCameraAppjoin.do").addParams("code", selectedVideo.getCode())
                    .build().execute(new ParsedCallback<VideoResponse>(new JsonParser()) {

                @Override
                public void onResponse(VideoResponse response, int id) {
                    onVideoResponse(response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // Every error ends the refresh animation and shows the generic try-later
                    // message from resources.
                    refreshLayout.finishRefreshing();
                    DialogUtils.showAlertDialog(VideoListActivity.this, "", getResources().getString(R.string.data_error_try_later));
                }

                public void onVideoResponse(VideoResponse response, int id) {
                    refreshLayout.finishRefreshing();
                    // Status 1 is the only success; any other status shows the server's msg text,
                    // and the list already shown stays as it is.
                    if (1 == response.getStatus()) {
                        videoList = response.getList();
                        // Each successful refresh builds a new adapter instead of updating the old
                        // one.
                        VideoListAdapter adapter = new VideoListAdapter(VideoListActivity.this, videoList);
                        listView.setAdapter(adapter);
                    } else {
                        DialogUtils.showAlertDialog(VideoListActivity.this, "", response.getMsg());
                    }
                }
            });
        }

    }

    @Override
    protected void onBackClick() {
        finish();
    }
}
