/*
 * Turns the button into press-to-talk. ACTION_DOWN starts a MediaRecorder writing AAC into an .m4a
 * in the files folder, moves track whether the finger is past the cancel line, and ACTION_UP or
 * ACTION_CANCEL ends the recording. While it runs, tick reports the elapsed time and a loudness
 * level every 100 ms. The recorder field is non-null only during a recording, and onTouchEvent,
 * end and onDetachedFromWindow rely on that. end chooses finish or cancel, and stop deletes the
 * file whenever it is not kept.
 */
package com.syvatia.xueliang.component;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

/**
 * Records audio while held down. Sliding up more than its height and letting go cancels; letting go
 * before MIN_TIME is too short; MAX_TIME ends the recording by itself. The listener is called on
 * the main thread.
 */
public class RecorderButton extends Button {
    /**
     * Both are seconds, as floats to compare with seconds().
     */
    private static final float MAX_TIME = 60f, MIN_TIME = 1f;

    public interface AudioStateRecorderListener {
        void onStart(float maxTime);

        /** remaining seconds = limitTime - recordTime */
        void onUpdateTime(float recordTime, float maxTime, float limitTime);

        void onReturnToRecord();

        void onWantToCancel();

        void onFinish(float seconds, String filePath);

        void onCancel(boolean tooShort);

        /** 0 to HorVoiceView.LEVELS */
        void onVoiceChange(int level);
    }

    private AudioStateRecorderListener listener;
    private MediaRecorder recorder;
    /**
     * The file of the current or last recording; stop deletes it when it is not kept.
     */
    private String path;
    private long startTime;
    /**
     * Changes only when the finger crosses the cancel line, so the listener gets one call per
     * crossing rather than one per move.
     */
    private boolean wantToCancel;
    /**
     * Bound to the looper of the thread that builds the view, so tick and the listener calls it
     * makes run there.
     */
    private final Handler handler = new Handler();
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            float time = seconds();
            if (time >= MAX_TIME) {
                end(false);
                return;
            }
            // The limit and the maximum are both MAX_TIME, so the listener's remaining time is
            // MAX_TIME minus the elapsed time.
            listener.onUpdateTime(time, MAX_TIME, MAX_TIME);
            // getMaxAmplitude gives the peak since the previous call, so each tick sees only its
            // own 100 ms. Dividing the dB by 9 maps 0 to 90 onto levels 0 to 10: an amplitude of
            // 1000 is 60 dB, level 6, and 32767, the largest, is about 90.3 dB, level 10.
            int amplitude = recorder.getMaxAmplitude();
            // 20·log10 of the amplitude spans 0 to 90 dB.
            listener.onVoiceChange(amplitude > 1 ? (int) (20 * Math.log10(amplitude) / 9) : 0);
            handler.postDelayed(this, 100);
        }
    };

    public RecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAudioStateRecorderListener(AudioStateRecorderListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled button falls back to normal handling and never starts a recording.
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                start();
                break;
            case MotionEvent.ACTION_MOVE:
                // y is measured from the button's top, so the cancel line lies one button height
                // above it; with a height of 120, a y below -120 means cancel.
                boolean cancel = event.getY() < -getHeight();
                // Moves without a recording, for example after start failed, are ignored.
                if (recorder != null && cancel != wantToCancel) {
                    wantToCancel = cancel;
                    if (cancel) {
                        listener.onWantToCancel();
                    } else {
                        listener.onReturnToRecord();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (recorder != null) {
                    // ACTION_CANCEL, when the system takes the gesture away, always cancels.
                    end(wantToCancel || event.getAction() == MotionEvent.ACTION_CANCEL);
                }
                break;
        }
        // Returning true for every event keeps the later moves and the release coming to this
        // view.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // A view removed during a recording stops it without keeping the file and without calling
        // the listener.
        if (recorder != null) {
            handler.removeCallbacks(tick);
            stop(false);
        }
        super.onDetachedFromWindow();
    }

    private void start() {
        // Named after the start time in ms, so each recording gets its own file.
        path = new File(getContext().getFilesDir(), System.currentTimeMillis() + ".m4a").getPath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // no microphone, or no permission to use it
            recorder.release();
            recorder = null;
            Toast.makeText(getContext(), "无法录音", Toast.LENGTH_SHORT).show();
            return;
        }
        // wantToCancel is reset for each recording, so a cancel state left over from an earlier
        // gesture does not carry over.
        startTime = SystemClock.elapsedRealtime();
        wantToCancel = false;
        listener.onStart(MAX_TIME);
        handler.post(tick);
    }

    private void end(boolean cancel) {
        handler.removeCallbacks(tick);
        // The time is taken before stopping, so the reported length does not include the stop
        // call.
        float time = seconds();
        // A cancel never counts as too short; onCancel(true) means a release under MIN_TIME, for
        // example at 0.6 s.
        boolean tooShort = !cancel && time < MIN_TIME;
        // stop also returns false when the recorder had nothing to save, and then onCancel(false)
        // is reported even for a normal release.
        if (stop(!cancel && !tooShort)) {
            listener.onFinish(time, path);
        } else {
            listener.onCancel(tooShort);
        }
    }

    /** Stops the recorder; the file stays only when keep is true and something was recorded. */
    private boolean stop(boolean keep) {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no valid data was recorded, and then the file is dropped as well.
            keep = false;
        }
        recorder.release();
        recorder = null;
        if (!keep) {
            new File(path).delete();
        }
        return keep;
    }

    private float seconds() {
        return (SystemClock.elapsedRealtime() - startTime) / 1000f;
    }
}
