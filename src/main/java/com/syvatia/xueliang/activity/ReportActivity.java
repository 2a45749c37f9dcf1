/*
 * Collects and submits a field report: the screen loads report types from the server into a
 * spinner, lets the user choose a place on a map screen, type a description and attach up to three
 * images, one video and one audio recording, then posts everything as form fields. Each attachment
 * is uploaded as soon as it is captured, and MediaUploadCallback writes the returned URL back onto
 * that Media object; publishReport later includes only attachments whose URL has been set. The
 * image list is shared with ImageShowActivity through MyApplication, so edits made in the viewer
 * come back as request code 5. Child activities report through onActivityResult by request code,
 * and, for the code used by both the map and the video recorder, by result code.
 */
package com.syvatia.xueliang.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;
import com.light.core.Utils.UriParser;
import com.light.body.LightConfig;
import com.mabeijianxi.smallvideorecord2.StringUtils;
import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.squareup.picasso.Picasso;
import com.utils.okhttp.builder.PostFormBuilder;
import com.syvatia.xueliang.R;
import com.syvatia.xueliang.component.MyApplication;
import com.syvatia.xueliang.fragment.RecordAudioDialogFragment;
import com.syvatia.xueliang.model.Location;
import com.syvatia.xueliang.model.Media;
import com.syvatia.xueliang.model.response.BaseResponse;
import com.syvatia.xueliang.model.response.ReportTypeResponse;
import com.syvatia.xueliang.model.response.UploadResponse;
import com.syvatia.xueliang.model.vo.LoginVO;
import com.syvatia.xueliang.model.vo.ReportTypeVO;
import com.syvatia.xueliang.utils.CommUtils;
import com.syvatia.xueliang.utils.ColorUtils;
import com.syvatia.xueliang.utils.DialogUtils;
import com.syvatia.xueliang.utils.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;

public class ReportActivity extends AppCompatActivity implements RecordAudioDialogFragment.RecordResultListener {
    /**
     * Requested together at startup by checkPermissions; the whole batch is requested whenever any
     * single one is missing.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * The single recorded video; each new recording replaces it, and its url stays empty until its
     * upload callback fills it in.
     */
    private Media videoMedia = null;
    /**
     * The single recorded audio clip, set by onRecordComplete; like the video, it is attached only
     * after its upload returns a URL.
     */
    private Media audioMedia = null;
    /**
     * Holds at most three picked or captured images. The same list object is handed to
     * MyApplication, and after request code 5 this field is reassigned to whatever list
     * MyApplication then holds.
     */
    private List<Media> screenshots = new ArrayList<>();
    /**
     * Place chosen in MapActivity; publishReport refuses to submit while it is null.
     */
    private Location location = null;
    /**
     * Sent as the report type; set to the first loaded type and then to each spinner selection by
     * position.
     */
    private ReportTypeVO selectedType = null;
    private ImageView closeView, playView;
    private TextView publishText, audioNameText, audioMaxTimeText;
    private Spinner typeSpinner;
    private EditText contentEdit;
    private FloatingActionMenu mediaMenu;
    private FloatingActionButton videoFab, audioFab, pictureFab;
    private Chronometer audioTimer;
    private RecordAudioDialogFragment audioDialog;
    private RelativeLayout addressContainer;
    private ImageView videoScreenshotView, screenshotView1, screenshotView2, screenshotView3;
    private AlertDialog photoDialog;
    /**
     * Kept in the same order as typeNames, so one spinner position indexes both lists.
     */
    private List<ReportTypeVO> reportTypes = new ArrayList<>();
    private List<String> typeNames = new ArrayList<>();
    private TextView addressText;
    /**
     * Content URI created by takePhoto for the camera to write into, read back when request code
     * 19 returns.
     */
    private Uri captureUri = null;

    private ImageView audioPlayButton;
    private ProgressBar audioProgress;

    private final int defaultMode = 1;

    /**
     * Previews the recorded audio; a new player is created on each playAudio call and released on
     * stop, destroy or error.
     */
    private MediaPlayer mediaPlayer;

    /**
     * Copies the playback position into audioProgress every 100 ms; cancelled on completion, in
     * onStop and before each new playback.
     */
    private Timer progressTimer;

    /**
     * Runs only on API 23 and later, where these permissions are granted at runtime; older
     * versions grant them at install.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean allGranted = true;
            for (String permission : PERMISSIONS) {
                // The check comes before the && so every permission is queried even after one has
                // failed; the flag ends true only if all five are granted.
                allGranted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED && allGranted;
            }
            if (!allGranted) {
                // The request is asynchronous, so onCreate goes on to build the screen before the
                // user answers.
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and the type request proceed whatever the user answers to the permission prompt.
        checkPermissions();
        setContentView(R.layout.fragment_report);
        com.dou361.statusbar.StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.app_bk_style));//设置状态栏颜色
        com.dou361.statusbar.StatusBarUtil.setTranslucent(this);
        // Empties the image list before initViews shares it with MyApplication, so each new report
        // starts without images.
        screenshots.clear();
        initViews();
        // Loading is asynchronous; until it succeeds, selectedType stays null and publishing is
        // refused.
        loadReportTypes();
    }

    @Override
    protected void onStop() {
        // The timer is cancelled first because its task reads mediaPlayer's position every 100 ms.
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        // Only a playing player is stopped and released here; a finished one is kept until
        // onDestroy or the next playAudio call.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases whatever player remains, whether or not it is playing.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 18 is the gallery pick from pickPhoto; the result code is not checked, so a
        // returned data URI is what marks success.
        if (requestCode == 18) {//从相册获取
            // The size check holds the image count at three even when the picker returns after the
            // limit was reached.
            if (data != null && data.getData() != null && screenshots.size() < 3) {
                // The picked image is compressed into the app's own folder, and that copy is what
                // gets shown and uploaded.
                String destination = copyImageToStorage(data.getData());
                Media media = new Media(destination, 1);
                screenshots.add(media);
                showScreenshots(screenshots);
                uploadMedia(media);
            }
        } else if (requestCode == 19) {//相机拍照
            // Request 19 is the camera capture from takePhoto; the photo was written to
            // captureUri, so RESULT_OK and the stored URI are all that is needed.
            if (resultCode == RESULT_OK && screenshots.size() < 3 && captureUri != null) {
                String destination = copyImageToStorage(captureUri);
                Media media = new Media(destination, 1);
                screenshots.add(media);
                showScreenshots(screenshots);
                uploadMedia(media);
            }
        } else if (requestCode == 5) {
            // Request 5 returns from ImageShowActivity, which may have removed images, so the list
            // is taken back from MyApplication and the three slots are redrawn.
            screenshots = MyApplication.getInstance().getmScreenShots();
            Log.d("ReportActivity","图片预览返回："+screenshots.size());
            showScreenshots(screenshots);
        } else {
            // openMap and recordVideo both use request code 17, so their results are told apart by
            // result code: 2 from the video recorder, 4 from the map.
            switch (resultCode) {
                case 2://录像返回
                    String mCurrentDirectory = data.getStringExtra("output_directory");
                    String mVideoPath = data.getStringExtra("video_uri");
                    String mMediaPath = data.getStringExtra("video_screenshot");
                    // The video file is stored as type-2 media and uploaded at once; the
                    // screenshot path is used only for the preview thumbnail.
                    videoMedia = new Media(mVideoPath, 2);
                    Picasso.with(this).load(new File(mMediaPath)).fit().centerCrop().into(videoScreenshotView);
                    uploadMedia(videoMedia);
                    break;
                case 4:
                    // The map returns a serialized Location under Search_Address; its address is
                    // shown here, and its coordinates and address are sent on publish.
                    location = (Location) data.getSerializableExtra("Search_Address");
                    addressText.setText(location.getAddress());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRecordComplete(String path) {
        audioNameText.setText("有录音");
        audioMedia = new Media(path, 3);
        uploadMedia(audioMedia);
    }

    private void initViews() {
        // Publishes this activity's image list to the application object before any thumbnail is
        // clicked, so the viewer and this screen work on one list.
        MyApplication.getInstance().setmScreenShots(screenshots);
        closeView = findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDiscard();
            }
        });
        publishText = findViewById(R.id.tv_publish);
        publishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publishReport();
            }
        });
        typeSpinner = findViewById(R.id.s_types);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes reportTypes directly, which holds because setTypeOptions
                // builds the adapter from the same list in the same order.
                selectedType = reportTypes.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        contentEdit = findViewById(R.id.et_content);
        mediaMenu = findViewById(R.id.menu_media);
        mediaMenu.setClosedOnTouchOutside(true);
        mediaMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaMenu.toggle(true);
            }
        });

        audioFab = findViewById(R.id.fab_audio);
        audioFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu item first toggles the menu, closing it since it is open when an item
                // is tapped, and then starts its action.
                mediaMenu.toggle(true);
                showAudioRecorder();
            }
        });
        videoFab = findViewById(R.id.fab_video);
        videoFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaMenu.toggle(true);
                recordVideo();
            }
        });
        pictureFab = findViewById(R.id.fab_picture);
        pictureFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaMenu.toggle(true);
                // Enforces the three-image limit before the chooser is offered; onActivityResult
                // checks the limit again.
                if (screenshots.size() < 3) {
                    showPhotoChooser();
                } else {
                    Toast.makeText(ReportActivity.this, "图片已达最大数量", Toast.LENGTH_SHORT).show();
                }
            }
        });
        addressContainer = findViewById(R.id.rl_address_container);
        addressContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });
        addressText = findViewById(R.id.tv_address);
        audioNameText = findViewById(R.id.tv_audio_name);
        audioTimer = findViewById(R.id.ch_audio_current_time);
        audioMaxTimeText = findViewById(R.id.tv_audio_max_time);
        videoScreenshotView = findViewById(R.id.iv_video_screenshot);
        playView = findViewById(R.id.iv_play);
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play icon opens the player only once a recording has come back, because
                // videoMedia is null before that.
                if (videoMedia != null) {
                    playVideo(videoMedia.getPath());
                } else {
                    Toast.makeText(ReportActivity.this, "暂无视频", Toast.LENGTH_SHORT).show();
                }
            }
        });
        screenshotView1 = findViewById(R.id.iv_1);
        screenshotView2 = findViewById(R.id.iv_2);
        screenshotView3 = findViewById(R.id.iv_3);
        // Sizes three square thumbnails to share the width minus 40 dp: on a 1080-pixel screen at
        // density 3, 40 dp is 120 px, so each side is (1080 - 120) / 3 = 320 px.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) screenshotView1.getLayoutParams();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        layoutParams.width = (displayMetrics.widthPixels - ColorUtils.dp2px(this, 40.0F)) / 3;
        layoutParams.height = (displayMetrics.widthPixels - ColorUtils.dp2px(this, 40.0F)) / 3;
        // The same LayoutParams object is applied to all three views, so they share one width and
        // height.
        screenshotView1.setLayoutParams(layoutParams);
        screenshotView2.setLayoutParams(layoutParams);
        screenshotView3.setLayoutParams(layoutParams);

        audioProgress = findViewById(R.id.pb_audio);
        audioPlayButton = findViewById(R.id.iv_audio_play);
        audioPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key this returns false without calling super, so the superclass's handling
        // of this key-down is skipped; the close icon and its confirmation are the way out.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void openMap() {
        // Request code 17 is also used by recordVideo; the map's answer is recognised in
        // onActivityResult by result code 4.
        startActivityForResult(new Intent(ReportActivity.this, MapActivity.class), 17);
    }


    /**
     * 本地录音
     */
    private void showAudioRecorder() {
        // The dialog reports the saved file back through onRecordComplete.
        audioDialog = RecordAudioDialogFragment.newInstance(30);
        audioDialog.show(getSupportFragmentManager(), RecordAudioDialogFragment.class.getSimpleName());
    }

    /**
     * 启动录视频
     */
    private void recordVideo() {
        //Builder设计模式创建MediaRecorderConfig
        Boolean mHasScreen = Boolean.parseBoolean("true");
        // Full screen is on, so the width passed is 0; the parsed strings are constants, giving
        // height 480, recordTimeMax 60000, recordTimeMin 1500, frame rate 20 and bitrate 580000.
        MediaRecorderConfig config = new MediaRecorderConfig.Buidler()
                .fullScreen(mHasScreen)
                .smallVideoWidth(mHasScreen ? 0 : Integer.valueOf("720"))
                .smallVideoHeight(Integer.valueOf("480"))
                .recordTimeMax(Integer.valueOf("6" + "0000"))
                .recordTimeMin(Integer.valueOf("1500"))
                .maxFrameRate(Integer.valueOf("20"))
                .videoBitrate(Integer.valueOf("580000"))
                .captureThumbnailsTime(1)
                .build();
        // VideoRecordActivity receives the config under media_recorder_config_key and answers with
        // result code 2, carrying the video path and its screenshot path.
        Intent intent = new Intent(ReportActivity.this, VideoRecordActivity.class);
        intent.putExtra("media_recorder_config_key", config);
        startActivityForResult(intent, 17);
    }


    /**
     * 显示图片选择
     */
    private void showPhotoChooser() {
        // The dialog is kept in photoDialog so that either button can dismiss it before starting
        // its own activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.widget_dialog_choose_photo, null);

        view.findViewById(R.id.choose_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
                pickPhoto();
            }
        });
        view.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoDialog != null) {
                    photoDialog.dismiss();
                }
                takePhoto();
            }
        });
        builder.setView(view);
        builder.setTitle("图像选择");
        photoDialog = builder.create();
        photoDialog.show();
    }

    private void pickPhoto() {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setAction(Intent.ACTION_PICK);
        // The chosen image's URI comes back in the intent data under request code 18.
        photoPickerIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photoPickerIntent, 18);
    }

    private void takePhoto() {
        ContentValues value = new ContentValues();
        // Inserting an empty row reserves a MediaStore URI; the camera writes the full-size photo
        // there via EXTRA_OUTPUT, and onActivityResult copies it from captureUri.
        captureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        startActivityForResult(intent, 19);
    }

    private void playVideo(String path) {
        // A null or empty path shows a toast instead of launching VideoPlayerActivity.
        if (StringUtils.isNotEmpty(path)) {
            startActivity(new Intent(ReportActivity.this, VideoPlayerActivity.class).putExtra("path", path));
        } else {
            Toast.makeText(this, "暂时无视频", Toast.LENGTH_SHORT).show();
        }
    }

    private void showScreenshots(final List<Media> screenshots) {
        // size is the highest valid index, so slot i shows an image only when i <= size: with two
        // images size is 1, slots 0 and 1 are loaded and slot 2 is cleared; with an empty list
        // size is -1 and all three are cleared.
        final int size = screenshots.size() - 1;
        for (int i = 0; i < 3; i++) {
            switch (i) {
                case 0:
                    if (i <= size) {
                        final Media media = screenshots.get(i);
                        String path = media.getPath();
                        Picasso.with(ReportActivity.this).load(new File(path)).fit().into(screenshotView1);
                        // Clicking a thumbnail places that image and the whole list in
                        // MyApplication and opens the editable viewer; its changes come back
                        // through request code 5.
                        screenshotView1.setOnClickListener(new View.OnClickListener() {//设置图片显示界面
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ReportActivity.this,ImageShowActivity.class);
                                intent.putExtra("READ_ONLY",false);
                                MyApplication.getInstance().setmScreenShot(media);
                                MyApplication.getInstance().setmScreenShots(screenshots);
                                // The size is read from the captured list at click time, so a slot
                                // whose image has since left that list does not open the viewer.
                                if (screenshots.size() >= 1) {
                                    startActivityForResult(intent,5);
                                }
                            }
                        });
                    } else {
                        // Clearing the drawable keeps any earlier click listener; the size check
                        // inside that listener decides whether the viewer opens.
                        screenshotView1.setImageDrawable(null);
                    }
                    break;
                case 1:
                    if (i <= size) {
                        final Media media = screenshots.get(i);
                        String path = media.getPath();
                        Picasso.with(ReportActivity.this).load(new File(path)).fit().into(screenshotView2);
                        screenshotView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ReportActivity.this,ImageShowActivity.class);
                                intent.putExtra("READ_ONLY",false);
                                MyApplication.getInstance().setmScreenShot(media);
                                MyApplication.getInstance().setmScreenShots(screenshots);
                                if (screenshots.size() >= 2) {
                                    startActivityForResult(intent,5);
                                }
                            }
                        });
                    } else {
                        screenshotView2.setImageDrawable(null);
                    }
                    break;
                case 2:
                    if (i <= size) {
                        final Media media = screenshots.get(i);
                        String path = media.getPath();
                        Picasso.with(ReportActivity.this).load(new File(path)).fit().into(screenshotView3);
                        screenshotView3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ReportActivity.this,ImageShowActivity.class);
                                intent.putExtra("READ_ONLY",false);
                                MyApplication.getInstance().setmScreenShot(media);

                                MyApplication.getInstance().setmScreenShots(screenshots);
                                if (screenshots.size() == 3) {
                                    startActivityForResult(intent,5);
                                }
                            }
                        });
                    } else {
                        screenshotView3.setImageDrawable(null);
                    }
                    break;
            }
        }
    }

    private boolean isAudioPlaying() {
        boolean playing = false;
        try {
            // isPlaying can throw IllegalStateException when the player is in a bad state; any
            // exception counts as not playing.
            playing = mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (Exception e) {
        }
        return playing;
    }

    private void playAudio() {
        // A tap while audio is playing does nothing; otherwise playback always restarts from the
        // beginning with a fresh player.
        if (!isAudioPlaying()) {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }

            audioProgress.setProgress(0);

            // With no recording, the old player and timer are still cleared and the bar reset
            // before returning.
            if (audioMedia == null || StringUtils.isEmpty(audioMedia.getPath())) {
                return;
            }
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(audioMedia.getPath());
                // Preparation runs in the background; playback start, the bar maximum and both
                // timers are set up only in onPrepared.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        mediaPlayer.start();
                        audioProgress.setMax(mediaPlayer.getDuration());
                        audioProgress.setEnabled(true);
                        progressTimer = new Timer();

                        // Runs on the Timer's own thread every 100 ms, starting at once, copying
                        // the position in milliseconds into a bar whose maximum is the duration in
                        // milliseconds.
                        progressTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                audioProgress.setProgress(mediaPlayer.getCurrentPosition());
                            }
                        }, 0, 100);
                        audioTimer.setVisibility(View.VISIBLE);
                        // Shows the total length, for example 65000 ms as "00:01:05".
                        audioMaxTimeText.setText(formatTime(mediaPlayer.getDuration()));
                        audioTimer.setBase(SystemClock.elapsedRealtime());
                        // Read right after setBase, the difference is under a second, so hour is 0
                        // and the format becomes "00:%s"; the chronometer's MM:SS then reads as
                        // HH:MM:SS, matching the total-time text.
                        int hour = (int) ((SystemClock.elapsedRealtime() - audioTimer.getBase()) / 1000);
                        audioTimer.setFormat("0" + String.valueOf(hour) + ":%s");

                        audioTimer.start();

                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {

                        // Completion stops the polling and freezes the chronometer at the final
                        // time; the player itself is kept for onStop, onDestroy or the next
                        // playAudio call.
                        if (progressTimer != null) {
                            progressTimer.cancel();
                        }
                        audioTimer.stop();
                        progressTimer = null;
                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        // The player is released and the field cleared, so the next playAudio call
                        // builds a new one.
                        mediaPlayer.release();
                        ReportActivity.this.mediaPlayer = null;
                        return false;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private String formatTime(int position) {
        // Converts milliseconds to whole seconds and splits them into hours, minutes and seconds:
        // 3725000 ms gives 3725 s, then 1 h, 2 min and 5 s, formatted as "01:02:05".
        int seconds = position / 1000;
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
    }

    /**
     * 将Uri对应的图片保存到应用目录
     *
     * @param contentUri
     * @return 返回图片存放地址
     */
    private String copyImageToStorage(Uri contentUri) {
        // Copies go into a fixed folder under the external storage root, created on first use;
        // writing there relies on the storage permissions requested at startup.
        String parentDir = Environment.getExternalStorageDirectory().getPath() + "/com.example.report";
        File parent = new File(parentDir);
        if (!parent.exists()) {
            parent.mkdirs();
        }

        com.light.body.CompressArgs.Builder builder = new com.light.body.CompressArgs.Builder();
        builder.quality(100).
                ignoreSize(true).
                autoRotation(true).
                autoRecycle(true).
                build();
        LightConfig config = new LightConfig();
        config.setAutoRotation(true);
        config.setAutoRecycle(true);
        // The settings go to the shared Light instance, so they apply to this and every later
        // compress call.
        com.light.body.Light.getInstance().setConfig(config);
        // The copy keeps the source file's name, taken from the path resolved for the content URI;
        // images with the same name map to the same target path.
        String sourcePth = UriParser.getPathFromContentUri(contentUri);
        String fileName = (new File(sourcePth)).getName();
        String target = parentDir + "/" + fileName;
        // The returned path is the compress target, which callers show and upload; uploadMedia
        // checks that the file exists.
        com.light.body.Light.getInstance().compress(contentUri, target);
        return target;
    }

    private void uploadMedia(Media media) {
        File imgFile = new File(media.getPath());
        // For a missing file, only a toast is shown and no request is made, so that media keeps an
        // empty url and is left out of publishReport.
        if (!imgFile.exists()) {
            Toast.makeText(getApplicationContext(), "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> params = new HashMap<String, String>();

        // Sent as the multipart field "file" with no other parameters; MediaUploadCallback stores
        // the returned URL on this same Media object.
        PostFormBuilder requestCall = com.utils.okhttp.HttpClient.post()
                .addFile("file", imgFile.getName(), imgFile)
                .url("http://203.0.113.10:80/appBeta/report/upload.do")
                .params(params);
        requestCall.build().execute(new MediaUploadCallback(media));
    }

    private void publishReport() {
        // Checks run in the order type, place, text, and stop at the first missing item with a
        // toast.
        if (selectedType == null) {
            Toast.makeText(this, "事件类型必选", Toast.LENGTH_SHORT).show();
            return;
        }
        if (location == null) {
            Toast.makeText(this, "事件发生地点必选", Toast.LENGTH_SHORT).show();
            return;
        }
        if (contentEdit.getText().toString() == null || contentEdit.getText().toString().equals("")) {
            Toast.makeText(this, "事件发生内容必填", Toast.LENGTH_SHORT).show();
            return;
        }
        // The stored login supplies the user ID and group; if none is stored, the report is
        // silently not sent.
        Object object = CommUtils.getObject(ReportActivity.this, CommUtils.PREFS_NAME, "LOGINVO_DATA", null);
        LoginVO loginVO = null;
        if (object != null) {
            loginVO = (LoginVO) object;
        } else {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("people", loginVO.getUserid() + "");
        params.put("code", loginVO.getUsergroupid() + "");
        params.put("type", selectedType.getType() + "");
        params.put("status", "1");
        params.put("content", (contentEdit.getText().toString() != null) ? contentEdit.getText().toString() : "");
        // Longitude comes first, then latitude, separated by a comma.
        params.put("coordinate", location.getLng() + "," + location.getLat());
        params.put("addr", location.getAddress());

        // Each uploaded attachment adds "url,type;", with audio first, then video, then images;
        // media whose upload has not yet returned a URL are skipped.
        StringBuffer annexBuffer = new StringBuffer();
        if (audioMedia != null && StringUtils.isNotEmpty(audioMedia.getUrl())) {
            annexBuffer.append(audioMedia.getUrl() + "," + audioMedia.getType() + ";");
        }
        if (videoMedia != null && StringUtils.isNotEmpty(videoMedia.getUrl())) {
            annexBuffer.append(videoMedia.getUrl() + "," + videoMedia.getType() + ";");
        }
        if (!screenshots.isEmpty()) {
            for (Media media : screenshots) {
                if (media != null && StringUtils.isNotEmpty(media.getUrl())) {
                    annexBuffer.append(media.getUrl() + "," + media.getType() + ";");
                }
            }
        }

        String annexs = annexBuffer.toString();
        // Drops the final separator, so "a,3;b,1;" becomes "a,3;b,1"; the field is omitted when
        // nothing was uploaded.
        if (annexs.endsWith(";")) {
            annexs = annexs.substring(0, annexs.lastIndexOf(";"));
        }

        if (StringUtils.isNotEmpty(annexs)) {
            params.put("annexs", annexs);
        }
        com.utils.okhttp.HttpClient.post()
                .url("http://203.0.113.10:80/appBeta/report/reportInsert.do")
                .params(params)
                .build()
                .execute(new com.utils.okhttp.callback.ParsedCallback<BaseResponse>(new JsonParser()) {
                    @Override
                    public void onResponse(BaseResponse response, int id) {
                        handleReportResult(response, id);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The progress dialog is shown before sending; both result branches and
                        // the error path dismiss it.
                        DialogUtils.showProgress(ReportActivity.this, "", getResources().getString(R.string.loading));
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DialogUtils.dismissProgress();
                    }

                    public void handleReportResult(BaseResponse result, int id) {
                        // Status 1 means success and closes the screen; any other status shows the
                        // server's message and keeps the form.
                        if (result.getStatus() == 1) {
                            DialogUtils.dismissProgress();
                            Toast.makeText(ReportActivity.this, "事件发布成功!", Toast.LENGTH_SHORT).show();
                            ReportActivity.this.finish();
                        } else {
                            DialogUtils.dismissProgress();
                            DialogUtils.showAlertDialog(ReportActivity.this, "", result.getMsg());
                        }

                    }
                });
    }

    private void loadReportTypes() {
        //向服务器请求事件类型数据
        com.utils.okhttp.HttpClient.post().url("http://203.0.113.10:80/appBeta/report/reportType.do")
                .build()
                .execute(new com.utils.okhttp.callback.ParsedCallback<ReportTypeResponse>(new JsonParser()) {
                    @Override
                    public void onResponse(ReportTypeResponse response, int id) {
                        handleReportTypes(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DialogUtils.showAlertDialog(ReportActivity.this, "", ReportActivity.this.getResources().getString(R.string.data_error_try_later));
                    }

                    public void handleReportTypes(ReportTypeResponse reportTypeResult, int id) {
                        // Only a status-1 reply touches the list; the spinner and the default
                        // selection are set only when that reply carries at least one type.
                        if (1 == reportTypeResult.getStatus()) {
                            reportTypes.clear();
                            if (reportTypeResult.getList() != null && !reportTypeResult.getList().isEmpty()) {
                                reportTypes.addAll(reportTypeResult.getList());
                                setTypeOptions(reportTypes);
                                // Preselects the first type to match the spinner's initial
                                // position, so publishing works without touching the spinner.
                                selectedType = reportTypes.get(0);
                            }
                        }
                    }
                });

    }

    public void setTypeOptions(List<ReportTypeVO> typeOptions) {
        // Names are rebuilt in the order of typeOptions, which the selection listener relies on
        // when indexing reportTypes.
        typeNames.clear();
        for (ReportTypeVO option : typeOptions) {
            typeNames.add(option.getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, typeNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);
    }

    private void confirmDiscard() {
        // Finishes the screen only on confirm; cancel leaves the form as it is.
        DialogUtils.showCancelOkDialog(this, new DialogUtils.DialogCallback() {
            @Override
            public void onConfirm() {
                ReportActivity.this.finish();
            }

            @Override
            public void onCancel() {

            }
        }, "是否放弃事件上报？");
    }

    /**
     * Handles one Media's upload: on a response it parses UploadResponse and writes a non-empty
     * URL back onto that Media, which is what makes the attachment appear in publishReport's
     * annexs.
     */
    public class MediaUploadCallback extends com.utils.okhttp.callback.ParsedCallback<String> {
        private Gson gson = new Gson();
        private final Media media;

        public MediaUploadCallback(Media media) {
            super(new JsonParser());
            this.media = media;
        }

        @Override
        public void onBefore(Request request, int id) {
            Toast.makeText(getApplicationContext(), "多媒体正在上传...", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAfter(int id) {

        }

        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();
            // On failure the exception message is shown and the media keeps no URL, so it will not
            // be attached.
            Toast.makeText(ReportActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();

        }

        public void onUploadSuccess(String response, int id) {
            Log.e("TAG", "onResponse：complete");
            // A reply that parses to null or carries no URL leaves the media's url empty, and no
            // message is shown in that case.
            UploadResponse uploadResponse = gson.fromJson(response, UploadResponse.class);
            if (null != uploadResponse) {
                if (!StringUtils.isEmpty(uploadResponse.getUrl())) {
                    media.setUrl(uploadResponse.getUrl());
                    Toast.makeText(getApplicationContext(), "多媒体上传成功", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void inProgress(float progress, long total, int id) {
            Log.e("TAG", "inProgress:" + progress);
        }

        @Override
        public void onResponse(String response, int id) {
            onUploadSuccess(response, id);
        }
    }
}
