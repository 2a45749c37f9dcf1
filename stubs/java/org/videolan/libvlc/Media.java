/*
 * Stand-in for Media of the old libVLC Android API (not served): one media location (MRL).
 */
package org.videolan.libvlc;

public class Media {
    final String mrl;

    public Media(LibVLC libVLC, String mrl) {
        this.mrl = mrl;
    }
}
