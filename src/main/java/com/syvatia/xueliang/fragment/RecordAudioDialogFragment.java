/*
 * Shows a recording dialog in which a RecorderButton reports each stage of a recording to the
 * inner RecorderListener. The listener updates the state text, the countdown and the volume view,
 * and starts or stops a three-ring pulse animation. The staggered ring starts and the
 * finished-recording path both go through the handler. On message 1 the handler disables the
 * button, stops the rings, dismisses the dialog and passes the file path to the host. onAttach
 * requires the host context to implement RecordResultListener and onDetach clears it, so a result
 * is only delivered while the fragment is attached. initViews asks for the audio permission when
 * the dialog is built.
 */
package com.syvatia.xueliang.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvatia.xueliang.R;
import com.syvatia.xueliang.component.HorVoiceView;
import com.syvatia.xueliang.component.RecorderButton;

/**
 * 录音对话框Fragment
 */
public class RecordAudioDialogFragment extends DialogFragment {

    /**
     * Request code that onRequestPermissionsResult matches to pick out this fragment's own
     * permission request.
     */
    private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 100;

    private ImageView waveImage1;
    private ImageView waveImage2;
    private ImageView waveImage3;
    private HorVoiceView voiceView;
    private RecorderButton recorderButton;
    private TextView stateText;
    private AnimationSet wave1Animation;
    private AnimationSet wave2Animation;
    private AnimationSet wave3Animation;
    /**
     * Set by startWaveAnimation and cleared by stopWaveAnimation; the delayed messages 2 and 3
     * read it so that a ring is not started after recording has stopped.
     */
    private boolean isRecording = false;
    private boolean isPending = false;

    private RecordResultListener resultListener;

    /**
     * Created when the fragment is constructed, so its messages run on that thread's looper.
     * Message codes: 1 means the recording finished and carries the file path in obj; 2 and 3
     * start the second and third rings.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    String path = (String) msg.obj;
                    recorderButton.setEnabled(false);
                    stopWaveAnimation();
                    stateText.setText(R.string.record_success);
                    // handleRecordFinished dismisses the dialog and then hands the path to the
                    // listener, if one is attached.
                    handleRecordFinished(0, path);
                    break;
                case 2:
                    // Example: if onCancel arrives 400 ms after onStart, the message 2 scheduled
                    // for 600 ms finds isRecording false and clears the ring instead of starting
                    // it.
                    if (isRecording) {
                        waveImage2.startAnimation(wave2Animation);
                    } else {
                        waveImage2.clearAnimation();
                    }

                    break;
                case 3:
                    if (isRecording) {
                        waveImage3.startAnimation(wave3Animation);
                    } else {
                        waveImage3.clearAnimation();
                    }
                    break;
            }
        }
    };

    public interface RecordResultListener {
        void onRecordComplete(String audioFileName);
    }

    public static RecordAudioDialogFragment newInstance(int maxTime) {
        RecordAudioDialogFragment fragment = new RecordAudioDialogFragment();
        Bundle args = new Bundle();
        // The maximum time is stored in the arguments under the key "maxTime".
        args.putInt("maxTime", maxTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The superclass result is not used; the dialog returned is an AlertDialog built around
        // the custom view.
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        // The root is null because the AlertDialog supplies the parent through setView.
        View view = layoutInflater.inflate(R.layout.widget_custom_sound, null);

        initViews(view);

        builder.setView(view);
        return builder.create();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Throwing here makes a host that does not implement the interface fail as soon as the
        // fragment attaches, not later when a recording completes.
        if (context instanceof RecordResultListener) {
            resultListener = (RecordResultListener) context;
        } else {
            throw new IllegalArgumentException("activity must implements RecordResultListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        resultListener = null;
    }

    private void requestRecordAudioPermission() {
        // Runtime permission requests exist only from API 23 (M) on; on older versions nothing is
        // requested here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check Permissions Now
            if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.RECORD_AUDIO) !=
                    PackageManager.PERMISSION_GRANTED) {
                // ask for permission
                requestPermissions(
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_RECORD_AUDIO: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this.getActivity(),
                            "成功授权录音权限",
                            Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(this.getActivity(),
                            "没有录音权限",
                            Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews(View view) {
        waveImage1 = view.findViewById(R.id.wave1);
        waveImage2 = view.findViewById(R.id.wave2);
        waveImage3 = view.findViewById(R.id.wave3);

        voiceView = view.findViewById(R.id.hv_voice);
        recorderButton = view.findViewById(R.id.btn_record);
        stateText = view.findViewById(R.id.tv_state);

        requestRecordAudioPermission();

        wave1Animation = createWaveAnimation();
        wave2Animation = createWaveAnimation();
        wave3Animation = createWaveAnimation();

        recorderButton.setAudioStateRecorderListener(new RecorderListener());
    }

    private void handleRecordFinished(int requestCode, String audioPath) {

        // The dialog is dismissed first, and the null check covers a listener already cleared by
        // onDetach.
        dismiss();

        if (null != resultListener) {
            resultListener.onRecordComplete(audioPath);
        }

    }

    private AnimationSet createWaveAnimation() {

        // Passing true makes both child animations share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);

        // Grows the view from 1x to 3.5x around its centre while the alpha below fades from 1 to
        // 0.1. Both run for 1800 ms and repeat indefinitely, which gives the expanding-ring
        // effect.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 3.5f, 1.0f, 3.5f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setDuration(1800);
        scaleAnimation.setRepeatCount(ScaleAnimation.INFINITE);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.1f);
        alphaAnimation.setDuration(1800);
        alphaAnimation.setRepeatCount(AlphaAnimation.INFINITE);

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        return animationSet;
    }


    /**
     * 开始波形动画
     */
    private void startWaveAnimation() {
        waveImage1.startAnimation(wave1Animation);
        // Rings 2 and 3 start 600 ms and 1200 ms later, each a third of the 1800 ms cycle, so the
        // three rings are evenly spaced.
        handler.sendEmptyMessageDelayed(2, 600);
        handler.sendEmptyMessageDelayed(3, 1200);
        // Although the flag is set after posting, the delayed messages run on this same handler
        // thread and only afterwards, so they always see true unless recording stops first.
        isRecording = true;
    }


    /**
     * 停止波形动画
     */
    private void stopWaveAnimation() {
        waveImage1.clearAnimation();
        waveImage2.clearAnimation();
        waveImage3.clearAnimation();
        // Clearing the flag makes any pending message 2 or 3 clear its ring instead of starting
        // it.
        isRecording = false;

    }

    /**
     * 录音回调
     */
    class RecorderListener implements RecorderButton.AudioStateRecorderListener {

        @Override
        public void onStart(float maxTime) {
            startWaveAnimation();
            stateText.setText(R.string.record_ing);
        }

        @Override
        public void onUpdateTime(float recordTime, float maxTime, float limitTime) {
            // Both values are truncated before subtracting, e.g. limitTime 60.0 and recordTime 12.7
            // show 48.
            int curTime = (int) limitTime - (int) recordTime;
            String timeText = " " + curTime + " ";
            // The spaces pad the number on both sides of the countdown.
            voiceView.setText(timeText);
        }

        @Override
        public void onReturnToRecord() {
            stateText.setText(R.string.record_ing);
        }

        @Override
        public void onWantToCancel() {
            stateText.setText(R.string.record_want_to_cancel);
        }

        @Override
        public void onFinish(float seconds, String filePath) {
            // The result goes through the handler rather than touching views here, so the UI
            // updates and the dismissal run on the handler's looper thread.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = filePath;
            handler.sendMessage(msg);

        }

        @Override
        public void onCancel(boolean tooShort) {
            stopWaveAnimation();
            stateText.setText(R.string.record_normal);
            // Only when tooShort is true is the "too short" toast shown.
            if (tooShort) {
                Toast.makeText(getContext(), "录音时间过短",
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onVoiceChange(int level) {
            // The level reported by the button is passed straight to the volume view.
            voiceView.setVoice(level);
        }
    }
}
