/*
 * Plays live video for one camera picked on the previous screen. onCreate inflates the layout,
 * registers the activity with the application and calls initViews, which attaches a
 * VideoPlayFragment, wires the back and replay buttons, stamps twelve corner labels with the
 * logged-in user and the current time, then reads the camera from the intent. The camera id read
 * there is kept in deviceCode, which both the browse-record post and the play-URL request send, so
 * readIntentVideo must run before either request. requestPlayUrl posts the stored token with that
 * id, shows a progress dialog, and on success hands the returned URL to the fragment. Rotating to
 * landscape and tapping replay both size the fragment to the full display.
 */
package com.syvatia.xueliang.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.utils.okhttp.HttpClient;
import com.utils.okhttp.callback.ParsedCallback;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.fragment.VideoPlayFragment;
import com.syvatia.xueliang.model.response.SyvatiaVideoResponse;
import com.syvatia.xueliang.model.vo.LoginVO;
import com.syvatia.xueliang.model.vo.VideoVO;
import com.syvatia.xueliang.utils.CommUtils;
import com.syvatia.xueliang.utils.DateUtils;
import com.syvatia.xueliang.utils.CryptoUtils;
import com.syvatia.xueliang.utils.DialogUtils;
import com.syvatia.xueliang.utils.JsonParser;
import com.syvatia.xueliang.utils.FileLogger;
import com.syvatia.xueliang.utils.ValidationUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class VideoPlayActivity extends Activity {
    /**
     * Log tag passed to FileLogger when a play URL is received.
     */
    private final String TAG = VideoPlayActivity.class.getSimpleName();

    private TextView titleView;
    private RelativeLayout videoLayout;
    private ImageView replayIcon;
    /**
     * Created and added in initViews; replay, requestPlayUrl and onConfigurationChanged all use it
     * without a null check, so they rely on initViews having run first.
     */
    private VideoPlayFragment videoPlayFragment;
    /**
     * Set only when the intent carries a video; otherwise it stays null and is still passed to
     * recordBrowse and sent in the play request.
     */
    private String deviceCode;
    private VideoVO video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_video_play_activity);
        MyApplication.getInstance().addActivity(this);
        initViews();
    }

    private void initViews() {
        videoLayout = findViewById(R.id.videoLayout);
        titleView = findViewById(R.id.video_play_title);

        // Starts with an empty argument; playback begins only when playUrl is called from the
        // request callback.
        videoPlayFragment = VideoPlayFragment.newInstance("");
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(videoLayout.getId(), videoPlayFragment, "VideoPlay");
        // commit only schedules the transaction; the fragment is attached asynchronously, before
        // the network reply normally arrives.
        transaction.commit();

        // 重播图标
        replayIcon = findViewById(R.id.replay_btn_icon);

        // 返回
        findViewById(R.id.video_play_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 重播
        findViewById(R.id.replay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replay();
            }
        });

        // User labels are filled before readIntentVideo starts the network calls.
        showUserInfo();
        readIntentVideo();
    }

    /**
     * 显示用户信息
     */
    private void showUserInfo() {
        LoginVO login = CommUtils.getLoginVO(this);
        if (login != null) {
            // Name fields are stored encoded, so both are decoded and joined with a slash, as in
            // "user/Real Name".
            String userInfo = CryptoUtils.decode(login.getUsername()) + "/" + CryptoUtils.decode(login.getRealname());
            // Captured once at creation; the labels are not refreshed while the screen stays open.
            String currentTime = DateUtils.format(new Date(), "yyyy-MM-dd HH:mm:ss");

            TextView left_top_1 = findViewById(R.id.left_top_1);
            TextView left_bottom_1 = findViewById(R.id.left_bottom_1);
            TextView left_top_2 = findViewById(R.id.left_top_2);
            TextView left_bottom_2 = findViewById(R.id.left_bottom_2);
            TextView left_top_3 = findViewById(R.id.left_top_3);
            TextView left_bottom_3 = findViewById(R.id.left_bottom_3);

            TextView right_top_1 = findViewById(R.id.right_top_1);
            TextView right_bottom_1 = findViewById(R.id.right_bottom_1);
            TextView right_top_2 = findViewById(R.id.right_top_2);
            TextView right_bottom_2 = findViewById(R.id.right_bottom_2);
            TextView right_top_3 = findViewById(R.id.right_top_3);
            TextView right_bottom_3 = findViewById(R.id.right_bottom_3);

            // The same user and time pair goes into every one of the six left and six right
            // positions.
            left_top_1.setText(userInfo);
            left_bottom_1.setText(currentTime);

            left_top_2.setText(userInfo);
            left_bottom_2.setText(currentTime);

            left_top_3.setText(userInfo);
            left_bottom_3.setText(currentTime);

            right_top_1.setText(userInfo);
            right_bottom_1.setText(currentTime);

            right_top_2.setText(userInfo);
            right_bottom_2.setText(currentTime);

            right_top_3.setText(userInfo);
            right_bottom_3.setText(currentTime);
        }
    }

    /**
     * 读取上一页的视频对象信息
     */
    private void readIntentVideo() {
        Intent intent = getIntent();
        // The key must match the one the calling screen used, and the extra must be a VideoVO or
        // the cast throws.
        video = (VideoVO) intent.getSerializableExtra("LOCATIONVO_OBJ_KEY");
        if (video != null) {
            titleView.setText(video.getCamera_name());
            deviceCode = video.getCamera_id();
        }

        /* 添加浏览记录*/
        recordBrowse(deviceCode);

        requestPlayUrl();
    }

    /**
     * 重播
     */
    private void replay() {
        // 播放按钮动画
        Animation roundAnim = AnimationUtils.loadAnimation(VideoPlayActivity.this, R.anim.anim_round_rotate);
        // A linear interpolator keeps the rotation at constant speed instead of easing in and out.
        LinearInterpolator interpolator = new LinearInterpolator();
        roundAnim.setInterpolator(interpolator);
        if (roundAnim != null) {
            // 使用ImageView的clearAnimation来清除动画
            replayIcon.clearAnimation();
            replayIcon.startAnimation(roundAnim);
        }

        // 判断横竖屏状态
        int[] screenSize;
        // 横屏状态
        Configuration conf = getResources().getConfiguration();
        // Only landscape is resized here; in portrait the fragment keeps its layout size.
        if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenSize = getScreenSize();
            videoPlayFragment.setLayoutSize(screenSize[0], screenSize[1]);
        }

        // Replay asks the server for a fresh URL rather than reusing the last one.
        requestPlayUrl();
    }

    /**
     * 请求播放资源
     */
    private void requestPlayUrl() {
        // The login token comes from shared preferences, falling back to an empty string when none
        // is stored.
        String token = CommUtils.getObject(this, CommUtils.PREFS_NAME, "SYVATIA_LOGIN_TOKEN", "");
        // Shown before the request; the success, failure and error paths each dismiss it.
        DialogUtils.showProgress(this, "", getResources().getString(R.string.loading));
        HttpClient.post().url("https://203.0.113.1:4112/api_gb/RealPlay.php")
                .addParams("token", token).addParams("DeviceGBCode", deviceCode).build().execute(
                new ParsedCallback<SyvatiaVideoResponse>(new JsonParser()) {
                    public void handleResponse(SyvatiaVideoResponse response, int id) {
                        DialogUtils.dismissProgress();
                        // A code of 1 is success; any other code shows the server's message
                        // instead.
                        if (1 == response.getCode()) {
                            String url = response.getData().getUrl();

                            // Undoes escaped slashes left in the string, so "a\/b" becomes "a/b"
                            // before playback.
                            url = url.replace("\\/", "/");
                            FileLogger.info(TAG, "获取点位[" + deviceCode + "]URL:" + url);
                            // 播放视频
                            videoPlayFragment.playUrl(url);
                        } else {
                            DialogUtils.showAlertDialog(VideoPlayActivity.this, "", response.getMessage());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Reached on network or parsing failure; a generic try-later message is
                        // shown.
                        DialogUtils.dismissProgress();
                        DialogUtils
                                .showAlertDialog(VideoPlayActivity.this, "", getResources().getString(R.string.data_error_try_later));
                    }

                    @Override
                    public void onResponse(SyvatiaVideoResponse response, int id) {
                        // onResponse only forwards to handleResponse, which holds the success and
                        // failure handling.
                        handleResponse(response, id);
                    }
                }
        );
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Measured after the rotation, so in landscape width is the longer side; the values are
        // used only for landscape.
        int[] screenSize = this.getScreenSize();

        //设置Veideo的布局位置及大小
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoPlayFragment.setLayoutSize(screenSize[0], screenSize[1]);
        }

    }

    /**
     * 获得屏幕大小
     */
    private int[] getScreenSize() {
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        // Returns width then height in pixels, for example {1920, 1080} on a landscape 1080p
        // display.
        return new int[]{outMetrics.widthPixels, outMetrics.heightPixels};
    }

    private void recordBrowse(String videoId) {
        // A browse record is sent only for a non-empty id and a logged-in user; otherwise nothing
        // is posted.
        if (ValidationUtils.isNotEmpty(videoId)) {
            LoginVO loginVO = CommUtils.getLoginVO(this);
            if (loginVO != null) {
                Map<String, String> params = new HashMap<>();
                params.put("userId", loginVO.getUserid());
                params.put("id", videoId);

                // Fire-and-forget post of user id and camera id; neither the reply nor an error
                // changes the screen.
                HttpClient.post().url("http://203.0.113.2:80/xlhaBeta/browse/addBrowseVideo.do")
                        .params(params)
                        .build().execute(new ParsedCallback<String>(new JsonParser()) {
                    public void handleBrowseResponse(String response, int id) {
                        // 不做处理
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        handleBrowseResponse(response, id);
                    }
                });
            }
        }
    }

}
