/*
 * Shows one previously submitted report read-only. onCreate takes the EventListVO passed in the
 * intent, and initViews wires the views and ends by calling bindReport, which fills in the
 * address, the content and the attachments. loadReportTypes then fetches the type list over HTTP
 * so that bindReportTypes can select the report's type in the spinner and lock it. Attachments are
 * handled three ways: up to three photos open in ImageShowActivity, a video shows a frame
 * extracted on a worker thread and passed back through the handler, and a recording plays in
 * place. The recording's MediaPlayer and the Timer that samples its progress are shared fields
 * that toggleAudio, onStop, onDestroy and the player callbacks release or cancel.
 */
package com.syvatia.xueliang.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mabeijianxi.smallvideorecord2.StringUtils;
import com.squareup.picasso.Picasso;
import com.utils.okhttp.HttpClient;
import com.utils.okhttp.callback.ParsedCallback;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.model.Media;
import com.syvatia.xueliang.model.response.ReportTypeResponse;
import com.syvatia.xueliang.model.vo.AnnexVO;
import com.syvatia.xueliang.model.vo.EventListVO;
import com.syvatia.xueliang.model.vo.ReportTypeVO;
import com.syvatia.xueliang.utils.ColorUtils;
import com.syvatia.xueliang.utils.DialogUtils;
import com.syvatia.xueliang.utils.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * 上报信息页面
 */
public class ReportDetailActivity extends AppCompatActivity {

    //权限数组
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}; //存储权限
    private ImageView closeButton;
    private Spinner typeSpinner;
    private TextView addressText;
    private TextView contentText;
    private RelativeLayout addressContainer;//event地址
    private TextView audioNameText; //录音名称
    private Chronometer audioCurrentTime; //音频播放信息
    private TextView audioMaxTimeText;
    private ImageView videoScreenshot; //视频截屏
    private ImageView playButton;
    private ImageView image1; //上报图片1
    private ImageView image2; //上报图片2
    private ImageView image3; //上报图片3
    private ProgressBar audioProgress; //声音播放进度
    private ImageView audioPlayButton; //音频播放与停止的按钮

    /**
     * Set from the intent in onCreate and read by bindReport and bindReportTypes; binding
     * dereferences it, so it must be present when the screen is created.
     */
    private EventListVO report; //上报对象
    private Media videoMedia = null; //上报的视频
    private Media audioMedia = null; //上报的音频
    /**
     * Holds the photos shown on this page in annex order, at most three. The same list is handed
     * to MyApplication along with the tapped photo before ImageShowActivity starts.
     */
    private List<Media> screenshots = new ArrayList<>(); //上报的图片
    private MediaPlayer mediaPlayer;
    /**
     * Writes the playback position to the progress bar every 100 ms while audio plays. It is
     * cancelled on completion, on the next tap and in onStop.
     */
    private Timer progressTimer;
    private Bitmap screenshotBitmap; //视频截屏

    /**
     * Address and coordinate joined by a comma in bindReport; showLocation passes it on only if it
     * contains a comma.
     */
    private String location = null; //上报具体位置：地址,坐标

    private List<ReportTypeVO> reportTypes = new ArrayList<>(); //上报类型
    private List<String> reportTypeNames = new ArrayList<>();

    private final int bitmapWhat = 1;
    /**
     * The video-frame thread stores screenshotBitmap and then posts bitmapWhat here. The Handler
     * is created with the activity on the main thread, so the bitmap is applied to the view on
     * that thread, where views must be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case bitmapWhat:
                    videoScreenshot.setImageBitmap(screenshotBitmap);
                    videoScreenshot.postInvalidate();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_report_detail);
        //修改状态栏颜色
        com.dou361.statusbar.StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.app_bk_style));
        com.dou361.statusbar.StatusBarUtil.setTranslucent(this);
        //显示被点击的事件信息
        report = (EventListVO) getIntent().getSerializableExtra("REPORT_OBJ_KEY");
        initViews();
        //初始化上报类型
        loadReportTypes();


    }

    @Override
    protected void onStop() {

        // Playback and the progress timer are stopped once the page leaves the screen; cancelling
        // the timer first ends its periodic reads of the player before the player is released.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        // A player that is prepared but no longer playing, such as one that has completed, is not
        // released here; onDestroy releases it instead.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    private void initViews() {
        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        typeSpinner = findViewById(R.id.s_types);
        contentText = findViewById(R.id.tv_content);
        addressContainer = findViewById(R.id.rl_address_container);
        addressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocation(location);
            }
        });

        addressText = findViewById(R.id.tv_address);

        audioNameText = findViewById(R.id.tv_audio_name);
        audioCurrentTime = findViewById(R.id.ch_audio_current_time);
        audioMaxTimeText = findViewById(R.id.tv_audio_max_time);

        videoScreenshot = findViewById(R.id.iv_video_screenshot);

        playButton = findViewById(R.id.iv_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoMedia != null) {
                    playVideo(videoMedia.getUrl());
                } else {
                    Toast.makeText(ReportDetailActivity.this, "暂无视频", Toast.LENGTH_SHORT).show();
                }
            }
        });

        image1 = findViewById(R.id.iv_1);
        image2 = findViewById(R.id.iv_2);
        image3 = findViewById(R.id.iv_3);
        //动态设置ImageView的宽高
        FrameLayout.LayoutParams imageLayoutParams = (FrameLayout.LayoutParams) image1.getLayoutParams();
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        imageLayoutParams.width = (outMetrics.widthPixels - ColorUtils.dp2px(this, 40.0F)) / 3;
        imageLayoutParams.height = (outMetrics.widthPixels - ColorUtils.dp2px(this, 40.0F)) / 3;
        image1.setLayoutParams(imageLayoutParams);
        image2.setLayoutParams(imageLayoutParams);
        image3.setLayoutParams(imageLayoutParams);

        audioProgress = findViewById(R.id.pb_audio);

        audioPlayButton = findViewById(R.id.iv_audio_play);
        audioPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAudio();
            }
        });

        //绑定上报数据至页面
        bindReport(report);
    }


    /**
     * @param location 格式：地址,坐标
     */
    private void showLocation(String location) {
        // bindReport always puts a comma between address and coordinate, so once bound only a null
        // or empty location is turned away, and then the tap does nothing.
        if (StringUtils.isNotEmpty(location) && location.contains(",")) {
            Intent intent = new Intent(ReportDetailActivity.this, ShowEventLocationActivity.class);
            intent.putExtra("LAT_LNG", location);
            startActivity(intent);
        }
    }

    /**
     * 播放视频
     */
    private void playVideo(String videoPath) {
        if (StringUtils.isNotEmpty(videoPath)) {
            startActivity(new Intent(this, VideoPlayerActivity.class).putExtra("path", videoPath));
        } else {
            Toast.makeText(ReportDetailActivity.this, "暂时无视频", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isAudioPlaying() {
        boolean isPlaying = false;
        // isPlaying throws on a player in an invalid state, so any exception is read as not
        // playing, and toggleAudio then rebuilds the player.
        try {
            isPlaying = (mediaPlayer != null && mediaPlayer.isPlaying());
        } catch (Exception e) {
            isPlaying = false;
        }

        return isPlaying;
    }

    /**
     * 播放与停止播放音频文件
     */
    private void toggleAudio() {

        // A tap while audio is playing does nothing. Otherwise each tap on a report with a
        // recording builds a new player and starts from the beginning.
        if (!isAudioPlaying()) {
            // The previous player, finished or failed, and its timer are dropped before a new one
            // is built. The bar is reset so that a missing recording leaves it at zero.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }

            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }

            audioProgress.setProgress(0);
            if (audioMedia == null || StringUtils.isEmpty(audioMedia.getUrl())) {
                return;
            }

            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                Uri uri = Uri.parse(audioMedia.getUrl());
                mediaPlayer.setDataSource(ReportDetailActivity.this, uri);
                // Preparation is asynchronous, so starting playback and all setup based on the
                // duration wait for onPrepared instead of following this call.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();

                        // The bar's range is the duration in milliseconds, the same unit as
                        // getCurrentPosition, which the timer writes at once and then every 100
                        // ms.
                        audioProgress.setMax(mediaPlayer.getDuration());
                        audioProgress.setEnabled(true);

                        progressTimer = new Timer();
                        progressTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                audioProgress.setProgress(mediaPlayer.getCurrentPosition());
                            }
                        }, 0, 100);

                        audioCurrentTime.setVisibility(View.VISIBLE);
                        // The total comes from formatDuration, and the base is set to now so the
                        // chronometer counts up from zero alongside playback.
                        audioMaxTimeText.setText(formatDuration(mediaPlayer.getDuration()));
                        audioCurrentTime.setBase(SystemClock.elapsedRealtime());
                        int hour = (int) ((SystemClock.elapsedRealtime() - audioCurrentTime.getBase()) / 1000);
                        audioCurrentTime.setFormat("0" + String.valueOf(hour) + ":%s");
                        audioCurrentTime.start();
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // The player is kept after completion. The next tap finds it not playing
                        // and replaces it with a fresh one that plays from the beginning.
                        if (progressTimer != null) {
                            progressTimer.cancel();
                        }
                        audioCurrentTime.stop();
                        progressTimer = null;
                    }
                });

                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // The failed player is released and the field cleared, so isAudioPlaying
                        // reads false and the next tap builds a new player.
                        mp.release();
                        mediaPlayer = null;
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * 绑定上报数据至界面
     *
     * @param report
     */
    private void bindReport(EventListVO report) {
        // The list is registered before it is filled, and again on each photo tap together with
        // the tapped photo.
        MyApplication.getInstance().setmScreenShots(screenshots);
        //            addr		事件地址
        //            content		事件内容
        //            coordinate		坐标
        String addr = report.getAddr();
        addressText.setText(addr);
        String content = report.getContent();
        contentText.setText(content);
        // Example: address X and coordinate 30.1,120.2 give X,30.1,120.2; a null part becomes the
        // text null.
        location = addr + "," + report.getCoordinate();

        //            uploadType	int		上传类型        1.照片  2.视频  3.录音
        //            annexUrl	String		附件url
        if (report.getAnnex() != null && !report.getAnnex().isEmpty()) {
            // photoCount numbers the photo annexes in order, so the first three fill image1 to
            // image3. A fourth or later photo matches no case and is neither shown nor added to
            // screenshots.
            int photoCount = 0;
            for (AnnexVO vo : report.getAnnex()) {
                switch (vo.getUploadType()) {
                    case 3: //录音
                        // A later recording annex replaces an earlier one, so only the last
                        // recording is playable.
                        audioMedia = new Media(null, vo.getUploadType());
                        audioMedia.setUrl(vo.getAnnexUrl());
                        audioNameText.setText("录音");
                        break;
                    case 1: //照片
                        photoCount++;

                        switch (photoCount) {
                            case 1:
                                Picasso.with(this).load(vo.getAnnexUrl()).fit().into(image1);
                                final Media media1 = new Media(vo.getAnnexUrl(), 1);
                                screenshots.add(media1);
                                image1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(ReportDetailActivity.this, ImageShowActivity.class);
                                        intent.putExtra("READ_ONLY", true);
                                        MyApplication.getInstance().setmScreenShot(media1);
                                        MyApplication.getInstance().setmScreenShots(screenshots);
                                        if (screenshots.size() >= 1) {
                                            startActivity(intent);
                                        }
                                    }
                                });
                                break;
                            case 2:
                                Picasso.with(this).load(vo.getAnnexUrl()).fit().into(image2);
                                final Media media2 = new Media(vo.getAnnexUrl(), 1);
                                screenshots.add(media2);
                                image2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(ReportDetailActivity.this, ImageShowActivity.class);
                                        intent.putExtra("READ_ONLY", true);
                                        MyApplication.getInstance().setmScreenShot(media2);
                                        MyApplication.getInstance().setmScreenShots(screenshots);
                                        if (screenshots.size() >= 2) {
                                            startActivity(intent);
                                        }
                                    }
                                });
                                break;
                            case 3:
                                Picasso.with(this).load(vo.getAnnexUrl()).fit().into(image3);
                                final Media media3 = new Media(vo.getAnnexUrl(), 1);
                                screenshots.add(media3);
                                image3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(ReportDetailActivity.this, ImageShowActivity.class);
                                        intent.putExtra("READ_ONLY", true);
                                        MyApplication.getInstance().setmScreenShot(media3);
                                        MyApplication.getInstance().setmScreenShots(screenshots);
                                        if (screenshots.size() >= 2) {
                                            startActivity(intent);
                                        }
                                    }
                                });
                                break;
                        }

                        break;
                    case 2: //视频
                        videoMedia = new Media(null, vo.getUploadType());
                        videoMedia.setUrl(vo.getAnnexUrl());
                        // Frame extraction reads the video from its URL and can block, so it runs
                        // on a new thread. The bitmap then travels through a field and the handler
                        // back to the main thread. The view size read here is passed along but is
                        // not used by extractVideoFrame.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                int width = videoScreenshot.getWidth();
                                int height = videoScreenshot.getHeight();
                                screenshotBitmap = extractVideoFrame(videoMedia.getUrl(), width, height);

                                Message msg = Message.obtain();
                                msg.what = bitmapWhat;
                                handler.sendMessage(msg);
                            }
                        }).start();
                        break;
                }
            }
        }


    }


    /**
     * 获取网络视频截图
     *
     * @param path         视频路径
     * @param expectWidth  截图宽（未使用）
     * @param expectHeight 截图长（未使用）
     * @return 视频帧，失败时为null
     */
    private Bitmap extractVideoFrame(String path, int expectWidth, int expectHeight) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // On API 14 and above, the overload that takes a header map is used for network paths;
            // the empty map adds no request headers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                retriever.setDataSource(path, new HashMap<String, String>());
            else
                retriever.setDataSource(path);
            // With no time argument, the retriever picks a representative frame itself. Any
            // failure leaves bitmap null, and setImageBitmap then shows no image.
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video file
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }
        return bitmap;
    }

    /**
     * @param duration 音频总时长，毫秒
     * @return 00:00:00
     */
    private String formatDuration(int duration) {
        // Whole seconds are split into hours, minutes and seconds, and fractions of a second are
        // dropped. For example, 3725000 ms gives 3725 s, which is 1 h, 2 min and 5 s, or 01:02:05,
        // and 59999 ms shows as 00:00:59.
        int allSeconds = duration / 1000;
        int hour = allSeconds / 3600;
        int minute = (allSeconds % 3600) / 60;
        int seconds = (allSeconds % 3600) % 60;
        return String.format(Locale.CHINA, "%02d:%02d:%02d",
                hour, minute, seconds);
    }


    /**
     * 加载上报类型
     */
    private void loadReportTypes() {

        // The GET runs asynchronously and JsonParser turns the body into a ReportTypeResponse. The
        // callbacks then fill the spinner or, on failure, show an alert with an empty title.
        HttpClient.get().url("http://203.0.113.10:80/xlhaBeta/report/reportType.do").build().execute(new ParsedCallback<ReportTypeResponse>(new JsonParser()) {
                                                               @Override
                                                               public void onResponse(ReportTypeResponse response, int id) {
                                                                   handleReportTypes(response, id);
                                                               }

                                                               @Override
                                                               public void onError(Call call, Exception e, int id) {
                                                                   DialogUtils.showAlertDialog(
                                                                           ReportDetailActivity.this,
                                                                           "",
                                                                           getResources().getString(R.string.data_error_try_later));
                                                               }

                                                               public void handleReportTypes(ReportTypeResponse result, int id) {

                                                                   // With a status other than 1, the cached types are
                                                                   // untouched and the spinner stays unbound. With
                                                                   // status 1 and an empty or null list, the cache is
                                                                   // cleared and the spinner still stays unbound.
                                                                   if (1 == result.getStatus()) { //成功
                                                                       reportTypes.clear();
                                                                       if (result.getList() != null && !result.getList().isEmpty()) {
                                                                           reportTypes.addAll(result.getList());
                                                                           bindReportTypes(reportTypes);
                                                                       }
                                                                   }
                                                               }

                                                           }
        );

    }

    /**
     * 绑定上报类型
     *
     * @param reportTypes
     */
    public void bindReportTypes(List<ReportTypeVO> reportTypes) {
        //显示上报类型名称
        reportTypeNames.clear();
        // reportTypeNames is built in the same order as reportTypes, so a position found in the
        // loop below indexes both lists; for example, codes 2, 5 and 7 with a report type of 5
        // select position 1.
        for (ReportTypeVO type : reportTypes) {
            reportTypeNames.add(type.getName());
        }
        final ArrayAdapter reportTypeAdapter = new ArrayAdapter(ReportDetailActivity.this, android.R.layout.simple_spinner_item, reportTypeNames);
        reportTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(reportTypeAdapter);

        // Selects the position of the first type whose code equals the report's type; a code not
        // among them shows no type.
        int index = 0;
        for (ReportTypeVO type : reportTypes) {
            if (type.getType() == report.getType()) {
                break;
            }
            index++;
        }
        if (index < reportTypes.size()) {
            typeSpinner.setSelection(index);
        } else {
            typeSpinner.setAdapter(null);
        }
        // The spinner only displays the report's type; disabling it keeps the user from changing
        // the selection.
        typeSpinner.setEnabled(false);
    }

}
