/*
 * Stand-in for MediaList of the old libVLC Android API (not served): the media that playIndex
 * chooses from.
 */
package org.videolan.libvlc;

import java.util.ArrayList;
import java.util.List;

public class MediaList {
    private final List<Media> items = new ArrayList<>();

    public void add(Media media, boolean noVideo, boolean noOmx, boolean noHardwareAcceleration) {
        items.add(media);
    }

    public void clear() {
        items.clear();
    }

    int size() {
        return items.size();
    }

    Media get(int position) {
        return items.get(position);
    }
}
