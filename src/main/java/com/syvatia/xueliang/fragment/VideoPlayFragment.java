/*
 * Plays a network stream into a SurfaceView through the LibVLC API. startPlayback creates the
 * player on first use; createPlayer then calls startPlayback again, which loads the URL as the
 * only item of the media list, mutes it, shows the loading view and starts a 10-second timeout.
 * isReady is false while a start is pending, and during that time startPlayback, stopPlayback and
 * releasePlayer do nothing. It becomes true again on full buffering, a time-change event, the
 * timeout or onDestroy. Player events and video size changes arrive on VlcHandler, which resizes
 * the surface, updates the buffering text and blanks the surface when playback stops. onPause
 * stops playback, and onResume replays the stream once one has started.
 */
package com.syvatia.xueliang.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syvatia.xueliang.R;

import java.lang.ref.WeakReference;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcUtil;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaList;
import org.videolan.libvlc.NativeCrashHandler;

public class VideoPlayFragment extends Fragment implements SurfaceHolder.Callback, IVideoPlayer {

    private final static String TAG = "VideoPlayFragment";

    // message "what" used for video size changes
    private static final int VIDEO_SIZE_CHANGED = -1;
    // native crashes are reported with the same event code as a playback error
    private static final int NATIVE_CRASH_ERROR = EventHandler.MediaPlayerEncounteredError;

    /**
     * -1 means no size has been set; resizeSurface then falls back to the root view's current
     * size.
     */
    private int layoutWidth = -1;
    private int layoutHeight = -1;

    private String mediaUrl;
    private View rootView;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    private Context context;
    private TextView titleText;
    private TextView bufferText;
    private View loadingView;
    /**
     * videoWidth and videoHeight hold the last size picked by resizeSurface before the
     * aspect-ratio fit, and releasePlayer resets them to 0. mediaWidth and mediaHeight hold the
     * video size reported through setSurfaceLayout.
     */
    private int videoWidth, videoHeight;
    private int mediaWidth, mediaHeight;

    /**
     * Network cache length in milliseconds, passed to setNetworkCaching when a player is created.
     */
    private static int networkCachingMs = 1024;


    private boolean isReady = true;
    /**
     * When true, playUrl does nothing and stop events leave the loading view and the surface
     * untouched.
     */
    private boolean userStopped;
    private boolean surfaceReady = false;

    Handler uiHandler = new Handler();
    /**
     * Sets isReady back to true first, because stopPlayback and releasePlayer return early while a
     * start is pending.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            isReady = true;
            stopPlayback();
        }
    };
    /**
     * Set each time a URL starts playing; onResume only replays when this is non-empty.
     */
    private String cachedUrl;

    public static VideoPlayFragment newInstance(String url) {
        VideoPlayFragment fragment = new VideoPlayFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_video_play_fragment, container, false);
        titleText = view.findViewById(R.id.name);
        loadingView = view.findViewById(R.id.rl_loading);
        bufferText = view.findViewById(R.id.tv_buffer);

        rootView = view;
        context = getActivity();
        // Expects arguments created by newInstance; the "url" key is read here.
        mediaUrl = getArguments().getString("url");

        surfaceView = view.findViewById(R.id.fragment_videoview_surface);
        surfaceHolder = surfaceView.getHolder();
        // Registering this callback lets surfaceReady follow the surface lifecycle and lets the
        // player attach to the surface when it changes.
        surfaceHolder.addCallback(this);

        return view;
    }

    public boolean isPlaying() {
        return libVlc != null && libVlc.isPlaying();
    }

    public void createPlayer() {

        // Releases any earlier player first, unless a start is pending, in which case
        // releasePlayer returns early.
        releasePlayer();

        try {
            // Create media player
            libVlc = new LibVLC();
            // The event handler is taken before init, but vlcHandler is only registered after the
            // instance restart below.
            eventHandler = libVlc.getEventHandler();
            libVlc.init(context);

            libVlc.setHardwareAcceleration(0);
            libVlc.setSubtitlesEncoding("");
            libVlc.setAout(2); // AOUT_OPENSLES
            libVlc.setTimeStretching(true);
            libVlc.setVerboseMode(true);
            libVlc.setNetworkCaching(networkCachingMs);  //设置libvlc网络缓存时间
            libVlc.setFrameSkip(true);

            NativeCrashHandler.getInstance().setOnNativeCrashListener(nativeCrashListener);

            // Gingerbread or later uses video output 2; older versions use 0.
            if (LibVlcUtil.isGingerbreadOrLater())
                libVlc.setVout(2);
            else
                libVlc.setVout(0);
            LibVLC.restartInstance(context);
            eventHandler.addHandler(vlcHandler);
            surfaceHolder.setKeepScreenOn(true);
            // libVlc is set by now, so startPlayback takes the play branch instead of creating
            // another player.
            startPlayback(this.mediaUrl);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            Toast.makeText(context, "Error creating player!", Toast.LENGTH_LONG).show();
        }
    }

    /*播放直播频道*/
    public void playUrl(String url) {
        titleText.setText("");
        if (!userStopped) {
            try {
                stopPlayback();
                startPlayback(url.replace("\\/", "/"));
            } catch (Exception e) {
                titleText.setText("连接失败，请刷新");
                hideLoading();
            }
        }
    }

    private void startPlayback(String url) {

        // While a start is pending, new start requests are dropped.
        if (!isReady) {
            return;
        }

        this.mediaUrl = url;

        if (libVlc == null) {
            createPlayer();
        } else {
            // An empty URL only stops the current player.
            if (TextUtils.isEmpty(url)) {
                libVlc.stop();
            } else {
                MediaList mediaList = libVlc.getMediaList();
                mediaList.clear();
                // Clearing the list first makes this media its only item, so playIndex(0) plays
                // it.
                mediaList.add(new Media(libVlc, LibVLC.PathToURI(url)), false, false, true);
                libVlc.playIndex(0);
                cachedUrl = url;
                refreshLayout();

                // Blocks further starts, stops and releases until buffering completes, a
                // time-change event arrives or 10 seconds pass.
                isReady = false;
                uiHandler.postDelayed(timeoutRunnable, 10000); //10秒超时
                muteAudio();
                showLoading();
            }

        }
    }

    /**
     * Returns false and leaves the player running while a start is pending; otherwise it releases
     * the player, hides the loading view and blanks the surface.
     */
    public boolean stopPlayback() {
        if (!isReady) {
            return false;
        }
        userStopped = false;
        releasePlayer();
        hideLoading();
        clearSurface();
        return true;
    }

    public void clearSurface() {

        Log.i(TAG, "===========clearSurface");

        try {
            if (surfaceReady) {
                // Locks a 2000 × 2000 region, the largest size resizeSurface sets, and fills it
                // with black to erase the last frame.
                Canvas canvas = surfaceHolder.lockCanvas(new Rect(0, 0, 2000, 2000));
                if (canvas != null) {
                    canvas.drawColor(Color.BLACK);
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "clearSurface error");
        }
    }

    public void showLoading() {
        bufferText.setText("");
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.INVISIBLE);
    }

    public void releasePlayer() {

        Log.i(TAG, "===========releasePlayer");

        // Returns early while a start is pending; onDestroy sets isReady to true before calling,
        // so the player is released there.
        if (this.libVlc == null || !isReady) {
            return;
        }

        eventHandler.removeHandler(vlcHandler);
        this.libVlc.stop();
        this.libVlc.detachSurface();
        this.libVlc.closeAout();
        this.libVlc.destroy();
        this.libVlc = null;

        // Resetting these to 0 means the next resizeSurface compares against 0 rather than the old
        // player's size.
        videoWidth = 0;
        videoHeight = 0;
    }

    public void setLayoutSize(int layoutWidth, int layoutHeight) {
        this.layoutWidth = layoutWidth;
        this.layoutHeight = layoutHeight;
        refreshLayout();
    }

    public void refreshLayout() {
        applySurfaceSize(layoutWidth, layoutHeight);
    }

    private void applySurfaceSize(int width, int height) {
        resizeSurface(width, height, false);
    }

    /**
     * Worked example: layout 1080×607 with random additions of 1 and 0 gives 1081×607. For a
     * 1280×720 video the aspect ratio 1.778 is not greater than the surface's 1.781, so the width
     * becomes (int)(607 × 1.778) = 1079, giving 1079×607. The request arguments do not enter the
     * calculation.
     */
    private void resizeSurface(int requestedWidth, int requestedHeight, boolean buffering) {
        if (libVlc != null) {
            libVlc.closeAout();
            libVlc.setVolume(0);
        }

        // The root view's size is used unless setLayoutSize supplied positive values.
        int width = rootView.getWidth();
        int height = rootView.getHeight();

        if (this.layoutWidth > 0 && this.layoutHeight > 0) {
            width = this.layoutWidth;
            height = this.layoutHeight;
        }

        // Values above 5000 are reset to 0 and then raised to 1 by the checks below.
        if (height > 5000) {
            height = 0;
        }

        if (width > 5000) {
            width = 0;
        }

        // Adds 0, 1 or 2 pixels to each side.
        width += (int) (Math.random() * 3);
        height += (int) (Math.random() * 3);

        if (width <= 1) {
            width = 1;
        }
        if (height <= 1) {
            height = 1;
        }

        if (width >= 2000) {
            width = 2000;
        }
        if (height >= 2000) {
            height = 2000;
        }

        // Makes sure the new size differs from the previous call's, even when the random additions
        // are 0.
        if (videoHeight == height && videoWidth == width) {
            height = height + 1;
            width = width + 1;
        }

        videoWidth = width;
        videoHeight = height;

        if (surfaceHolder != null) {
            int w = mediaWidth;
            int h = mediaHeight;

            if (w > 0 && h > 0) {
                float aspectratio = w * 1f / h;
                if (aspectratio > width * 1f / height) {
                    // use width, the aspect ratio is bigger than the surface
                    height = (int) (width / aspectratio);
                } else {
                    // use height, the surface aspect ratio is bigger or equal
                    width = (int) (height * aspectratio);
                }
            }
            // The buffer size is fitted to the video's aspect ratio only once setSurfaceLayout has
            // reported a positive media size.
            surfaceHolder.setFixedSize(width, height);
        }

        // set display size
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        surfaceView.setLayoutParams(lp);
        surfaceView.invalidate();

        // Calls made during buffering skip the black fill, so a playing frame is not erased.
        if (!buffering) {
            clearSurface();
        }
    }

    public void muteAudio() {
        // Within this class it is only called from startPlayback after the player exists, since it
        // dereferences libVlc directly.
        libVlc.closeAout();
        libVlc.setVolume(0);
    }

    // ===========================================================
    // Methods from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void onResume() {
        super.onResume();

        // Hides the loading view left over from any earlier start.
        hideLoading();

        userStopped = false;
        // Once a stream has started (cachedUrl set), a resume after a pause plays mediaUrl again.
        if (!TextUtils.isEmpty(cachedUrl)) {
            playUrl(mediaUrl);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A start still pending is given up, so that releasePlayer does not skip the player.
        uiHandler.removeCallbacks(timeoutRunnable);
        // Ends a pending start so that releasePlayer actually destroys the player.
        isReady = true;
        releasePlayer();
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "============surfaceCreated");
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int width,
                               int height) {
        Log.i(TAG, "============surfaceChanged");
        if (libVlc != null) {
            // Attaches the player on every surface change and passes this as the IVideoPlayer, so
            // LibVLC calls back setSurfaceLayout and configureSurface.
            libVlc.attachSurface(arg0.getSurface(), this);
        }
        surfaceReady = true;
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "============surfaceDestroyed");
        surfaceReady = false;
    }

    @Override
    public void eventHardwareAccelerationError() {
        // Handle errors with hardware acceleration
        Log.e(TAG, "Error with hardware acceleration");
        this.releasePlayer();
        Toast.makeText(this.context, "Error with hardware acceleration", Toast.LENGTH_LONG).show();
    }

    @Override
    public void setSurfaceLayout(int width, int height, int visibleWidth,
                                 int visibleHeight, int sar_num, int sar_den) {
        Log.i(TAG, "============setSurfaceLayout");
        // The size is sent to vlcHandler as VIDEO_SIZE_CHANGED, so the resize runs on that
        // handler's thread.
        Message msg = Message.obtain(vlcHandler, VIDEO_SIZE_CHANGED, width, height);
        msg.sendToTarget();
    }

    @Override
    public int configureSurface(Surface surface, int width, int height, int hal) {
        Log.i(TAG, "============configureSurface");
        // Returns -1 on ICS or later or for a null surface, 0 for a zero area, and 1 after
        // applying the format and size.
        if (LibVlcUtil.isICSOrLater() || surface == null)
            return -1;

        if (width * height == 0)
            return 0;

        if (hal != 0)
            surfaceHolder.setFormat(hal);

        surfaceHolder.setFixedSize(width, height);
        return 1;
    }

    private LibVLC libVlc;
    private EventHandler eventHandler;
    private Handler vlcHandler = new VlcHandler(this);

    /**
     * Static with a weak reference, so queued messages do not keep the fragment reachable.
     */
    private static class VlcHandler extends Handler {
        private WeakReference<VideoPlayFragment> fragmentRef;

        public VlcHandler(VideoPlayFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final VideoPlayFragment fragment = fragmentRef.get();

            if (msg.what == VIDEO_SIZE_CHANGED) {
                Log.i(TAG, "MyHandler===========VideoSizeChanged");
                fragment.mediaWidth = msg.arg1;
                fragment.mediaHeight = msg.arg2;
                fragment.applySurfaceSize(msg.arg1, msg.arg2);
                return;
            }

            // Every other message carries its event code in the data bundle under "event".
            int event = msg.getData().getInt("event");

            switch (event) {
                case EventHandler.MediaPlayerBuffering:
                    Log.i(TAG, "MyHandler===========MediaPlayerBuffering");
                    if (fragment.isPlaying()) {
                        // The buffer value is treated as a fraction and scaled to a percentage,
                        // for example 0.42 becomes 42.
                        float buffer = fragment.libVlc.getBuffer() * 100;
                        if (buffer >= 100) {
                            fragment.hideLoading();

                            // Resizes now and again 500 ms later, with buffering set to true so
                            // that the surface is not blanked.
                            fragment.resizeSurface(fragment.videoWidth, fragment.videoHeight, true);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.resizeSurface(fragment.videoWidth, fragment.videoHeight, true);
                                }
                            }, 500);
                        } else {
                            fragment.showLoading();
                        }

                        // Full buffering also ends a pending start and cancels its timeout.
                        if (buffer >= 100 && !fragment.isReady) {
                            fragment.isReady = true;
                            fragment.uiHandler.removeCallbacks(fragment.timeoutRunnable);
                        }

                        fragment.bufferText.setText("正在缓冲中..." + (int) buffer + "%");

                    }
                    break;

                case EventHandler.MediaPlayerPlaying:
                    Log.i(TAG, "MyHandler===========MediaPlayerPlaying");
                    break;

                case EventHandler.MediaPlayerPaused:
                case EventHandler.MediaPlayerStopped:
                case EventHandler.MediaPlayerEndReached:
                // Native crashes are handled the same way as paused, stopped and end-of-stream
                // events.
                case NATIVE_CRASH_ERROR:
                    Log.i(TAG, "MyHandler===========MediaPlayerStopped");
                    // The surface is blanked only when nothing is playing and the user has not
                    // stopped playback; the failure title is set in every case.
                    if (!fragment.isPlaying() && !fragment.userStopped) {
                        fragment.hideLoading();
                        fragment.clearSurface();
                    }
                    fragment.titleText.setText("连接失败，请刷新");
                    break;

                case EventHandler.MediaPlayerTimeChanged:
                    Log.i(TAG, "MyHandler===========MediaPlayerTimeChanged");
                    // The first time update also ends a pending start.
                    if (!fragment.isReady) {
                        fragment.isReady = true;
                        fragment.uiHandler.removeCallbacks(fragment.timeoutRunnable);
                    }
                    break;

            }
        }
    }

    /**
     * Posts a message with the event stored in its data, so a crash goes through the same switch
     * in VlcHandler as player events.
     */
    public NativeCrashHandler.OnNativeCrashListener nativeCrashListener = new NativeCrashHandler.OnNativeCrashListener() {
        @Override
        public void onNativeCrash() {
            Log.i(TAG, "nativeCrashListener===========onNativeCrash");
            Message msg = vlcHandler.obtainMessage(NATIVE_CRASH_ERROR);
            msg.getData().putInt("event", NATIVE_CRASH_ERROR);
            vlcHandler.sendMessage(msg);
        }
    };

}
