/*
 * Stand-in for LibVLC of the old libVLC Android API (org.videolan.libvlc, before 3.x), which no
 * reachable registry serves. A plain stand-in for the native renderer: it decodes and draws
 * nothing; it takes the media and reports to the EventHandler what a player reports (playIndex:
 * buffering, playing, time changed, or an error for a missing or empty media; stop: stopped), so
 * that the screens that play streams run.
 */
package org.videolan.libvlc;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;

import java.io.File;

public class LibVLC {
    private final EventHandler eventHandler = new EventHandler();
    private final MediaList mediaList = new MediaList();
    private boolean playing;

    public static void restartInstance(Context context) {
    }

    public static String PathToURI(String path) {
        return path.contains("://") ? path : Uri.fromFile(new File(path)).toString();
    }

    public void init(Context context) {
    }

    public EventHandler getEventHandler() {
        return eventHandler;
    }

    public MediaList getMediaList() {
        return mediaList;
    }

    // Options of the native renderer, which this stand-in does not have.
    public void setHardwareAcceleration(int mode) {
    }

    public void setSubtitlesEncoding(String encoding) {
    }

    public void setAout(int aout) {
    }

    public void setTimeStretching(boolean timeStretching) {
    }

    public void setVerboseMode(boolean verbose) {
    }

    public void setNetworkCaching(int networkCaching) {
    }

    public void setFrameSkip(boolean frameSkip) {
    }

    public void setVout(int vout) {
    }

    public void setVolume(int volume) {
    }

    public void closeAout() {
    }

    public void attachSurface(Surface surface, IVideoPlayer player) {
    }

    public void detachSurface() {
    }

    public void playIndex(int position) {
        if (position < 0 || position >= mediaList.size() || TextUtils.isEmpty(mediaList.get(position).mrl)) {
            playing = false;
            eventHandler.callback(EventHandler.MediaPlayerEncounteredError);
            return;
        }
        playing = true;
        eventHandler.callback(EventHandler.MediaPlayerBuffering);
        eventHandler.callback(EventHandler.MediaPlayerPlaying);
        eventHandler.callback(EventHandler.MediaPlayerTimeChanged);
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Nothing is decoded, so a playing stream counts as fully buffered (1 = 100 %). */
    public float getBuffer() {
        return playing ? 1f : 0f;
    }

    public void stop() {
        if (playing) {
            playing = false;
            eventHandler.callback(EventHandler.MediaPlayerStopped);
        }
    }

    public void destroy() {
        playing = false;
        mediaList.clear();
    }
}
