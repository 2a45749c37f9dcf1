/*
 * Shows the camera list for the logged-in user's area in a pull-to-refresh list, narrows it as the
 * user types in the search box, and opens a player for the tapped camera. Each refresh reads the
 * stored login, maps the length of its area code to a login level, and sends the camera-list
 * request. When a login is found, it also starts a two-step video-server login: a salt request,
 * then a login with a hashed password, whose token is saved to preferences. Nothing orders these
 * two chains of requests against each other. videoList holds the last server result, and
 * filteredList holds the rows on screen. The search watcher rebuilds filteredList from videoList
 * and hands it to the adapter.
 */
package com.syvatia.xueliang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.utils.okhttp.HttpClient;
import com.utils.okhttp.callback.ParsedCallback;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.activity.VideoPlayActivity;
import com.syvatia.xueliang.adapter.VideoListAdapter;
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

public class VideoViewFragment extends Fragment {

    private final String TAG = "VideoViewFragment";

    private View rootView;
    private EditText searchEditText;
    private ListView listView;
    private TwinklingRefreshLayout refreshLayout;

    private LoginVO loginVO;

    /**
     * Last camera list returned by the server; every filter pass starts again from this list.
     */
    private List<VideoVO> videoList;
    private VideoListAdapter videoListAdapter;

    private String username;
    private String areaCode;
    /**
     * The rows currently shown, which item clicks index into. It is created at construction so the
     * click handler and filterVideos can use it before the first load.
     */
    private List<VideoVO> filteredList = new ArrayList<VideoVO>();
    /**
     * Starts as City and keeps its last value when the area code has a length that the switch in
     * loadVideoList does not handle.
     */
    private LoginLevelEnum loginLevel = LoginLevelEnum.City;

    /**
     * Stores param in the fragment arguments under the ARGS key.
     */
    public static VideoViewFragment newInstance(String param) {

        VideoViewFragment fragment = new VideoViewFragment();
        Bundle args = new Bundle();
        args.putString("ARGS", param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ui_video_fragment, container, false);
        // initViews ends by starting a refresh, so the first load begins as soon as the view is
        // built.
        initViews();
        return rootView;
    }

    private void initViews() {
        searchEditText = rootView.findViewById(R.id.location_search);
        searchEditText.addTextChangedListener(new SearchTextWatcher());

        listView = rootView.findViewById(R.id.location_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions come from filteredList because after a search the visible rows are a
                // subset of videoList. After a fresh load it is a same-order copy of videoList, so
                // positions match in both cases.
                if (filteredList != null && filteredList.size() > 0) {
                    VideoVO videoVO = filteredList.get(position);
                    if (videoVO.getArealist() == null && loginLevel != LoginLevelEnum.Village
                            || loginLevel == LoginLevelEnum.City
                            || loginLevel == LoginLevelEnum.District
                            || loginLevel == LoginLevelEnum.Town
                            || loginLevel != LoginLevelEnum.Village) {

                    }

                    Intent intent = new Intent(getActivity(), VideoPlayActivity.class);

                    Bundle bundle = new Bundle();

                    // The whole camera object goes to the player as a Serializable extra, so the
                    // receiving activity must read this same key.
                    bundle.putSerializable("LOCATIONVO_OBJ_KEY", videoVO);

                    intent.putExtras(bundle);

                    startActivity(intent);

                }

            }
        });

        refreshLayout = rootView.findViewById(R.id.refresh_area);

        SinaRefreshView headerView = new SinaRefreshView(getContext());
        headerView.setArrowResource(R.drawable.arrow_sina);
        headerView.setTextColor(0xff745D5C);
        refreshLayout.setHeaderView(headerView);
        // Load-more is disabled on the next line, so only a pull-down refresh loads data.
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setEnableLoadmore(false);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                FileLogger.info(TAG, "onRefresh");
                loadVideoList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Only logs after a two-second delay; no data is loaded here.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FileLogger.info(TAG, "onLoadMore");
                    }
                }, 2000);
            }
        });
        // Starting the refresh fires onRefresh, which calls loadVideoList.
        refreshLayout.startRefresh();
    }

    private void loadVideoList() {

        // The login is read again on every refresh, so the level and area code follow what is
        // currently stored.
        loginVO = CommUtils.getLoginVO(getActivity());
        if (loginVO != null) {
            username = loginVO.getUsername();
            Area areas = loginVO.getAreas();
            if (areas != null) {
                areaCode = areas.getCode();
                // The code length picks the level: for example, "123456" has length 6 and gives
                // Town, and a 9-character code gives Village. Any other length leaves loginLevel
                // unchanged.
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

            // Runs only when a login is stored. It does not wait for, or block, the camera-list
            // request below.
            videoServerLogin();
        }

        // The request is sent whether or not a login was found; in that case areaCode keeps its
        // previous value, which is null before any login has been read.
        HttpClient.post().url("http://203.0.113.10:80/xlhaBeta/area/areaCameraAppjoin.do").addParams("code", areaCode).build().execute(new ParsedCallback<VideoResponse>(new JsonParser()) {

            @Override
            public void onResponse(VideoResponse response, int id) {
                handleVideoResponse(response);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // The spinner is stopped before the activity check, so it also stops when the
                // fragment has detached.
                refreshLayout.finishRefreshing();
                if (getActivity() == null) return;
                DialogUtils.showAlertDialog(getActivity(), "", getActivity().getResources().getString(R.string.data_error_try_later));
            }
        });
    }

    private void handleVideoResponse(VideoResponse response) {
        refreshLayout.finishRefreshing();
        if (getActivity() == null) return;

        // Status 1 means success. Any other status shows the server's message instead.
        if (1 == response.getStatus()) {

            videoList = response.getList();
            if (videoList != null) {
                // filteredList is reset to the full list, so click positions match the rows the
                // new adapter shows.
                filteredList.clear();
                filteredList.addAll(videoList);

                // The adapter starts out bound to videoList; filterVideos later switches it to
                // filteredList through setData.
                videoListAdapter = new VideoListAdapter(getActivity(), videoList);

                listView.setAdapter(videoListAdapter);
                videoListAdapter.notifyDataSetChanged();
            }

            // The list is cached offline under a key prefixed with the username, but only for
            // non-Village levels and only when it is non-empty.
            if (loginLevel != LoginLevelEnum.Village && videoList != null && videoList.size() > 0)
                CommUtils.saveObject(getActivity(), CommUtils.PREFS_NAME, username + "VIDEO_UNIT_LIST_OFFLINE_DATA", videoList);

        } else {
            DialogUtils.showAlertDialog(getActivity(), "", response.getMsg());
        }
    }

    private void videoServerLogin() {
        // Declared final because the anonymous callback captures it and passes it on to the second
        // login step.
        final String hUsername = loginVO.getHusername2();

        HttpClient.post().url("https://203.0.113.20:4112/api/getSaltValue.php").addParams("username", hUsername).build().execute(new ParsedCallback<SyvatiaVideoResponse>(new JsonParser()) {

            @Override
            public void onResponse(SyvatiaVideoResponse response, int id) {
                handleSaltResponse(response, id, hUsername);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (getActivity() == null) return;
                DialogUtils.showAlertDialog(getActivity(), "", getActivity().getResources().getString(R.string.data_error_try_later));
            }
        });
    }

    private void handleSaltResponse(SyvatiaVideoResponse response, int id, final String hUsername) {

        // Code 1 means the salt was issued. Otherwise the failure is only logged, and the user
        // sees no dialog.
        if (1 == response.getCode()) {

            String saltValue = response.getData().getSaltValue();
            // With an empty salt no login request is sent and no token is saved.
            if (ValidationUtils.isNotEmpty(saltValue)) {
                String hpwd = loginVO.getHpwd2();
                // The password is the lower-case, 32-character MD5 of the stored hpwd followed
                // directly by the salt; for example, hpwd "abc" with salt "xyz" hashes the string
                // "abcxyz".
                String password = MD5.encrypt(hpwd + saltValue, MD5.EncryptLength.EL_32).toLowerCase();

                FileLogger.info(TAG, "acmeLogin: " + hUsername);

                HttpClient.post().url("https://203.0.113.20:4112/api/UserLogin.php").addParams("username", hUsername).addParams("password", password).addParams("devicetype", "2").build()
                        .execute(new ParsedCallback<SyvatiaVideoResponse>(new JsonParser()) {
                            @Override
                            public void onResponse(SyvatiaVideoResponse response, int id) {
                                handleLoginResponse(response, id);
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {

                                if (getActivity() == null) return;
                                DialogUtils.showAlertDialog(getActivity(), "", getActivity().getResources().getString(R.string.data_error_try_later));
                            }
                        });
            }
        } else {

            FileLogger.error(TAG, "acme login: " + response.getMessage());
        }
    }

    private void handleLoginResponse(SyvatiaVideoResponse response, int id) {
        // Checked first because saving the token needs the activity as its context.
        if (getActivity() == null) return;
        if (1 == response.getCode()) {

            String token = response.getData().getToken();
            if (ValidationUtils.isNotEmpty(token)) {
                // The token overwrites any earlier one under the fixed key. An empty token leaves
                // the earlier one in place.
                CommUtils.saveObject(getActivity(), CommUtils.PREFS_NAME, "SYVATIA_LOGIN_TOKEN", token);
            }
        } else {

            FileLogger.error(TAG, "acme login: " + response.getMessage());
        }
    }

    /**
     * 文本框输入监听器
     */
    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Filtering runs after every edit, including one that empties the box, which restores
            // the full list.
            String content = s.toString();
            FileLogger.info(TAG, "输入文字后的状态" + content);
            filterVideos(content);
        }
    }

    private void filterVideos(String target) {
        // The same list object is cleared and refilled in place; a new one is created only if the
        // field is null.
        if (filteredList != null && filteredList.size() > 0) {
            filteredList.clear();
        } else if (filteredList == null) {
            filteredList = new ArrayList<VideoVO>();
        }

        if (videoList != null && videoList.size() > 0) {
            // A blank search shows every camera.
            if (AppUtils.isBlank(target)) {
                filteredList.addAll(videoList);
            } else {
                for (int index = 0; index < videoList.size(); index++) {
                    VideoVO videoVO = videoList.get(index);

                    String name = videoVO.getCamera_name();
                    // Case-insensitive substring match: "gate" matches "North Gate". Cameras with
                    // a blank name never match a non-blank search.
                    if (!AppUtils.isBlank(name) && name.toUpperCase().indexOf(target.toUpperCase()) >= 0) {
                        filteredList.add(videoVO);
                    }
                }
            }
        }

        // Before the first successful load the adapter is null, so the list is rebuilt but nothing
        // on screen changes.
        if (filteredList != null && videoListAdapter != null) {
            videoListAdapter.setData(filteredList);
            videoListAdapter.notifyDataSetChanged();
        }
    }

}
