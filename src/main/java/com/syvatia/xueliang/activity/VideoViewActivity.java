/*
 * Shows a searchable list of camera entries for the logged-in user's area and opens a player
 * screen for a tapped entry. Opening the screen starts a pull-to-refresh, which calls loadVideos.
 * That method reads the stored login record, sets the area code and login level from it, starts a
 * separate two-step login with the video service, and posts the area code to fetch the camera
 * list. handleVideoResponse fills videoList and filteredVideos and installs a new adapter. Each
 * edit of the search box rebuilds filteredVideos from videoList, and taps read from
 * filteredVideos, so that list must match what the adapter shows.
 */
package com.syvatia.xueliang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.utils.okhttp.HttpClient;
import com.utils.okhttp.callback.ParsedCallback;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.adapter.VideoListAdapter;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.model.LoginLevelEnum;
import com.syvatia.xueliang.model.response.VideoResponse;
import com.syvatia.xueliang.model.response.SyvatiaVideoResponse;
import com.syvatia.xueliang.model.vo.Area;
import com.syvatia.xueliang.model.vo.LoginVO;
import com.syvatia.xueliang.model.vo.VideoVO;
import com.syvatia.xueliang.utils.AppUtils;
import com.syvatia.xueliang.utils.CommUtils;
import com.syvatia.xueliang.utils.DialogUtils;
import com.syvatia.xueliang.utils.FileLogger;
import com.syvatia.xueliang.utils.JsonParser;
import com.syvatia.xueliang.utils.MD5;
import com.syvatia.xueliang.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class VideoViewActivity extends BaseActivity {
    private final String TAG = "VideoViewActivity";
    private EditText locationSearch;
    private ListView locationListView;
    private TwinklingRefreshLayout refreshLayout;
    private LoginVO loginVO;
    /**
     * Full camera list from the last successful response; filtering always starts from this list.
     */
    private List<VideoVO> videoList;
    private VideoListAdapter adapter;
    private String username;
    private String areaCode;
    /**
     * Entries currently shown; the click handler indexes into this list by row position.
     */
    private List<VideoVO> filteredVideos = new ArrayList<>();
    /**
     * Starts at City and is replaced in loadVideos based on the length of the area code.
     */
    private LoginLevelEnum loginLevel = LoginLevelEnum.City;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_video_fragment);
        MyApplication.getInstance().addActivity(this);
        initViews();
    }

    private void initViews() {
        setTitleText("视频监控");
        locationSearch = findViewById(R.id.location_search);
        locationSearch.addTextChangedListener(new SearchTextWatcher());
        locationListView = findViewById(R.id.location_list_view);
        locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When nothing is shown, taps are ignored.
                if (filteredVideos != null && filteredVideos.size() > 0) {
                    VideoVO item = filteredVideos.get(position);
                    // no level-specific action is taken here
                    if ((item.getArealist() == null && loginLevel != LoginLevelEnum.Village) || loginLevel == LoginLevelEnum.City) {
                    } else if (loginLevel == LoginLevelEnum.District) {
                    } else if (loginLevel == LoginLevelEnum.Town) {
                    } else if (loginLevel == LoginLevelEnum.Village) {
                    }
                    String ipAddr = item.getIp_addr();
                    // Only an entry whose ip_addr is exactly "1" opens the player; null, empty or
                    // any other value shows the offline toast instead.
                    if (ValidationUtils.isNotEmpty(ipAddr) && "1".equals(ipAddr)) {
                        Intent intent = new Intent(VideoViewActivity.this, VideoPlayActivity.class);
                        Bundle bundle = new Bundle();
                        //传递VideoVO对象
                        bundle.putSerializable("LOCATIONVO_OBJ_KEY", item);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Toast.makeText(VideoViewActivity.this, "该设备不在线，无法查看监控数据", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        refreshLayout = findViewById(R.id.refresh_area);
        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.drawable.arrow_sina);
        headerView.setTextColor(0xff745D5C);
        refreshLayout.setHeaderView(headerView);
        // Only pull-down refresh is used here; load-more is turned off, so onLoadMore below only
        // logs after a delay.
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                FileLogger.info(TAG, "onRefresh");
                loadVideos();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshlayout) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FileLogger.info(TAG, "onLoadMore");

                    }
                }, 2000);
            }
        });
        // Starting a refresh calls onRefresh, so the first load runs when the screen opens without
        // the user pulling.
        refreshLayout.startRefresh();
    }

    class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, deletions included, so the list is filtered again on each
            // keystroke.
            String input_str = s.toString();
            FileLogger.info(TAG, "输入文字后的状态" + input_str);
            filterVideos(input_str);
        }
    }

    /**
     * 根据用户的输入查找相关资料
     */
    private void filterVideos(String filterStr) {
        // The list is cleared and rebuilt from videoList each time rather than narrowed further,
        // so deleting characters widens the results again.
        if (filteredVideos != null && filteredVideos.size() > 0) {
            filteredVideos.clear();
        } else if (filteredVideos == null) {
            filteredVideos = new ArrayList<>();
        }
        if (videoList != null && videoList.size() > 0) {
            // A blank query restores the full list.
            if (AppUtils.isBlank(filterStr)) {
                filteredVideos.addAll(videoList);
            } else {
                for (int i = 0; i < videoList.size(); i++) {
                    VideoVO item = videoList.get(i);
                    String cameraName = item.getCamera_name();
                    if (!AppUtils.isBlank(cameraName)) {
                        // Both sides are upper-cased, so the query "cam" matches "Gate CAM 2".
                        // Entries with a blank camera name never match a non-blank query.
                        if (cameraName.toUpperCase().indexOf(filterStr.toUpperCase()) >= 0) {
                            filteredVideos.add(item);
                        }
                    }
                }
            }

        }
        // Before the first successful load the adapter is null, so only filteredVideos changes;
        // handleVideoResponse overwrites it later.
        if (adapter != null && filteredVideos != null) {
            adapter.setData(filteredVideos);
            adapter.notifyDataSetChanged();
        }
    }

    private void loadVideos() {
        // The login record is read again on every refresh, so a change of account or area shows up
        // on the next pull.
        loginVO = CommUtils.getLoginVO(VideoViewActivity.this);
        if (loginVO != null) {
            username = loginVO.getUsername();
            Area area = loginVO.getAreas();
            if (area != null) {
                areaCode = area.getCode();
                // Level comes from the code length: 1 is City, 3 District, 6 Town, 9 Village. Any
                // other length keeps the previous level.
                switch (areaCode.length()) {
                    case 1:
                        loginLevel = LoginLevelEnum.City;
                        break;
                    case 3:
                        loginLevel = LoginLevelEnum.District;
                        break;
                    case 6:
                        loginLevel = LoginLevelEnum.Town;
                        break;
                    case 9:
                        loginLevel = LoginLevelEnum.Village;
                        break;
                }
            }
            // This login runs in parallel with the camera request below; nothing here waits for
            // its result.
            loginSyvatia();
        }

        // Posts whatever areaCode holds. When no login record is found, that is the value from an
        // earlier refresh, or null on the first one. On a network error the spinner is stopped and
        // a generic retry alert is shown.
        HttpClient.post().url("http://203.0.113.10:80/xlhaBeta/area/areaCameraAppjoin.do").addParams("code", areaCode).build().execute(new ParsedCallback<VideoResponse>(new JsonParser()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                refreshLayout.finishRefreshing();
                DialogUtils.showAlertDialog(VideoViewActivity.this, "", getResources().getString(R.string.data_error_try_later));
            }

            @Override
            public void onResponse(VideoResponse response, int id) {
                handleVideoResponse(response);
            }
        });
    }

    private void handleVideoResponse(VideoResponse response) {
        // The spinner is stopped first, whatever the status turns out to be.
        refreshLayout.finishRefreshing();
        // A status of 1 means success; any other value shows the server's message below.
        if (1 == response.getStatus()) {
            videoList = response.getList();
            if (videoList != null) {
                // The search box text is not applied again here, so the full list shows until the
                // next edit of the query.
                filteredVideos.clear();
                filteredVideos.addAll(videoList);
                // A new adapter is built on each successful refresh, so filterVideos always
                // updates the current one.
                adapter = new VideoListAdapter(VideoViewActivity.this, videoList);
                locationListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            // The list is cached for offline use under the username plus a fixed suffix. This is
            // skipped at Village level and when the list is empty.
            if (loginLevel != LoginLevelEnum.Village && videoList != null && videoList.size() > 0) {
                CommUtils.saveObject(VideoViewActivity.this, CommUtils.PREFS_NAME, username + "VIDEO_UNIT_LIST_OFFLINE_DATA", videoList);
            }
        } else {
            DialogUtils.showAlertDialog(VideoViewActivity.this, "", response.getMsg());
        }
    }

    private void loginSyvatia() {
        // Uses the second username field from the login record, which is separate from the
        // username used for the offline cache key.
        final String userName = loginVO.getHusername2();
        FileLogger.info(TAG, "syvatiaLogin ==============" + userName);
        // First step: ask the video service for this user's salt. A network error shows the retry
        // alert, but a non-1 code is only logged.
        HttpClient.post().url("https://203.0.113.20:4112/api/getSaltValue.php").addParams("username", userName).build().execute(new ParsedCallback<SyvatiaVideoResponse>(new JsonParser()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                DialogUtils.showAlertDialog(VideoViewActivity.this, "", getResources().getString(R.string.data_error_try_later));
            }

            @Override
            public void onResponse(SyvatiaVideoResponse response, int id) {
                if (1 == response.getCode()) {
                    final String saltValue = response.getData().getSaltValue();
                    if (ValidationUtils.isNotEmpty(saltValue)) {
                        // password = MD5(pwd2 + saltValue)
                        String pwd2 = loginVO.getHpwd2();
                        String totalPwd = pwd2 + saltValue;
                        // The salted string is hashed to a 32-character MD5 hex value and
                        // lowercased before it is sent.
                        String password = MD5.encrypt(totalPwd, MD5.EncryptLength.EL_32).toLowerCase();
                        FileLogger.info(TAG, "syvatiaLogin: " + userName);
                        // Second step: log in with the same username, the hashed password and a
                        // fixed device type of "2".
                        HttpClient.post().url("https://203.0.113.20:4112/api/UserLogin.php").addParams("username", userName).addParams("password", password)
                                .addParams("devicetype", "2").build().execute(new ParsedCallback<SyvatiaVideoResponse>(new JsonParser()) {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                DialogUtils.showAlertDialog(VideoViewActivity.this, "", getResources().getString(R.string.data_error_try_later));
                            }

                            @Override
                            public void onResponse(SyvatiaVideoResponse response, int id) {
                                if (1 == response.getCode()) {
                                    String token = response.getData().getToken();
                                    if (ValidationUtils.isNotEmpty(token)) {
                                        // The token is kept in preferences under a fixed key;
                                        // nothing on this screen reads it back.
                                        CommUtils.saveObject(VideoViewActivity.this, CommUtils.PREFS_NAME, "SYVATIA_LOGIN_TOKEN", token);
                                    }
                                } else {
                                    // A rejected login is only written to the log, with no dialog.
                                    FileLogger.error(TAG, "syvatia login: " + response.getMessage());
                                }
                            }
                        });

                    }
                } else {
                    FileLogger.error(TAG, "syvatia login: " + response.getMessage());
                }
            }
        });
    }
}
