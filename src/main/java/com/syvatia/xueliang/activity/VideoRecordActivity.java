/*
 * Runs the back camera's preview on a SurfaceView and records one MP4 into the app's files/video
 * folder for each start and stop press. The camera is opened in onResume and released in onPause,
 * while the surface callbacks set hasSurface. Preview needs both the camera and the surface, so
 * startPreview runs from whichever of the two arrives last. The recorder field is non-null only
 * while a recording runs, and onClick and onPause test it. The main-thread tick updates the
 * elapsed time and stops at the maximum; stopRecord then keeps or drops the file, writes a
 * thumbnail and returns the paths.
 */
package com.syvatia.xueliang.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mabeijianxi.smallvideorecord2.model.MediaRecorderConfig;
import com.syvatia.xueliang.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Records a video with the back camera within the limits of "media_recorder_config_key" (times in
 * ms): the button starts and stops, recordTimeMax stops by itself, a recording shorter than
 * recordTimeMin is dropped. Answers resultCode 2 with the folder, the video and a JPEG of its frame
 * at captureThumbnailsTime seconds.
 */
public class VideoRecordActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

    private MediaRecorderConfig config;
    private SurfaceHolder holder;
    private TextView timeText;
    private Button recordButton;
    /**
     * dir is the files/video folder made in onCreate; video is the current recording, named after
     * its start time in ms.
     */
    private File dir, video;
    private Camera camera;
    private MediaRecorder recorder;
    /**
     * Taken from elapsedRealtime rather than wall-clock time, so a change of the device clock does
     * not change the measured length.
     */
    private long startTime;
    /**
     * True between surfaceCreated and surfaceDestroyed; it lets onResume restart the preview on a
     * surface that already exists.
     */
    private boolean hasSurface;
    /**
     * Bound to the looper of the thread that builds the activity, the main thread, so tick may
     * touch views.
     */
    private final Handler handler = new Handler();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long time = SystemClock.elapsedRealtime() - startTime;
            // Example: with recordTimeMax 10000, the first tick at or after 10 s stops the
            // recording, at most about 100 ms late. It is kept if it also passes recordTimeMin.
            if (time >= config.getRecordTimeMax()) {
                stopRecord();
                return;
            }
            // Integer division: at 4750 ms with a 10000 ms limit the text reads 4/10s.
            timeText.setText(time / 1000 + "/" + config.getRecordTimeMax() / 1000 + "s");
            handler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_video_record);
        // Read once; every limit, frame rate, bitrate and size used below comes from this object.
        config = getIntent().getParcelableExtra("media_recorder_config_key");
        dir = new File(getFilesDir(), "video");
        // The result of mkdirs is not checked; an existing folder is simply reused.
        dir.mkdirs();
        holder = ((SurfaceView) findViewById(R.id.record_surface)).getHolder();
        holder.addCallback(this);
        timeText = findViewById(R.id.record_time);
        recordButton = findViewById(R.id.record_button);
        recordButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open() with no id returns null when the device has no back camera, and it
            // throws when the camera is busy or denied, so both cases are caught.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        // no back camera, or no permission to use it
        if (camera == null) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Turns the preview 90 degrees to suit the portrait lock set in onCreate;
        // setOrientationHint(90) in startRecord does the same for the saved file.
        camera.setDisplayOrientation(90);
        // If the surface survived the pause, surfaceCreated is not called again, so the preview
        // must be started here.
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen drops an unfinished recording.
        if (recorder != null) {
            stopRecorder();
            video.delete();
        }
        // Released on every pause so that other apps can use the camera; onResume opens it again.
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // If the camera is not open yet, startPreview does nothing, and onResume starts the
        // preview once the camera is open.
        startPreview();
    }

    private void startPreview() {
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                Toast.makeText(this, "无法预览", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onClick(View v) {
        // startRecord leaves recorder null when it fails, so the next press tries to start again
        // instead of stopping.
        if (recorder == null) {
            startRecord();
        } else {
            stopRecord();
        }
    }

    private void startRecord() {
        // Named after the current time in ms, so each recording gets its own file.
        video = new File(dir, System.currentTimeMillis() + ".mp4");
        recorder = new MediaRecorder();
        try {
            // The size is read from the camera's parameters before unlock hands the camera to the
            // recorder.
            Camera.Size size = videoSize();
            camera.unlock();
            recorder.setCamera(camera);
            // MediaRecorder needs this order: sources, then output format, then encoders, size,
            // rate and bitrate, then the output file, and then prepare and start. Calls out of
            // this order throw.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoSize(size.width, size.height);
            recorder.setVideoFrameRate(config.getMaxFrameRate());
            recorder.setVideoEncodingBitRate(config.getVideoBitrate());
            recorder.setOrientationHint(90);
            recorder.setOutputFile(video.getPath());
            recorder.setPreviewDisplay(holder.getSurface());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // the camera or the microphone refused (e.g. no permission)
            recorder.release();
            recorder = null;
            // Locking again gives the camera back to this activity after the failed hand-over, so
            // the preview and a later attempt can use it.
            camera.lock();
            Toast.makeText(this, "无法录像", Toast.LENGTH_SHORT).show();
            return;
        }
        // Timing starts only after start() has succeeded.
        startTime = SystemClock.elapsedRealtime();
        recordButton.setText("停止");
        handler.post(tick);
    }

    private void stopRecord() {
        long time = SystemClock.elapsedRealtime() - startTime;
        // stopRecorder runs before the length test, so the recorder is stopped and released even
        // when the file is then dropped. Example: with recordTimeMin 3000, presses 2500 ms apart
        // delete the video. A recorder that saved nothing is dropped the same way.
        if (!stopRecorder() || time < config.getRecordTimeMin()) {
            video.delete();
            timeText.setText("");
            Toast.makeText(this, "录制时间过短", Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses the same base name as the video, so 123.mp4 gives 123.jpg.
        File picture = new File(dir, video.getName().replace(".mp4", ".jpg"));
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(video.getPath());
            // getFrameAtTime takes microseconds: a captureThumbnailsTime of 1 gives 1000000 µs,
            // the frame near one second in.
            Bitmap frame = retriever.getFrameAtTime(config.getCaptureThumbnailsTime() * 1000000L);
            retriever.release();
            // With a null frame no JPEG is written, but its path is still put into the result
            // below.
            if (frame != null) {
                FileOutputStream out = new FileOutputStream(picture);
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
            }
        } catch (Exception e) {
            // an unreadable video gets no picture
        }
        setResult(2, new Intent().putExtra("output_directory", dir.getPath())
                .putExtra("video_uri", video.getPath()).putExtra("video_screenshot", picture.getPath()));
        finish();
    }

    /** Returns false when nothing was recorded. */
    private boolean stopRecorder() {
        // Removing tick first keeps it from calling stopRecord again after recorder has been
        // cleared.
        handler.removeCallbacks(tick);
        boolean stopped = true;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
            // example when it stops right after start; that gives the false result.
            recorder.stop();
        } catch (RuntimeException e) {
            stopped = false;
        }
        recorder.release();
        recorder = null;
        // Takes the camera back from the recorder, so the next startRecord can unlock it again.
        camera.lock();
        recordButton.setText("录制");
        return stopped;
    }

    /** The camera's video size nearest to the configured one (width 0 = any width). */
    private Camera.Size videoSize() {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedVideoSizes();
        // getSupportedVideoSizes returns null when the camera has no separate video sizes; the
        // preview sizes are then used for video.
        if (sizes == null) {
            sizes = parameters.getSupportedPreviewSizes();
        }
        // Starts from the first entry, and only a strictly smaller distance replaces it, so on a
        // tie the earlier size wins.
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (distance(size) < distance(best)) {
                best = size;
            }
        }
        return best;
    }

    private int distance(Camera.Size size) {
        int width = config.getSmallVideoWidth();
        // Example: with a configured height of 480 and width 0, the sizes 640x480 and 1280x720
        // score 0 and 240, so 640x480 wins. With width 640 set as well, 1280x720 scores 240 + 640
        // = 880.
        return Math.abs(size.height - config.getSmallVideoHeight()) + (width > 0 ? Math.abs(size.width - width) : 0);
    }
}
